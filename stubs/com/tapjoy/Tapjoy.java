// Stand-in for the Tapjoy SDK: the push setting is logged.
package com.tapjoy;

import android.util.Log;

public class Tapjoy {

    public static void setPushNotificationDisabled(boolean disabled) {
        Log.i("Tapjoy", "push notifications disabled: " + disabled);
    }
}
