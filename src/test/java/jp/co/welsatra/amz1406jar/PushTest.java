/*
 * Tests the app's push receiver with ordered broadcasts as GCM sends them. A message whose app_id
 * is "vev" starts GCMIntentService while a wake lock is held, and the service posts a notification
 * that opens amz1406Activity. A "tapjoy" message starts no service and is logged under Tapjoy
 * instead.
 */
package jp.co.welsatra.amz1406jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPowerManager;

import co.dalrizo.dahlia.AdTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers a push message as GCM does: an ordered broadcast to the app's receiver. */
    static void deliver(Application app, String appId) {
        // The RECEIVE action with the package name as its category; idling the looper afterwards
        // delivers the broadcast before the test looks.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        intent.putExtra("app_id", appId);
        intent.putExtra("message", "A new stage is open");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vevMessageBecomesNotification() {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, "vev");

        // The receiver holds a wake lock when it starts the service; handling the intent must
        // release it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service is built from the captured intent, and handleIntent runs it on the test
        // thread, so its effects are visible right after.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        ShadowNotification shadow = shadowOf(notification);
        assertEquals("A new stage is open", shadow.getContentText());
        // The title is "amz1406", and the notification's content intent opens amz1406Activity.
        assertEquals("amz1406", shadow.getContentTitle());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(amz1406Activity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void otherMessagesGoToTapjoy() {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, "tapjoy");
        // No service starts for this message, and exactly one Tapjoy message is logged.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, AdTestSupport.logged("Tapjoy").size());
    }
}
