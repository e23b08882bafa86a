/*
 * Checks that amz1406Activity places its banner by fractions of the screen size given through
 * SetScreenSize, inside a RelativeLayout that it adds to the content frame, loads an ad into it
 * and removes the layout on hide.
 */
package jp.co.welsatra.amz1406jar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import co.dalrizo.dahlia.AdTestSupport;
import co.dalrizo.dahlia.BannerView;

@RunWith(RobolectricTestRunner.class)
public class FoxBannerTest extends AdTestSupport {

    @Test
    public void bannerIsPlacedByScreenFractionsAndHidden() throws Exception {
        amz1406Activity activity = AppTest.launch(null).get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The child count taken before showing locates the added layout and confirms that hide
        // removes it.
        int before = content.getChildCount();

        activity.SetFoxBannerPlacementID("banner");
        activity.SetScreenSize(1000, 2000);
        // The fractions scale the 1000 by 2000 screen: left 0.1×1000=100, top 0.9×2000=1800, width
        // 0.5×1000=500, height 0.05×2000=100.
        activity.SetFoxBannerRect(0.1f, 0.9f, 0.5f, 0.05f);
        activity.ShowFoxBanner();
        // The view changes from ShowFoxBanner are applied once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        RelativeLayout parent = (RelativeLayout) content.getChildAt(before);
        final BannerView banner = (BannerView) parent.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(100, params.leftMargin);
        assertEquals(1800, params.topMargin);
        assertEquals(500, params.width);
        assertEquals(100, params.height);
        // Loaded means the banner view has a child and the server has received an impression.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChildCount() > 0 && !server.received("/imp").isEmpty();
            }
        });

        activity.HideFoxBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, content.getChildCount());
    }
}
