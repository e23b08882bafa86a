/*
 * Robolectric tests of Interstitial and the DahliaActivity screen it starts. show builds a host
 * Activity, asks Interstitial to show a placement, opens the started DahliaActivity through
 * openInterstitial, and waits for the listener, requiring onSuccess. The image test drives the
 * CloseButtonView through its touch states and checks that finishing the screen does not report
 * onClosed; only destroying it does. The HTML test checks the page loaded into AdWebView and how
 * its WebViewClient handles prefixed dahlia. links, the native exit link and plain addresses.
 */
package co.dalrizo.dahlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import co.dalrizo.dahlia.view.AdWebView;
import co.dalrizo.dahlia.view.CloseButtonView;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdTestSupport {

    /**
     * Flags set by the listener. show asserts success, so a load that fails ends the test at that
     * point.
     */
    static class Recorder implements Interstitial.OnStateListener {
        boolean success;
        boolean failed;
        boolean closed;

        public void onSuccess() {
            success = true;
        }

        public void onFailed() {
            failed = true;
        }

        public void onClosed() {
            closed = true;
        }
    }

    private ActivityController<DahliaActivity> show(String placement, final Recorder recorder) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Interstitial(host).show(placement, recorder);
        ActivityController<DahliaActivity> screen = openInterstitial(host);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.success || recorder.failed;
            }
        });
        // Asserted right after the wait, so a failed load is reported here rather than later as a
        // missing view.
        assertTrue(recorder.success);
        return screen;
    }

    /**
     * Returns the bitmap the button is drawing now, so it can be compared by identity with the
     * button's normal and pressed bitmaps.
     */
    private static Object image(CloseButtonView button) {
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    @Test
    public void imageInterstitialClosesWithItsButton() throws Exception {
        Recorder recorder = new Recorder();
        ActivityController<DahliaActivity> screen = show("interstitial-image", recorder);
        final CloseButtonView close = find(screen.get().getWindow().getDecorView(), CloseButtonView.class);
        // The button's image is set asynchronously, so getDrawable stays null until the load has
        // finished.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return close.getDrawable() != null;
            }
        });
        assertEquals(close.normalBitmap, image(close));
        // Sampling one pixel shows that the pressed and normal images are visibly different
        // bitmaps.
        assertNotEquals(close.normalBitmap.getPixel(1, 1), close.pressedBitmap.getPixel(1, 1));

        // ACTION_DOWN only switches to the pressed image. The matching ACTION_UP at the same point
        // restores the normal image and finishes the activity.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(close.pressedBitmap, image(close));
        assertFalse(screen.get().isFinishing());
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(close.normalBitmap, image(close));
        assertTrue(screen.get().isFinishing());
        // onClosed is tied to the activity's destruction, not to finish, so it stays false until
        // the lifecycle is run down below.
        assertFalse(recorder.closed);
        screen.pause().stop().destroy();
        assertTrue(recorder.closed);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void closeButtonKeepsItsSizeOnALowDensityScreen() throws Exception {
        ActivityController<DahliaActivity> screen = show("interstitial-image", new Recorder());
        CloseButtonView close = find(screen.get().getWindow().getDecorView(), CloseButtonView.class);
        // Measuring with unspecified specs gives the button's own preferred size, which under the
        // ldpi qualifier is still 20.
        close.measure(0, 0);
        assertEquals(20, close.getMeasuredWidth());
    }

    @Test
    public void htmlInterstitialOpensLinksAndExits() throws Exception {
        Recorder recorder = new Recorder();
        ActivityController<DahliaActivity> screen = show("interstitial-html", recorder);
        AdWebView web = find(screen.get().getWindow().getDecorView(), AdWebView.class);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The generated page must contain both the exit link and the colour code. The html is
        // passed as the failure message, so a failure shows the page.
        assertTrue(html, html.contains("dahlia.native://exit") && html.contains("#333"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = server.url().replace("http://", "dahlia.https://") + "/landing/interstitial-html";
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent browser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link.replace("dahlia.https://", "https://"), browser.getDataString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.received("/click").isEmpty();
            }
        });
        assertEquals("interstitial-html", server.received("/click").get(0).getString("placement"));

        // An address without the prefix returns false, so it loads inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertTrue(client.shouldOverrideUrlLoading(web, "dahlia.native://exit"));
        // Idling the main looper runs any work that the exit link posted before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(recorder.closed);
    }
}
