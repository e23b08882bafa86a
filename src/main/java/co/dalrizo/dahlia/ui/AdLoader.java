/*
 * Requests one ad for an ad unit and hands the result to a renderer chosen by category and type.
 * execute starts LoadTask; its doInBackground runs AdvertisingRequest and turns
 * interrupted-service or I/O failures into null. handleResult then either reports failure or shows
 * the ad: banners and type-1 interstitials become a downloaded image in a BannerImageView, and
 * type-2 interstitials become HTML in an AdWebView. The listener field is read only when the
 * result arrives and is passed to each view created, so with no listener set, no outcome is
 * reported anywhere.
 */
package co.dalrizo.dahlia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import co.dalrizo.dahlia.http.AdvertisingRequest;
import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.dahlia.util.FileCacheTask;
import co.dalrizo.dahlia.view.AdWebView;
import co.dalrizo.dahlia.view.BannerImageView;
import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.common.AdEventListener;
import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.image.ImageLoader;
import co.dalrizo.util.logger.Logger;
import co.dalrizo.util.string.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AdLoader {

    private AdEventListener listener;
    private final String adUnitId;
    private final Context context;

    private final int categoryBanner = 1;
    private final int categoryInterstitial = 2;
    private final int imageRetryCount = 3;
    private final int requestRetryCount = 3;

    public AdLoader(Context context, String adUnitId){
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void execute(){
        // Each call builds a new task with a three-second limit, so calling execute twice issues
        // two independent requests.
        new LoadTask(3, TimeUnit.SECONDS).execute();
    }

    public void setListener(AdEventListener listener){
        this.listener = listener;
    }

    class LoadTask extends BackgroundTask<Void, AdInfo> {

        public LoadTask(int timeout, TimeUnit unit) {
            super(timeout, unit);
        }

        /**
         * Only the two caught exception types are logged and mapped to null; any other exception
         * from the request is not caught here.
         */
        @Override
        protected AdInfo doInBackground(Void... params) {
            AdInfo adInfo;
            try {
                AdvertisingRequest advertisingRequest = new AdvertisingRequest(context, adUnitId);
                adInfo = advertisingRequest.execute();

            } catch (ServiceInterruptedException e) {
                Logger.logError("AdvertisingRequest failed", e);
                adInfo = null;

            } catch (IOException e) {
                Logger.logError("AdvertisingRequest failed", e);
                adInfo = null;
            }

            return adInfo;
        }

        @Override
        protected void handleResult(@Nullable final AdInfo adInfo) {
            // Reported without an AdInfo, so BaseDalAdView sends no failure impression for a
            // request that returned nothing.
            if(adInfo == null){
                if(listener != null){
                    listener.onShowFailure(null, null);
                }
                return;
            }

            // Set before any view exists because click and impression requests later read the key
            // from this AdInfo.
            adInfo.requestKey = adUnitId;

            // A category other than 1 or 2 matches neither branch, so nothing is shown and the
            // listener hears nothing.
            if(adInfo.category == categoryBanner){
                showBannerImage(adInfo);

            } else if(adInfo.category == categoryInterstitial){
                switch (adInfo.type){
                    case 1:
                        // This only starts caching the two close-button images; the ad image is
                        // shown without waiting for them, and CloseButtonView decodes them from
                        // the same cache later.
                        final boolean hasCloseButtons = cacheCloseButtonImages(adInfo);
                        if (hasCloseButtons) {
                            showBannerImage(adInfo);
                        } else if (listener != null) {
                            listener.onShowFailure(null, adInfo);
                        }
                        break;

                    case 2:
                        // AdWebView.loadAd reports success or failure to the listener itself, so
                        // no result is reported here.
                        AdWebView adWebView = new AdWebView(context, adUnitId);
                        adWebView.setOnAdViewListener(listener);
                        adWebView.loadAd(adInfo);
                        break;

                    default:
                        if(listener != null) listener.onShowFailure(null, adInfo);
                        break;
                }
            }
        }

        /**
         * Returns false only when either URL is blank; true means the caching task was started,
         * not that the files are already cached.
         */
        private boolean cacheCloseButtonImages(AdInfo adInfo){
            boolean hasCloseButtons = true;
            if (!StringUtils.isBlank(adInfo.preClosedUrl) && !StringUtils.isBlank(adInfo.relClosedUrl)) {
                FileCacheTask fileCacheTask = new FileCacheTask(context, 3, TimeUnit.SECONDS);
                fileCacheTask.execute(adInfo.preClosedUrl, adInfo.relClosedUrl);
            } else {
                hasCloseButtons = false;
            }
            return hasCloseButtons;
        }

        /**
         * Loads the image at clickUrl. A fresh or cached load is shown in a BannerImageView, which
         * then reports onShowSuccess to the listener.
         */
        private void showBannerImage(final AdInfo adInfo) {
            ImageLoader imageLoader = new ImageLoader(context, adInfo.clickUrl);
            imageLoader.setListener(new ImageLoader.LoadListener() {
                @Override
                public void onFailure() {
                    // The AdInfo is passed so BaseDalAdView also sends a failure impression for
                    // the image.
                    if(listener != null) listener.onShowFailure(null, adInfo);
                }

                @Override
                public void onLoaded(String url, Bitmap bitmap) {
                    BannerImageView imageView = new BannerImageView(context, adInfo);
                    imageView.setOnAdViewListener(listener);
                    imageView.showImage(bitmap);
                }

                @Override
                public void onLoadedFromCache(String url, Bitmap bitmap) {
                    // Cache hits take the same path, so they are shown and reported exactly like
                    // fresh loads.
                    onLoaded(url, bitmap);
                }
            });
            imageLoader.load();
        }
    }
}
