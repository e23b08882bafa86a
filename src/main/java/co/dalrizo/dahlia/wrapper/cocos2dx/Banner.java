/*
 * Banner bridge for native cocos2d-x code. show creates one tagged BannerView on first use and
 * reuses it afterwards, stores the requested position and starts loading. On success, the view is
 * attached to the activity's content view at that position on the UI thread. Success and failure
 * are forwarded to native code through the delegate handle given to the constructor, and hide
 * removes whatever view carries the fixed tag.
 */
package co.dalrizo.dahlia.wrapper.cocos2dx;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.dalrizo.dahlia.BannerView;

public class Banner implements BannerView.OnStateListener {

	private static final int POSITION_TOP = 1;
	private static final int POSITION_BOTTOM = 2;
	private static final int POSITION_TOP_LEFT = 3;
	private static final int POSITION_TOP_RIGHT = 4;
	private static final int POSITION_BOTTOM_LEFT = 5;
	private static final int POSITION_BOTTOM_RIGHT = 6;

	private final String VIEW_TAG = "DAHLIA_ADVIEW";

	private Activity activity = null;
	private BannerView adView;
	private int position;
	/**
	 * Native delegate handle; only positive values are forwarded, so the 0 set by the one-argument
	 * constructor means no native callbacks.
	 */
	private long mDelegate = 0;

	public Banner(Activity activity) {
		this(activity, 0);
	}

	public Banner(Activity activity, long callback) {
		this.activity = activity;
		this.mDelegate = callback;
	}

	/**
	 * Removes the view tagged VIEW_TAG and returns the content view; it is called on the UI thread
	 * before adView is added, so the view is never added twice.
	 */
	private ViewGroup resetRootViewGroup(Activity activity) {

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

		View view = content.findViewWithTag(VIEW_TAG);
		if (view != null) {
			content.removeView(view);
		}

		return content;
	}

	private void setContentView() {

		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

					// Same codes as the position constants; unknown values such as 0 place the
					// banner at bottom center.
					switch (position) {
						case POSITION_TOP:
							layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							break;
						case POSITION_BOTTOM:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							break;
						case POSITION_TOP_LEFT:
							layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
							break;
						case POSITION_TOP_RIGHT:
							layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
							break;
						case POSITION_BOTTOM_LEFT:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
							break;
						case POSITION_BOTTOM_RIGHT:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							break;
						default:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							break;
					}

					resetRootViewGroup(Banner.this.activity).addView(adView, layoutParams);
				}
			});
		}
	}

	public void hide() {
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetRootViewGroup(Banner.this.activity);
				}
			});
		}
	}

	public void show(String applicationId, int position) {

		// The view is created only once; later calls reuse it and only update the position and ad
		// id.
		if (this.adView == null) {
			this.adView = new BannerView(this.activity);
			this.adView.setTag(VIEW_TAG);
		}

		this.position = position;
		this.adView.show(applicationId, this);
	}

	@Override
	public void onSuccess(View view) {

		setContentView();

		// The banner is attached even when the handle is 0; only the native notification is
		// skipped.
		if (0 < this.mDelegate) {
			onSuccess(this.mDelegate);
		}
	}

	/**
	 * Implemented in native code; receives the handle given at construction.
	 */
	public native void onSuccess(long delegate);

	@Override
	public void onFailed(View view) {
		if (0 < this.mDelegate) {
			onFailed(this.mDelegate);
		}
	}

	public native void onFailed(long delegate);
}
