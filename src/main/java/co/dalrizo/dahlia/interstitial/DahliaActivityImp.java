/*
 * Full-screen activity that shows one interstitial ad. start validates the placement ID and
 * launches DahliaActivity with it as an intent extra. onCreate hides the system bars, creates a
 * BaseDalAdView with this activity as its listener, starts loading, and stacks a centered spinner
 * above the ad view. Success and failure callbacks hide the spinner and pass the event on to the
 * app listener held by the InterstitialManager singleton. The app's close callback is sent from
 * onDestroy.
 */
package co.dalrizo.dahlia.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.dalrizo.dahlia.DahliaActivity;
import co.dalrizo.dahlia.Interstitial;
import co.dalrizo.dahlia.view.BaseDalAdView;
import co.dalrizo.util.device.DisplayHelper;
import co.dalrizo.util.string.StringUtils;

public class DahliaActivityImp extends Activity implements Interstitial.OnStateListener {
    /**
     * Kept so the load callbacks can hide it; it is null until onCreate builds the layout.
     */
    private ProgressBar progressBar;

    private FrameLayout createRootLayout() {
        FrameLayout baseLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        baseLayout.setLayoutParams(params);
        return baseLayout;
    }

    private LinearLayout createProgressLayout() {
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER;

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        DisplayHelper displayHelper = new DisplayHelper(this);
        // The spinner is a square one tenth of the screen width; for example, width 1080 gives 108
        // by 108.
        int size = displayHelper.getScreenSize().width / 10;
        LinearLayout.LayoutParams progressBarParms = new LinearLayout.LayoutParams(size, size);
        progressBarParms.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParms);
        baseLayout.addView(progressBar);
        return baseLayout;
    }

    @Override
    public void onFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Interstitial.OnStateListener listener = InterstitialManager.getInstance().getListener();
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Interstitial.OnStateListener listener = InterstitialManager.getInstance().getListener();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onClosed() {
        finish();
    }

    private void notifyClosed() {
        Interstitial.OnStateListener listener = InterstitialManager.getInstance().getListener();
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Rejects a null or empty placement ID with IllegalArgumentException before any intent is
     * built.
     */
    public static void start(Context context, String placementId) {
        if (StringUtils.isEmpty(placementId)) {
            throw new IllegalArgumentException("PlacementID must not be null.");
        }
        Intent intent = new Intent(context, DahliaActivity.class);
        intent.putExtra("placement_id", placementId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature has to be requested before setContentView, which runs at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // KITKAT and later get sticky immersive mode; older versions hide the navigation and
        // status bars with the older flags.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // This is the same extra key that start writes; it may be null if the activity is launched
        // some other way.
        String placementId = getIntent().getStringExtra("placement_id");

        BaseDalAdView dalAdView = new BaseDalAdView(this);
        dalAdView.setOnAdViewListener(this);
        dalAdView.load(placementId);

        FrameLayout baseLayout = createRootLayout();
        baseLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout progressLayout = createProgressLayout();
        // Order matters in the FrameLayout: the progress layer is added last, so it draws over the
        // ad view.
        baseLayout.addView(dalAdView);
        baseLayout.addView(progressLayout);

        setContentView(baseLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyClosed();
    }
}
