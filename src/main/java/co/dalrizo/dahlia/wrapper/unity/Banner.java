/*
 * Wraps a BannerView so a host can show a banner ad over an Activity's content at one of six
 * anchor positions and learn whether it loaded. show creates the BannerView once, records the
 * position and starts loading with this object as the state listener. When the view reports
 * success, the banner is attached to the content root on the UI thread, with a gravity picked from
 * the position, after any earlier tagged banner is removed. hide removes it again, and load
 * results are relayed to the host's listener when one was given.
 */
package co.dalrizo.dahlia.wrapper.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.dalrizo.dahlia.BannerView;

public class Banner implements BannerView.OnStateListener {

    /**
     * Position codes passed to show; any other value falls back to bottom-centre in
     * setContentView.
     */
    private static final int POSITION_TOP = 1;
    private static final int POSITION_BOTTOM = 2;
    private static final int POSITION_TOP_LEFT = 3;
    private static final int POSITION_TOP_RIGHT = 4;
    private static final int POSITION_BOTTOM_LEFT = 5;
    private static final int POSITION_BOTTOM_RIGHT = 6;
    private Activity activity;
    private int position;
    /**
     * Tag used to find the banner inside the content root, so it can be removed without holding a
     * reference to its parent.
     */
    private final String VIEW_TAG = "DAHLIA_ADVIEW";
    private OnStateListener bannerStateListener;
    private BannerView adView;

    public interface OnStateListener {
        void onSuccess();
        void onFailed();
    }

    public Banner(Activity activity, OnStateListener listener) {
        this.activity = activity;
        this.bannerStateListener = listener;
    }

    /**
     * Finds the Activity's content root and detaches any child tagged VIEW_TAG, then returns the
     * root; hide and setContentView both go through here. Removing first matters because the same
     * BannerView is reused, and addView fails on a view that still has a parent.
     */
    private ViewGroup resetRootViewGroup(Activity activity) {
        ViewGroup rootViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View existingAdView = rootViewGroup.findViewWithTag(VIEW_TAG);
        if(existingAdView != null)
            rootViewGroup.removeView(existingAdView);
        return rootViewGroup;
    }

    private void setContentView() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layout =
                            new FrameLayout.LayoutParams
                                    (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // position is read when this runnable runs, not when show was called. For
                    // example, 4 gives RIGHT|TOP, while 0 or 7 reach default and give
                    // bottom-centre.
                    switch (position) {
                        case POSITION_TOP:
                            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            break;
                        case POSITION_BOTTOM:
                            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            break;
                        case POSITION_TOP_LEFT:
                            layout.gravity = Gravity.LEFT | Gravity.TOP;
                            break;
                        case POSITION_TOP_RIGHT:
                            layout.gravity = Gravity.RIGHT | Gravity.TOP;
                            break;
                        case POSITION_BOTTOM_LEFT:
                            layout.gravity = Gravity.LEFT | Gravity.BOTTOM;
                            break;
                        case POSITION_BOTTOM_RIGHT:
                            layout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                            break;
                        default:
                            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            break;
                    }

                    ViewGroup rootViewGroup = resetRootViewGroup(activity);
                    rootViewGroup.addView(adView, layout);
                }
            });
        }
    }

    public void hide() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetRootViewGroup(activity);
                }
            });
        }
    }

    @Override
    public void onFailed(View view) {
        if (bannerStateListener != null) bannerStateListener.onFailed();
    }

    @Override
    public void onSuccess(View view) {
        // The view is attached only after a successful load; on failure nothing is added or
        // removed.
        setContentView();
        if (bannerStateListener != null) bannerStateListener.onSuccess();
    }

    public void show(String placementId, int position) {
        // The BannerView is built once per wrapper and reused by later calls, even after hide.
        if (adView == null) {
            adView = new BannerView(activity);
            adView.setTag(VIEW_TAG);
        }
        this.position = position;
        adView.show(placementId, this);
    }
}
