/*
 * Drives the Unity, cocos2d-x and AIR banner and interstitial wrappers through the calls their
 * hosts make, against a Robolectric activity and the ad server from AdTestSupport. Banners are
 * checked by finding their tagged view in the activity's content frame and reading its gravity.
 * Interstitials are checked by opening the ad screen with openInterstitial and then waiting for a
 * callback, an impression request or a logged status event. Results that arrive later are polled
 * with waitUntil, while a hide is completed by idling the main looper before asserting that the
 * view is gone.
 */
package co.dalrizo.dahlia.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import co.dalrizo.dahlia.AdTestSupport;
import co.dalrizo.dahlia.DahliaActivity;
import co.dalrizo.dahlia.wrapper.ane.FoxTradeContext;
import co.dalrizo.dahlia.wrapper.ane.FoxTradeExtension;

/** Each wrapper called the way its host calls it. */
@RunWith(RobolectricTestRunner.class)
public class WrapperTest extends AdTestSupport {

    private Activity activity;
    private ViewGroup content;
    /**
     * Collects the Unity listener callbacks in the order they arrive; JUnit builds a new instance,
     * and so a new list, for each test.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void createActivity() {
        // The wrappers add their ad views to this content frame, so each view lookup in these
        // tests searches it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Polls until the message is among those logged under "AIR", where this test reads the AIR
     * context's status events; List.contains means it must match a whole message.
     */
    private void waitFor(final String event) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return logged("AIR").contains(event);
            }
        });
    }

    /**
     * The cast assumes the tagged view sits directly in the FrameLayout content frame.
     */
    private int gravityOf(String tag) {
        return ((FrameLayout.LayoutParams) content.findViewWithTag(tag).getLayoutParams()).gravity;
    }

    @Test
    public void unityBannerAndInterstitialReport() throws Exception {
        co.dalrizo.dahlia.wrapper.unity.Banner banner = new co.dalrizo.dahlia.wrapper.unity.Banner(activity,
                new co.dalrizo.dahlia.wrapper.unity.Banner.OnStateListener() {
                    public void onSuccess() {
                        events.add("banner success");
                    }

                    public void onFailed() {
                        events.add("banner failed");
                    }
                });
        // Position 1 comes out as CENTER_HORIZONTAL | TOP in the assertion below.
        banner.show("banner", 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("banner success") && content.findViewWithTag("DAHLIA_ADVIEW") != null;
            }
        });
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravityOf("DAHLIA_ADVIEW"));
        banner.hide();
        // Idling the main looper runs any removal that hide queued, so the null check sees the
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content.findViewWithTag("DAHLIA_ADVIEW"));

        new co.dalrizo.dahlia.wrapper.unity.Interstitial(activity, new co.dalrizo.dahlia.wrapper.unity.Interstitial.OnStateListener() {
            public void onClosed() {
                events.add("interstitial closed");
            }

            public void onSuccess() {
                events.add("interstitial success");
            }

            public void onFailed() {
                events.add("interstitial failed");
            }
        }).show("interstitial-image");
        // openInterstitial brings up the DahliaActivity screen for this activity; onSuccess is
        // only awaited after that.
        openInterstitial(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("interstitial success");
            }
        });
    }

    @Test
    public void cocos2dxShowsByPositionAndCallsNativeOnlyForAHandle() throws Exception {
        co.dalrizo.dahlia.wrapper.cocos2dx.Banner banner = new co.dalrizo.dahlia.wrapper.cocos2dx.Banner(activity);
        // Position 6 comes out as BOTTOM | RIGHT; in the AIR test, position 3 gives TOP | LEFT.
        banner.show("banner", 6);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return content.findViewWithTag("DAHLIA_ADVIEW") != null;
            }
        });
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravityOf("DAHLIA_ADVIEW"));
        banner.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content.findViewWithTag("DAHLIA_ADVIEW"));

        // The count is taken first, so the wait below passes only on a new /imp request, not on
        // one already made by the banner.
        final int impressions = server.received("/imp").size();
        new co.dalrizo.dahlia.wrapper.cocos2dx.Interstitial(activity, 0).show("interstitial-image");
        openInterstitial(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/imp").size() > impressions;
            }
        });

        // The one-argument banner's onFailed returns normally, while a banner built with 7 throws
        // UnsatisfiedLinkError, the error Java raises when a native method has no loaded library
        // behind it.
        banner.onFailed((View) null);
        try {
            new co.dalrizo.dahlia.wrapper.cocos2dx.Banner(activity, 7).onFailed((View) null);
            fail("a handle above 0 goes to native code");
        } catch (UnsatisfiedLinkError expected) {
        }
    }

    @Test
    public void airContextFunctionsReportStatusEvents() throws Exception {
        // The extension builds the context whose function map holds the calls AIR makes by name.
        FREContext context = new FoxTradeExtension().createContext("dahlia");
        assertTrue(context instanceof FoxTradeContext);
        // Set before any function is called, since the banner functions below add their views to
        // this activity's content.
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();

        // Each createBannerView call returns a tag string; the two tags differ, so each banner is
        // found and hidden by its own tag.
        final String tag = functions.get("createBannerView").call(context, new FREObject[0]).getAsString();
        final String other = functions.get("createBannerView").call(context, new FREObject[0]).getAsString();
        // The arguments are the tag, the placement ID and a position number.
        functions.get("showBanner").call(context, new FREObject[]{
                FREObject.newObject(tag), FREObject.newObject("banner"), FREObject.newObject(3)});
        // A second banner is shown before the first has loaded.
        functions.get("showBanner").call(context, new FREObject[]{
                FREObject.newObject(other), FREObject.newObject("banner"), FREObject.newObject(6)});
        // One BANNER:SUCCESS is enough for this wait; the next wait makes sure both views exist.
        waitFor("BANNER:SUCCESS");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return content.findViewWithTag(tag) != null && content.findViewWithTag(other) != null;
            }
        });
        assertEquals(Gravity.TOP | Gravity.LEFT, gravityOf(tag));
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravityOf(other));
        // The hide is keyed by tag, and the looper idle below lets it finish before the check.
        functions.get("hideBanner").call(context, new FREObject[]{FREObject.newObject(tag)});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content.findViewWithTag(tag));

        // The freed tag is reused with the "nothing-here" placement, which is expected to end in
        // BANNER:FAILED rather than in a view.
        functions.get("showBanner").call(context, new FREObject[]{
                FREObject.newObject(tag), FREObject.newObject("nothing-here"), FREObject.newObject(3)});
        waitFor("BANNER:FAILED");

        functions.get("showInterstitial").call(context, new FREObject[]{
                FREObject.newObject(""), FREObject.newObject("interstitial-image")});
        ActivityController<DahliaActivity> screen = openInterstitial(activity);
        waitFor("INTERSTITIAL:SUCCESS");
        // Ending the ad screen's lifecycle is what the test expects to produce
        // INTERSTITIAL:CLOSED.
        screen.pause().stop().destroy();
        waitFor("INTERSTITIAL:CLOSED");
    }
}
