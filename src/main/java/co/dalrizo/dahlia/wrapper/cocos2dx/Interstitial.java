/*
 * Interstitial bridge for native cocos2d-x code. show builds a new library Interstitial on the UI
 * thread with this object as its listener. Each success, failure or close callback is forwarded to
 * native code with the stored delegate handle when that handle is positive.
 */
package co.dalrizo.dahlia.wrapper.cocos2dx;

import android.app.Activity;

public class Interstitial implements co.dalrizo.dahlia.Interstitial.OnStateListener {

	private long mDelegate = 0;
	private Activity activity = null;

	public Interstitial(Activity activity, long callback) {
		this.activity = activity;
		this.mDelegate = callback;
	}

	public void show(final String applicationId) {
		// The ad object is created and shown on the activity's UI thread, so activity must be
		// non-null.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				(new co.dalrizo.dahlia.Interstitial(Interstitial.this.activity)).show(applicationId, Interstitial.this);
			}

		});
	}

	@Override
	public void onSuccess() {

		// A zero or negative handle drops the callback without notifying native code.
		if (0 < this.mDelegate) {
			onSuccess(this.mDelegate);
		}
	}

	public native void onSuccess(long delegate);

	@Override
	public void onFailed() {

		if (0 < this.mDelegate) {
			onFailed(this.mDelegate);
		}
	}

	public native void onFailed(long delegate);

	@Override
	public void onClosed() {

		if (0 < this.mDelegate) {
			onClosed(this.mDelegate);
		}
	}

	public native void onClosed(long delegate);
}
