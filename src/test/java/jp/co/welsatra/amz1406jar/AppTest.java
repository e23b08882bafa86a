/*
 * Tests amz1406Activity launched from the manifest as Android does it and called as Unity calls
 * it: URL-scheme data, in-app billing, push registration, the advertising ID, system info and the
 * Tapjoy switch. Results meant for Unity are read back as messages logged under "Unity" in the
 * form Object.Method(argument). Results that arrive later are awaited with waitUntil or
 * waitForLog. The launch helper is also used by FoxBannerTest.
 */
package jp.co.welsatra.amz1406jar;

import static co.dalrizo.dahlia.AdTestSupport.logged;
import static co.dalrizo.dahlia.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

/** The app's activity, launched from the manifest as Android does, and called as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The purchase handed to the billing helper; the tests expect it back Base64-encoded, and its
     * purchaseToken tok-1 is the one consumed later.
     */
    static final String PURCHASE_JSON = "{\"orderId\":\"o-1\",\"productId\":\"gem100\",\"purchaseToken\":\"tok-1\"}";

    /**
     * Gets the launch intent from the package manager, so this fails if the manifest's launcher is
     * not amz1406Activity, then takes the activity through setup with the given data, null for a
     * plain launch.
     */
    static ActivityController<amz1406Activity> launch(Uri data) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(amz1406Activity.class.getName(), intent.getComponent().getClassName());
        intent.setData(data);
        return Robolectric.buildActivity(amz1406Activity.class, intent).setup();
    }

    /**
     * List.contains compares whole messages, so the message must equal one logged message exactly.
     */
    static void waitForLog(final String tag, final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return logged(tag).contains(message);
            }
        });
    }

    @Test
    public void launchStampsPreferencesAndSetsUp() {
        // Launching stamps preferences version "1" and makes GetInstance return this activity;
        // hiding a banner that was never shown must not throw.
        amz1406Activity activity = launch(null).get();
        assertEquals(activity, amz1406Activity.GetInstance());
        assertEquals("1", AppPreferences.getAppPreferences().getString(AppSetting.PROPERTY_PREFERENCES_VERSION, null));
        assertNotNull(activity.getAudioManager());
        activity.HideFoxBanner();
    }

    @Test
    public void urlSchemeIsKeptAndOtherSchemesIgnored() {
        // Data with the twvvdscheme scheme is kept and its query read by name; deleting it clears
        // the parameters too, and a later resume does not bring it back.
        ActivityController<amz1406Activity> controller = launch(Uri.parse("twvvdscheme://open?k=v&n=2"));
        amz1406Activity activity = controller.get();
        assertTrue(activity.existURLSchemeData());
        assertEquals("v", activity.getURLSchemeParam("k"));
        activity.deleteURLSchemeData();
        assertFalse(activity.existURLSchemeData());
        assertNull(activity.getURLSchemeParam("k"));
        controller.pause().resume();
        assertFalse(activity.existURLSchemeData());

        // A new intent with another scheme is ignored after the resume, while a twvvdscheme intent
        // replaces the data, here with k=w.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/?k=x")));
        controller.pause().resume();
        assertFalse(activity.existURLSchemeData());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("twvvdscheme://open?k=w")));
        controller.pause().resume();
        assertEquals("w", activity.getURLSchemeParam("k"));
    }

    @Test
    public void purchaseUnpaidFailsAndPaidIsSentToUnity() throws Exception {
        amz1406Activity activity = launch(null).get();
        // Before SetupInAppBilling, purchasing is disabled and StartPurchase sends Unity nothing.
        activity.StartPurchase("gem100", "payload");
        assertFalse(activity.IsEnabledPurchase());
        assertTrue(logged("Unity").isEmpty());

        // The name given here, "Shop", is the object that prefixes each Unity message below.
        activity.SetupInAppBilling("Shop");
        assertTrue(activity.IsEnabledPurchase());
        // With no paid purchase queued, the attempt fails and Unity gets FailedPurchaseProcess(1).
        activity.StartPurchase("gem100", "payload");
        assertEquals("Shop.FailedPurchaseProcess(1)", logged("Unity").get(0));

        // Once a paid purchase is queued, the activity sends AddPurchaseInfo with JSON holding the
        // Base64 purchase data and its signature, and then SendPurchaseInfo.
        IabHelper.payNextPurchase(new Purchase("inapp", PURCHASE_JSON, "sig-1"));
        activity.StartPurchase("gem100", "payload");
        List<String> messages = logged("Unity");
        String added = messages.get(1);
        assertTrue(added, added.startsWith("Shop.AddPurchaseInfo("));
        // The argument is the text between "Shop.AddPurchaseInfo(" and the final ")".
        JSONObject info = new JSONObject(added.substring("Shop.AddPurchaseInfo(".length(), added.length() - 1));
        assertEquals(PURCHASE_JSON, new String(Base64.decode(info.getString("data"), Base64.NO_WRAP)));
        assertEquals("sig-1", info.getString("signature"));
        assertEquals("Shop.SendPurchaseInfo()", messages.get(2));

        // After the activity result and DisposeInAppBilling, purchasing is disabled again and
        // StartPurchase adds no fourth message.
        activity.onActivityResult(activity.CONST_BILLING_REQUEST_CODE, 0, null);
        activity.DisposeInAppBilling();
        assertFalse(activity.IsEnabledPurchase());
        activity.StartPurchase("gem100", "payload");
        assertEquals(3, logged("Unity").size());
        // Consumes token tok-1 for gem100 and waits until Unity is told EndConsumeFromAndroid.
        consumeAll(activity);
    }

    /** Restores the owned purchase, consumes it, and a restore after that finds none. */
    @Test
    public void restoreThenConsume() throws Exception {
        amz1406Activity activity = launch(null).get();
        activity.SetupInAppBilling("Shop");
        IabHelper.payNextPurchase(new Purchase("inapp", PURCHASE_JSON, "sig-1"));
        activity.StartPurchase("gem100", "payload");
        // The log is cleared so that index 0 below holds the restore's first message, not one left
        // from the purchase.
        ShadowLog.clear();

        // The restore reports each owned purchase with AddPurchaseInfo and ends with
        // SendPurchaseInfo.
        activity.StartResume();
        waitForLog("Unity", "Shop.SendPurchaseInfo()");
        assertTrue(logged("Unity").get(0).startsWith("Shop.AddPurchaseInfo("));

        // The token and product are queued first; IsConsumeEnd stays false until StartConsume has
        // finished and EndConsumeFromAndroid is sent.
        activity.AddConsumeTokenAndProductId("tok-1", "gem100");
        assertFalse(activity.IsConsumeEnd());
        activity.StartConsume();
        waitForLog("Unity", "Shop.EndConsumeFromAndroid()");
        assertTrue(activity.IsConsumeEnd());

        ShadowLog.clear();
        activity.StartResume();
        waitForLog("Unity", "Shop.SendPurchaseInfo()");
        // After the consume only SendPurchaseInfo arrives, so no owned purchase is left to report.
        assertEquals(1, logged("Unity").size());
    }

    @Test
    public void restoreWithoutBillingFails() throws Exception {
        amz1406Activity activity = launch(null).get();
        activity.StartResume();
        // Billing was never set up, so the part before the dot is empty and the exact message is
        // ".FailedResume()".
        waitForLog("Unity", ".FailedResume()");
    }

    static void consumeAll(amz1406Activity activity) throws Exception {
        activity.SetupInAppBilling("Shop");
        activity.AddConsumeTokenAndProductId("tok-1", "gem100");
        activity.StartConsume();
        waitForLog("Unity", "Shop.EndConsumeFromAndroid()");
    }

    @Test
    public void gcmRegistersOnceThenReusesStoredId() throws Exception {
        final amz1406Activity activity = launch(null).get();
        assertFalse(activity.IsGCMRegistDone());
        // Registration finishes later; the token it yields starts with the given ID and a colon,
        // "123456:".
        activity.validateGCM("123456");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.IsGCMRegistDone();
            }
        });
        assertTrue(activity.IsGCMRegistSuccess());
        String token = activity.getGCMToken();
        assertTrue(token, token.startsWith("123456:"));

        // A second GCMUtil on the same activity is done straight away, with no wait, and returns
        // the same token.
        GCMUtil second = new GCMUtil(activity);
        second.validateGCM("123456");
        assertTrue(second.IsRegistDone());
        assertEquals(token, second.getToken());
    }

    @Test
    public void gcmFailedRegistrationIsDoneWithoutToken() throws Exception {
        final GCMUtil gcm = new GCMUtil(launch(null).get());
        // An empty ID ends registration as done but unsuccessful, with the token left as an empty
        // string.
        gcm.validateGCM("");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return gcm.IsRegistDone();
            }
        });
        assertFalse(gcm.IsRegistSuccess());
        assertEquals("", gcm.getToken());
    }

    @Test
    public void advertisingIdIsFetched() throws Exception {
        final amz1406Activity activity = launch(null).get();
        activity.StartGetGAID();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.IsEndGetGAID();
            }
        });
        // The fetched ID must equal what AdvertisingIdClient returns for the activity.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.GetGAID());
    }

    @Test
    public void systemInfo() {
        amz1406Activity activity = launch(null).get();
        assertEquals(Build.VERSION.SDK_INT, activity.GetOSVersion());
        assertEquals(Build.DEVICE, activity.GetDevice());
        // Brand, device, release and SDK level are joined in that order, each after its label and
        // separated by single spaces.
        assertEquals("brand:" + Build.BRAND + " device:" + Build.DEVICE + " release:" + Build.VERSION.RELEASE
                + " sdk_int:" + Build.VERSION.SDK_INT, activity.GetSystemInfoStr());
    }

    @Test
    public void tapjoyPushSwitch() {
        amz1406Activity activity = launch(null).get();
        // Passing 1 and then 0 logs "disabled: false" and then "disabled: true", so the argument
        // enables notifications and the log states the inverse.
        activity.SetTapjoyNotificationEnable(1);
        activity.SetTapjoyNotificationEnable(0);
        assertEquals("push notifications disabled: false", logged("Tapjoy").get(0));
        assertEquals("push notifications disabled: true", logged("Tapjoy").get(1));
    }
}
