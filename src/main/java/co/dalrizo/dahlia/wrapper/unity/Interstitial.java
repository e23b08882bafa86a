/*
 * Bridges a host listener to the library's Interstitial. Each show call builds a new library
 * interstitial on the UI thread and registers this object as its listener, and the closed, success
 * and failed callbacks are passed on to the host listener when one was given.
 */
package co.dalrizo.dahlia.wrapper.unity;

import android.app.Activity;

public class Interstitial implements co.dalrizo.dahlia.Interstitial.OnStateListener {
    private Activity activity;
    private OnStateListener interstitialStateListener;

    public interface OnStateListener {
        void onClosed() ;
        void onSuccess();
        void onFailed();
    }

    public Interstitial(Activity activity, OnStateListener listener) {
        this.activity = activity;
        this.interstitialStateListener = listener;
    }

    @Override
    public void onClosed() {
        if (interstitialStateListener != null)
            interstitialStateListener.onClosed();
    }

    @Override
    public void onFailed() {
        if (interstitialStateListener != null)
            interstitialStateListener.onFailed();
    }

    @Override
    public void onSuccess() {
        if (interstitialStateListener != null)
            interstitialStateListener.onSuccess();
    }

    public void show(final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No instance is kept, so every call loads and shows a new interstitial.
                new co.dalrizo.dahlia.Interstitial(activity).show(placementId, Interstitial.this);
            }
        });
    }
}
