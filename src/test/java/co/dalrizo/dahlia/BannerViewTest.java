/*
 * Robolectric tests of BannerView against the local ad server set up in AdTestSupport. Each test
 * places a fresh banner in a real Activity and calls show, which waits until the listener reports
 * failure, or reports success and the server has seen an impression. The tests then check the view
 * tree, the bodies the server received on its advertising, impression and click paths, and the
 * activities that were started. The banner's child 0 is a container: its child 0 is the ad image
 * and its child 1 is the information icon.
 */
package co.dalrizo.dahlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest extends AdTestSupport {

    /**
     * Records listener callbacks. The wait condition in show reads both fields, so failed must be
     * reset before the recorder is reused.
     */
    static class Recorder implements BannerView.OnStateListener {
        View success;
        boolean failed;

        @Override
        public void onSuccess(View view) {
            success = view;
        }

        @Override
        public void onFailed(View view) {
            failed = true;
        }
    }

    private Activity activity;
    private BannerView banner;
    private final Recorder recorder = new Recorder();

    @Before
    public void createBanner() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerView(activity);
        activity.setContentView(banner);
    }

    private void show(String placement) throws Exception {
        banner.show(placement, recorder);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // && binds tighter than ||, so the wait ends on failure, or on success once an
                // impression has also arrived; success alone does not mean the impression has
                // reached the server.
                return recorder.failed || recorder.success != null && !server.received("/imp").isEmpty();
            }
        });
    }

    private ImageView icon() {
        // Relies on the child order described above, so a change to BannerView's layout breaks
        // these casts.
        return (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void bannerShowsImageWithIconAndSendsImpression() throws Exception {
        show("banner");
        assertFalse(recorder.failed);
        assertEquals(recorder.success, ((ViewGroup) banner.getChildAt(0)).getChildAt(0));
        // 320 is the intrinsic width of the decoded ad image that the listener received.
        assertEquals(320, ((ImageView) recorder.success).getDrawable().getIntrinsicWidth());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon().getVisibility() == View.VISIBLE;
            }
        });
        JSONObject request = server.received("/advertising").get(0);
        assertEquals("banner", request.getString("placement"));
        assertEquals("1406", request.getString("app"));
        JSONObject impression = server.received("/imp").get(0);
        // This impression carries cause 11, while ImpressionRequest.Cause.FAILURE sends 21 in
        // AdvertisingRequestTest.
        assertEquals(11, impression.getInt("cause"));
        assertEquals("banner", impression.getString("placement"));
        assertTrue(impression.getString("session").length() > 0);
    }

    @Test
    public void bannerShowsWithoutMountedStorage() throws Exception {
        // Overrides the mounted state from AdTestSupport's setup for this test only, since setup
        // runs again before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        show("banner");
        assertFalse(recorder.failed);
    }

    @Test
    public void unknownPlacementFailsAndHidesUntilAnAdShows() throws Exception {
        show("nothing-here");
        assertTrue(recorder.failed);
        assertNull(recorder.success);
        // A failed show hides the whole banner and sends no impression. The second show below
        // checks that the banner becomes visible again.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(server.received("/imp").isEmpty());

        // Resetting this keeps the wait condition from ending at once on the earlier failure.
        recorder.failed = false;
        show("banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(recorder.success, ((ViewGroup) banner.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void tapSendsClickAndOpensLandingPage() throws Exception {
        show("banner");
        recorder.success.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.received("/click").isEmpty();
            }
        });
        JSONObject click = server.received("/click").get(0);
        assertEquals("banner", click.getString("placement"));
        // The click reuses the session id sent with the impression, which ties the two together.
        assertEquals(server.received("/imp").get(0).getString("session"), click.getString("session"));
        assertTrue(click.getDouble("time") >= 0);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        // The landing page opens through an ACTION_VIEW intent started from the host activity.
        assertEquals(server.url() + "/landing/banner", landing.getDataString());
    }

    @Test
    public void informationIconOpensItsLink() throws Exception {
        show("banner");
        // The icon becomes visible only after its own image has loaded, later than the banner's
        // success, so a second wait is needed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon().getVisibility() == View.VISIBLE;
            }
        });
        icon().performClick();
        assertEquals(server.url() + "/information", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
