/*
 * A ViewGroup that loads an ad through AdLoader and acts as the AdEventListener for it and for the
 * views it creates. load starts AdLoader. onShowSuccess wraps the reported view in a container,
 * with an AdImageView overlay and, for interstitials, a close button above, and makes that
 * container its child. onShowFailure hides this view, and clicks send a click request and open the
 * landing URL. Every callback posts its work to the main looper, so view changes run on the main
 * thread whichever thread reported. The app's listener is cast to BannerView.OnStateListener or
 * Interstitial.OnStateListener, and each type is checked separately.
 */
package co.dalrizo.dahlia.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.dalrizo.dahlia.BannerView;
import co.dalrizo.dahlia.Interstitial;
import co.dalrizo.dahlia.http.ClickRequest;
import co.dalrizo.dahlia.http.ImpressionRequest;
import co.dalrizo.dahlia.listener.AdViewListener;
import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.dahlia.ui.AdLoader;
import co.dalrizo.util.common.AdEventListener;
import co.dalrizo.util.device.DisplayHelper;

/**
 * This class has base implementation of DalAdView.
 * 
 */
public class BaseDalAdView extends ViewGroup implements AdEventListener{

    /** Default width of banner. */
    public static final int defaultWidth = 320;
    /** Default height of banner. */
    public static final int defaultHeight = 50;
    /** Constant about timeout. */
    private final int TIMEOUT_AD_INFO_REQUEST = 5;
    /** AdViewListener handling events. */
    private AdViewListener dalAdViewListener;
    /** Time when ad displayed. */
    private long startDisplayTime = 0;


    public BaseDalAdView(Context context) {
        super(context);
    }

    public BaseDalAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns a wrap-content frame holding the ad view with an AdImageView drawn over it; the
     * overlay fills the frame and is placed by the given gravity, top-right for banners and
     * bottom-right for interstitials.
     */
    private ViewGroup createDisplayAdView(View adView, AdInfo adInfo, int gravity){
        final FrameLayout parent = new FrameLayout(getContext());
        parent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        parent.addView(adView);

        final AdImageView adImageView = new AdImageView(getContext(), adInfo);
        adImageView.loadImage();

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = gravity;
        parent.addView(adImageView, params);

        return parent;
    }

    /**
     * Stacks the close button above the framed ad in a vertical LinearLayout centered in the
     * full-size container.
     */
    private ViewGroup createInterstitialView(View adView, AdInfo adInfo){
        final LinearLayout parent = new LinearLayout(getContext());
        final ViewGroup.LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(containerParams);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);

        final CloseButtonView closeButtonView = new CloseButtonView(getContext(), adInfo);
        // This cast needs the app listener to be null or an Interstitial.OnStateListener; any
        // other type throws ClassCastException.
        closeButtonView.setDalInterStitialListener((Interstitial.OnStateListener)dalAdViewListener);
        closeButtonView.loadBitmaps();

        // Measured without limits so its natural width is known before the margin below is
        // computed.
        adView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example: a 300 px wide ad gives a 150 px left margin, moving the button right of center,
        // and 15 px separates it from the ad below.
        params.setMargins((adView.getMeasuredWidth() / 2), 0, 0, 15);
        parent.addView(closeButtonView, params);

        final ViewGroup displayAdView = createDisplayAdView(adView, adInfo, Gravity.BOTTOM | Gravity.RIGHT);
        parent.addView(displayAdView);

        return parent;
    }

    /**
     * Each call starts a new request; current children are replaced only when onShowSuccess
     * arrives.
     */
    public void load(String adUnitId) {
        final AdLoader adLoader = new AdLoader(getContext(), adUnitId);
        adLoader.setListener(this);
        adLoader.execute();
    }

    /**
     * Set listener.
     *
     * @param listener
     *            AdViewListener
     */
    public void setOnAdViewListener(AdViewListener listener) {
        dalAdViewListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child 0 is measured and placed, which is why onShowSuccess leaves a single child.
        final View child = getChildAt(0);
        if (child == null || child.getVisibility() == View.GONE) {
            return;
        }

        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        // Example: a 400 px wide view with a 320 px child gives childLeft 40; a child wider than
        // the view gets a negative left and overhangs both edges equally.
        final int childLeft = (right - left - childWidth) / 2;
        final int childTop = (bottom - top - childHeight) / 2;
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = 0;
        int childHeight = 0;

        final View child = getChildAt(0);

        if (child == null || child.getVisibility() == View.GONE) {
            // With no visible child, the wanted size is the 320×50 default passed through
            // ScreenSize.scaleByDensity.
            final DisplayHelper displayHelper = new DisplayHelper(getContext());
            int isLandscape = displayHelper.isLandscape();
            final DisplayHelper.ScreenSize screenSize =
                    new DisplayHelper.ScreenSize(defaultWidth, defaultHeight, isLandscape).scaleByDensity(getContext());
            childWidth = screenSize.width;
            childHeight = screenSize.height;
        } else {
            // measureChild hands this view's specs, less padding, to the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }
        childWidth = Math.max(childWidth, getSuggestedMinimumWidth());
        childHeight = Math.max(childHeight, getSuggestedMinimumHeight());

        // resolveSize keeps the wanted size unless the spec forbids it: wanted 320 under AT_MOST
        // 300 gives 300, and an EXACTLY spec always wins.
        final int measuredWidth = resolveSize(childWidth, widthMeasureSpec);
        final int measuredHeight = resolveSize(childHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onAdCLick(View view, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A click without an AdInfo sends no click request and opens nothing.
                if (object != null) {
                    AdInfo adInfo = (AdInfo) object;
                    // startDisplayTime is the time of the most recent onShowSuccess, or 0 if none
                    // has arrived yet.
                    ClickRequest.sendClick(getContext(), adInfo.requestKey, adInfo.session, startDisplayTime);
                    final Uri uri = Uri.parse(adInfo.landingUrl);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onAdClose(View view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only interstitial listeners are told of a close; a banner listener receives
                // nothing.
                if (dalAdViewListener != null && (dalAdViewListener instanceof Interstitial.OnStateListener)) {
                    ((Interstitial.OnStateListener) dalAdViewListener).onClosed();
                }
            }
        });
    }

    @Override
    public void onShowFailure(final View view, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Hides the whole ad view, including any ad already shown; a later onShowSuccess
                // makes it visible again.
                BaseDalAdView.this.setVisibility(GONE);
                // Only failures that carry an AdInfo send a failure impression; AdLoader's
                // null-result case does not.
                if (object != null) {
                    AdInfo adInfo = (AdInfo) object;
                    ImpressionRequest.sendImpression(getContext(), adInfo.requestKey, adInfo.session, ImpressionRequest.Cause.FAILURE);
                }

                // AdLoader reports failures with a null view, so onFailed receives null in those
                // cases.
                if (dalAdViewListener != null && (dalAdViewListener instanceof BannerView.OnStateListener)) {
                    ((BannerView.OnStateListener) dalAdViewListener).onFailed(view);
                }
                // A listener implementing both interfaces receives both failure callbacks.
                if (dalAdViewListener != null && (dalAdViewListener instanceof Interstitial.OnStateListener)) {
                    ((Interstitial.OnStateListener) dalAdViewListener).onFailed();
                }

                // call onClosed when showing interstitial was failed
                if (dalAdViewListener != null && (dalAdViewListener instanceof Interstitial.OnStateListener)) {
                    ((Interstitial.OnStateListener) dalAdViewListener).onClosed();
                }
            }
        });
    }

    @Override
    public void onShowSuccess(final View view, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Recorded even when the view or AdInfo is null, so the next click's timing starts
                // from this call.
                startDisplayTime = System.currentTimeMillis();

                if (view != null && object != null) {
                    // Shown again after an earlier failure hid this view.
                    BaseDalAdView.this.setVisibility(VISIBLE);
                    AdInfo adInfo = (AdInfo) object;
                    // Category 1 is a banner; every other category is given the interstitial
                    // layout with a close button.
                    if (adInfo.category == 1) {
                        if (BaseDalAdView.this.getChildCount() > 0){
                            // Removing from the last index down keeps each remaining index valid
                            // while the child list shrinks.
                            for (int i = BaseDalAdView.this.getChildCount() - 1; i >= 0; i--){
                                BaseDalAdView.this.removeViewAt(i);
                            }
                        }

                        // The reported view becomes a child of the new frame, so it must not
                        // already have a parent.
                        final ViewGroup ls = createDisplayAdView(view, adInfo, Gravity.TOP | Gravity.RIGHT);
                        BaseDalAdView.this.addView(ls);
                    } else {
                        final ViewGroup ls = createInterstitialView(view, adInfo);
                        // Only child 0 is laid out, so an earlier ad is removed first.
                        BaseDalAdView.this.removeAllViews();
                        BaseDalAdView.this.addView(ls);
                    }

                    if (dalAdViewListener != null && (dalAdViewListener instanceof BannerView.OnStateListener)) {
                        ((BannerView.OnStateListener) dalAdViewListener).onSuccess(view);
                    }
                    if (dalAdViewListener != null && (dalAdViewListener instanceof Interstitial.OnStateListener)) {
                        ((Interstitial.OnStateListener) dalAdViewListener).onSuccess();
                    }

                    // Sent after the app callbacks, once for each success reported with both a
                    // view and an AdInfo.
                    ImpressionRequest.sendImpression(getContext(), adInfo.requestKey, adInfo.session, ImpressionRequest.Cause.SUCCESS);
                }
            }
        });
    }
}
