/*
 * Handles intents on IntentService's worker thread. Each intent becomes one notification, titled
 * with the app's label, showing the intent's "message" extra and opening the app's launch activity
 * when tapped. Every notification uses the same NOTIFICATION_ID, so a new message replaces the one
 * shown before. The finally block passes the intent to GCMBroadcastReceiver.completeWakefulIntent
 * even when building or posting the notification throws.
 */
package jp.co.welsatra.amz1406jar;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a push message that GCMBroadcastReceiver hands on as a notification, then releases the
 * receiver's wake lock.
 */
public class GCMIntentService extends IntentService {

    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence title = getApplicationInfo().loadLabel(getPackageManager());

            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, replacing its
            // extras with those of the latest launch intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder;
            // Android O and later post notifications only through a channel. Creating a channel
            // again with an existing id only updates its name, so doing it for each message keeps
            // one channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(intent.getStringExtra("message"))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        } finally {
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
