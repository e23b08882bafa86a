package unity.amz1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private Activity activity;

    /** A new process: Utility's statics start empty, and Unity's activity is running. */
    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"inst", "layout", "progress"}) {
            Field field = Utility.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field type = Utility.class.getDeclaredField("progress_type");
        type.setAccessible(true);
        type.setInt(null, -1);
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    private ProgressBar bar() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (ProgressBar) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    @Test
    public void horizontalOverlayShowsProgress() {
        assertEquals(1, Utility.getChecker());
        Utility utility = Utility.getInstance();
        assertEquals(2, Utility.getChecker());

        utility.Init(0);
        utility.setProgressMax(200);
        utility.setProgress(50);
        utility.setSecondaryProgress(80);
        ProgressBar bar = bar();
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals(80, bar.getSecondaryProgress());

        utility.hideProgressBar();
        assertEquals(View.GONE, bar.getVisibility());
        utility.showProgressBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /** Spinner styles ignore values; an unknown type keeps the last style; no style makes no bar. */
    @Test
    public void progressStyles() {
        Utility utility = Utility.getInstance();
        utility.Init(9, activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0, overlay.getChildCount());

        utility.Init(0, activity);
        utility.setProgressType(7);
        utility.setProgress(50);
        assertEquals(50, bar().getProgress());
        utility.setProgressType(1);
        utility.setProgress(70);
        assertEquals(50, bar().getProgress());
        assertEquals(1, overlay.getChildCount());

        utility.Init(3, activity);
        assertEquals(2, overlay.getChildCount());
        assertTrue(bar().isIndeterminate());
    }
}
