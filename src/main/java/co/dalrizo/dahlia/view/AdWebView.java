package co.dalrizo.dahlia.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.dahlia.util.AdClickAction;
import co.dalrizo.util.common.AdEventListener;

/**
 * Web view for HTML interstitials. Every navigation is routed through AdClickAction.
 */
public class AdWebView extends WebView {

    protected AdEventListener listener;
    protected AdInfo adInfo;
    protected String adId;
    private final String mimeType ="text/html";
    private final String encoding = "utf-8";

    public AdWebView(Context context, String adId){
        super(context);
        this.adId = adId;
        initSettings();
    }

    private void initSettings(){
        setWebViewClient(new AdWebViewClient(getContext()));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setAllowFileAccessFromFileURLs exists only from API 16, so the check avoids calling
            // it on older versions.
            settings.setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // transparent background
        setBackgroundColor(Color.TRANSPARENT);

        // software rendering
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from Honeycomb (API 11).
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Success is reported as soon as loading starts, not when the page finishes. A null adInfo
     * reports failure without an AdInfo, so no failure impression is sent.
     */
    public void loadAd(AdInfo adInfo){
        this.adInfo = adInfo;
        if(adInfo != null){
            // html is "" when the response had no html key. It is loaded as it is, so a # or % in
            // it stays part of the page.
            loadDataWithBaseURL(null, adInfo.html, mimeType, encoding, null);
            if(listener != null) {
                listener.onShowSuccess(AdWebView.this, adInfo);
            }
        } else {
            if(listener != null) {
                listener.onShowFailure(AdWebView.this, null);
            }
        }
    }

    public AdEventListener getAdViewListener(){
        return listener;
    }

    public void setOnAdViewListener(AdEventListener listener){
        this.listener = listener;
    }

    class AdWebViewClient extends WebViewClient{

        private Context context;

        public AdWebViewClient(Context context){
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            final AdClickAction action = AdClickAction.resolve(url);
            return action.handleClick(view, adId, adInfo);
        }
    }
}
