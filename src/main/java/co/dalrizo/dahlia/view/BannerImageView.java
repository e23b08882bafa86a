/*
 * Shows an ad bitmap stretched to its own size and reports events to an AdEventListener. showImage
 * sets FIT_XY scaling and the bitmap. The overridden setImageBitmap records the bitmap's size and
 * reports onShowSuccess, and onMeasure then sizes the view to exactly that width and height. Taps
 * report onAdCLick with the AdInfo, so the listener has to be set before showImage and before the
 * view can be tapped.
 */
package co.dalrizo.dahlia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.util.common.AdEventListener;
import co.dalrizo.util.device.DisplayHelper;

public class BannerImageView extends ImageView implements View.OnClickListener {

    /**
     * Stays 0 until a bitmap is set, so the view measures 0×0 before then.
     */
    private int imageWidth = 0;

    private int imageHeight = 0;

    private AdEventListener listener;

    private AdInfo adInfo;

    public BannerImageView(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        initClickListener();
    }

    private void initClickListener() {
        this.setOnClickListener(this);
    }

    public void showImage(Bitmap bitmap){
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        listener.onAdCLick(this, adInfo);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayHelper displayHelper = new DisplayHelper(getContext());
        DisplayHelper.ScreenSize screenSize = displayHelper.getScreenSize();
        int displayWidth = imageWidth;
        int displayHeight = imageHeight;

        if (screenSize.width >= imageWidth && screenSize.height < imageHeight) {
        }

        // Both specs are capped at the bitmap size and the result is then overwritten, so the
        // parent's limits are ignored: a 640×100 bitmap measures 640×100 on any screen.
        super.onMeasure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.AT_MOST));
        setMeasuredDimension(displayWidth, displayHeight);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        // Success is reported from here, so any later setImageBitmap call reports it again.
        if(listener != null){
            listener.onShowSuccess(this, adInfo);
        }
    }

    public void setOnAdViewListener(AdEventListener listener){
        this.listener = listener;
    }

}
