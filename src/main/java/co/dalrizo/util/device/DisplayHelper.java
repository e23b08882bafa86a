/*
 * Reads the default display's size, rotation and density through the WindowManager, using older
 * Display calls on API levels that lack the newer ones. getScreenSize bundles width, height and
 * rotation into an immutable ScreenSize. scaleByDensity multiplies that size by the density, and
 * isLandscape derives its answer from the rotation.
 */
package co.dalrizo.util.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayHelper {

    public static class ScreenSize {
        public final int width;
        public final int height;
        public final int rotation;

        public ScreenSize(int width, int height, int rotation) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        public ScreenSize scaleByDensity(Context context) {
            float scaling = new DisplayHelper(context).getDensity();
            // Each side is multiplied and then truncated: 360 × 2.75 gives 990, and 101 × 1.5
            // gives 151.
            return new ScreenSize((int)(this.width * scaling), (int)(this.height * scaling), this.rotation);
        }
    }

    private final Display display;

    public DisplayHelper(Context context) {
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public ScreenSize getScreenSize() {
        int width, height;

        // Before this level, width and height come from the older Display getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();

            this.display.getSize(size);

            height = size.y;
            width = size.x;
        } else {
            height = this.display.getHeight();
            width = this.display.getWidth();
        }

        int rotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            rotation = this.display.getRotation();
        } else {
            rotation = this.display.getOrientation();
        }

        return new ScreenSize(width, height, rotation);
    }

    public float getDensity() {
        return getMetrics().density;
    }

    public DisplayMetrics getMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns 1 when the display is rotated 90 or 270 degrees and 0 otherwise. It looks only at
     * the rotation, not at whether width exceeds height.
     */
    public int isLandscape() {
        ScreenSize size = this.getScreenSize();

        int rotation = size.rotation;
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? 1 : 0;
    }
}
