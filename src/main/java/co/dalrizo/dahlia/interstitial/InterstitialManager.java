/*
 * Lazily created singleton that holds the app's interstitial listener and launches the ad activity
 * on the main thread. The listener accessors go through getInstance, so an Interstitial, itself a
 * separate subclass instance, stores its listener on the shared singleton, and the last listener
 * set wins.
 */
package co.dalrizo.dahlia.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.dalrizo.dahlia.Interstitial;
import co.dalrizo.util.logger.Logger;

public class InterstitialManager {
    private static InterstitialManager instance;

    protected InterstitialManager() {
    }


    public static synchronized InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    private Interstitial.OnStateListener listener;

    public synchronized Interstitial.OnStateListener getListener() {
        return InterstitialManager.getInstance().listener;
    }

    protected synchronized void setListener(Interstitial.OnStateListener listener) {
        InterstitialManager.getInstance().listener = listener;
    }

    /**
     * Posting to the main looper lets callers on any thread start the activity; the start itself
     * runs later, on that thread.
     */
    protected void showInterstitial(final Context context, final String placementId) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DahliaActivityImp.start(context, placementId);
                }
            });
        } catch (Throwable e) {
            Logger.logError("failed to show ad", e);
            Log.e("F.O.X", "failed to show ad");
        }
    }
}
