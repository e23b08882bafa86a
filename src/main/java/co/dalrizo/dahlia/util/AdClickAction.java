/*
 * Maps a URL that the ad web view is about to navigate to onto an action, and runs that action.
 * resolve picks BROWSER_HTTPS or BROWSER_HTTP for the custom http prefixes, EXIT for scheme
 * dahlia.native with host exit, and DEFAULT otherwise. It stores the URL in the chosen constant's
 * url field, and handleClick reads it back from there. Because each constant is a single shared
 * instance, resolve must come right before handleClick. Returning true tells the WebView the
 * navigation was handled; DEFAULT's false lets the WebView load the URL itself.
 */
package co.dalrizo.dahlia.util;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.dahlia.view.AdWebView;
import co.dalrizo.util.logger.Logger;

public enum AdClickAction {
    DEFAULT {
        @Override
        public boolean handleClick(View context, String adId, AdInfo info){
            // false lets the WebView go ahead and load the URL as a normal navigation.
            return false;
        }
    },

    /**
     * Opens the URL in an external browser.
     */
    BROWSER_HTTP{
        @Override
        public boolean handleClick(View context, String adId, AdInfo info){
            // The listener is told of the click only when the view is an AdWebView; the browser
            // opens regardless.
            if(context instanceof AdWebView) {
                AdWebView webview = (AdWebView) context;
                if (webview.getAdViewListener() != null) {
                    webview.getAdViewListener().onAdCLick(context, info);
                }
            }

            final Uri uri = Uri.parse(url.replaceFirst("dahlia.http://", "http://"));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.getContext().startActivity(intent);
            return true;
        }
    },

    BROWSER_HTTPS{
        @Override
        public boolean handleClick(View context, String adId, AdInfo info){
            if(context instanceof AdWebView) {
                AdWebView webview = (AdWebView) context;
                if (webview.getAdViewListener() != null) {
                    webview.getAdViewListener().onAdCLick(context, info);
                }
            }

            final Uri uri = Uri.parse(url.replaceFirst("dahlia.https://", "https://"));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.getContext().startActivity(intent);
            return true;
        }
    },

    EXIT{
        @Override
        public boolean handleClick(View context, String adId, AdInfo info){
            if(context instanceof AdWebView) {
                AdWebView webview = (AdWebView) context;
                if (webview.getAdViewListener() != null) {
                    Log.i("F.O.X", "close WebView");
                    webview.getAdViewListener().onAdClose(context);
                }
            }
            // true blocks the navigation even when no listener was told to close.
            return true;
        }
    };

    /**
     * Written by resolve on the shared constant, so it holds the last URL resolved to that action.
     */
    protected String url;

    public static AdClickAction resolve(@NonNull String url){
        AdClickAction action = DEFAULT;

        if(url.startsWith("dahlia.https://")) {
            Logger.log("dahlia.https://");
            action = AdClickAction.BROWSER_HTTPS;

        } else if(url.startsWith("dahlia.http://")) {
            Logger.log("dahlia.http://");
            action = AdClickAction.BROWSER_HTTP;

        } else {
            final Uri uri = Uri.parse(url);
            Logger.log(uri.getScheme() + "://" + uri.getHost());
            if ("dahlia.native".equals(uri.getScheme()) && "exit".equals(uri.getHost())) {
                action = AdClickAction.EXIT;
            }
        }
        action.url = url;
        return action;
    }

    /**
     * Every constant overrides this, so this body runs for none of them.
     */
    public boolean handleClick(View context, String adId, AdInfo info){
        //default click action
        return false;
    }
}
