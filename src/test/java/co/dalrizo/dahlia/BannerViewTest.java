package co.dalrizo.dahlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest extends AdTestSupport {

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

    @Test
    public void bannerShowsImageWithIconAndSendsImpression() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        final Recorder recorder = new Recorder();
        banner.show("banner", recorder);

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.success != null && !server.received("/imp").isEmpty();
            }
        });
        assertFalse(recorder.failed);
        ViewGroup frame = (ViewGroup) banner.getChildAt(0);
        final ImageView icon = (ImageView) frame.getChildAt(1);
        assertEquals(recorder.success, frame.getChildAt(0));
        assertEquals(320, ((ImageView) recorder.success).getDrawable().getIntrinsicWidth());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("banner", server.received("/advertising").get(0).getString("placement"));
        assertEquals(11, server.received("/imp").get(0).getInt("cause"));
        assertTrue(server.received("/imp").get(0).getString("session").length() > 0);
    }

    @Test
    public void unknownPlacementFailsAndHides() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView banner = new BannerView(activity);
        final Recorder recorder = new Recorder();
        banner.show("nothing-here", recorder);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.failed || recorder.success != null;
            }
        });
        assertNull(recorder.success);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(server.received("/imp").isEmpty());
    }
}
