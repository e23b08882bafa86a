/*
 * Public entry point for full-screen ads. show posts a start of DahliaActivityImp for the
 * placement, and the listener goes onto the InterstitialManager singleton, where that activity
 * reads it.
 */
package co.dalrizo.dahlia;

import android.content.Context;

import co.dalrizo.dahlia.interstitial.InterstitialManager;
import co.dalrizo.dahlia.listener.AdViewListener;

public final class Interstitial extends InterstitialManager {

    private Context context;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void show(String placementId) {
        showInterstitial(context, placementId);
    }

    /**
     * The listener stays on the singleton, so a later show without a listener still reports to it.
     */
    public void show(String placementId, OnStateListener listener) {
        setListener(listener);
        show(placementId);
    }

    public interface OnStateListener extends AdViewListener {
        void onSuccess();

        void onFailed();

        void onClosed();
    }

}
