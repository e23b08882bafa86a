/*
 * Checks Utility's progress-bar overlay under Robolectric. Each test resets Utility's statics,
 * starts a UnityPlayerNativeActivity and drives Utility. It then reads the bar back from the
 * activity's content frame to assert its values, visibility and style. The first test also hides
 * the bar from a non-UI thread and checks the change after the main looper has run.
 */
package unity.amz1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private Activity activity;

    /** A new process: Utility's statics start empty, and Unity's activity is running. */
    @Before
    public void setUp() throws Exception {
        // set(null, ...) works only on static fields, and each name must match a field declared by
        // Utility, or getDeclaredField throws NoSuchFieldException.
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
        // Assumes Utility's overlay is the content frame's last child and the bar is the overlay's
        // last child; a view added after either would be picked instead.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (ProgressBar) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    @Test
    public void horizontalOverlayShowsProgress() throws Exception {
        // The expected 1, then 2, depend on setUp having cleared inst.
        assertEquals(1, Utility.getChecker());
        final Utility utility = Utility.getInstance();
        assertEquals(2, Utility.getChecker());

        utility.Init(0);
        utility.setProgressMax(200);
        utility.setProgress(50);
        utility.setSecondaryProgress(80);
        ProgressBar bar = bar();
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals(80, bar.getSecondaryProgress());

        // The game thread hides and shows it, once the screen has drawn the bar.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        FutureTask<Object> game = new FutureTask<Object>(new Runnable() {
            public void run() {
                utility.hideProgressBar();
            }
        }, null);
        // get() blocks until hideProgressBar has returned on the other thread, so the idle() below
        // runs any work it posted to the main looper before visibility is checked.
        new Thread(game).start();
        game.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        utility.showProgressBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /** Spinner styles ignore values; an unknown type keeps the last style; no style makes no bar; Init replaces the bar. */
    @Test
    public void progressStyles() {
        Utility utility = Utility.getInstance();
        utility.Init(9, activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // bar() is not used here: with no children it would read index -1, which gives null.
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
        assertEquals(1, overlay.getChildCount());
        assertTrue(bar().isIndeterminate());
    }
}
