/*
 * Banner ad view that loads an ad for a placement ID through the load it inherits from
 * BaseDalAdView, and can report the result to an OnStateListener whose callbacks receive the view.
 */
package co.dalrizo.dahlia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.dalrizo.dahlia.listener.AdViewListener;
import co.dalrizo.dahlia.view.BaseDalAdView;

public class BannerView extends BaseDalAdView {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String placementId) {
        load(placementId);
    }

    /**
     * The listener is set before load starts so that the results of this load reach it.
     */
    public void show(String placementId, OnStateListener listener) {
        setOnAdViewListener(listener);
        load(placementId);
    }

    public interface OnStateListener extends AdViewListener {

        void onSuccess(View view);

        void onFailed(View view);
    }
}
