// Stand-in for the Tapjoy SDK's push receiver: each message it gets is logged.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tapjoy", "push received: " + intent.getExtras());
    }
}
