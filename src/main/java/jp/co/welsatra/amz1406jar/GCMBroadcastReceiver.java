/*
 * Routes incoming push messages by their "app_id" extra. Messages tagged "vev" go to
 * GCMIntentService under a wake lock, and all others go to the Tapjoy receiver.
 */
package jp.co.welsatra.amz1406jar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.tapjoy.GCMReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String app_id = extras.getString("app_id", "");
        if (app_id.equals("vev")) {
            // The copy keeps the original extras and action, and only its target class changes.
            Intent msgIntent = new Intent(intent);
            msgIntent.setClassName(context, GCMIntentService.class.getName());
            startWakefulService(context, msgIntent);
            setResultCode(Activity.RESULT_OK);
        } else {
            (new GCMReceiver()).onReceive(context, intent);
        }

    }
}
