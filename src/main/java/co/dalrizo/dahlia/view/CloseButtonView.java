/*
 * Close button for interstitials, drawn from two images cached beforehand. loadBitmaps starts
 * BitmapLoadTask, which decodes the released image into normalBitmap and the pressed image into
 * pressedBitmap from CreativeCache, then shows the released one. Touch down swaps in the pressed
 * image, and touch up restores the released one and calls onClosed on the interstitial listener.
 * Measurement fixes the button at 20×20 scaled by the whole-number density, whatever size the
 * images are.
 */
package co.dalrizo.dahlia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.dalrizo.dahlia.Interstitial;
import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.device.DisplayHelper;
import co.dalrizo.util.file.CreativeCache;
import co.dalrizo.util.image.ImageLoader;

import java.util.concurrent.TimeUnit;

public class CloseButtonView extends ImageView implements View.OnTouchListener {

    /**
     * Null until BitmapLoadTask assigns them; onTouch checks each before use.
     */
    public Bitmap normalBitmap;
    public Bitmap pressedBitmap;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private final int minWidth = 20;
    private final int minHeight = 20;
    private final Context context;
    private final AdInfo adInfo;

    private Interstitial.OnStateListener listener;

    public CloseButtonView(Context context, AdInfo adInfo) {
        super(context);

        this.context = context;
        this.adInfo = adInfo;

        setOnTouchListener(this);
    }

    public void loadBitmaps(){
        // With either URL null no task runs, so the button shows no image yet still takes touches
        // and closes on release.
        if(adInfo.preClosedUrl != null && adInfo.relClosedUrl != null){
            new BitmapLoadTask(3, TimeUnit.SECONDS).execute();
        }
    }


    class BitmapLoadTask extends BackgroundTask<Void, Void>{

        public BitmapLoadTask(int timeout, TimeUnit unit) {
            super(timeout, unit);
        }

        @Override
        protected Void doInBackground(Void... params) {
            final CreativeCache creativeCache = new CreativeCache(context, 0);
            // relClosedUrl supplies the released image and preClosedUrl the pressed one, matching
            // how onTouch uses them.
            normalBitmap = ImageLoader.decodeFile(creativeCache, adInfo.relClosedUrl);
            pressedBitmap = ImageLoader.decodeFile(creativeCache, adInfo.preClosedUrl);
            return null;
        }

        @Override
        protected void handleResult(@Nullable Void aVoid) {
            // If decoding gave no released image, this sets null and the view stays blank; the
            // stored size is then left unchanged.
            setImageBitmap(normalBitmap);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayHelper displayHelper = new DisplayHelper(getContext());
        // density is truncated to a whole number before scaling, and is at least 1
        int density = Math.max(1, (int) displayHelper.getDensity());
        // Example: density 2.75 truncates to 2, giving a 40×40 px button. Densities below 1 give
        // 1.
        int containerWidthMeasureSpec = MeasureSpec.makeMeasureSpec(density * minWidth, MeasureSpec.AT_MOST);
        int containerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(density * minHeight, MeasureSpec.AT_MOST);

        // The size computed by super is replaced at once, so the button is always exactly density
        // × 20 on each side.
        super.onMeasure(containerWidthMeasureSpec, containerHeightMeasureSpec);
        setMeasuredDimension(density * minWidth, density * minHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (pressedBitmap != null) setImageBitmap(pressedBitmap);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (normalBitmap != null) setImageBitmap(normalBitmap);
            // Any ACTION_UP closes, even after the finger slides off; ACTION_CANCEL is ignored and
            // leaves the pressed image showing.
            if (listener != null) listener.onClosed();
        }
        // Consuming every event keeps the whole gesture here, so the view never handles it as a
        // click.
        return true;
    }

    public void setDalInterStitialListener(Interstitial.OnStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Null is allowed here; the last non-null bitmap's size is kept.
        if (bm != null) {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        }

    }
}
