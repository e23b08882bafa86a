/*
 * Base for the SDK's JSON HTTP requests, built on BaseHttpRequest. It reads the app's manifest
 * settings once, at construction. Every request body starts with the app ID and app version,
 * subclasses add fields through addParams, and successful replies are decoded through parseResult.
 * buildRequestBody and parseResponse are final, so those two hooks plus getPath are the only ways
 * a subclass shapes a request. addDeviceInfo is a shared helper that subclasses may call from
 * addParams to append advertising ID, locale, device and screen fields.
 */
package co.dalrizo.dahlia.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import co.dalrizo.dahlia.env.ManifestConfig;
import co.dalrizo.util.device.AdvertisingIdProvider;
import co.dalrizo.util.device.DisplayHelper;
import co.dalrizo.util.device.LocaleInfo;
import co.dalrizo.util.device.NetworkMonitor;
import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.http.BaseHttpRequest;
import co.dalrizo.util.ids.IdStore;
import co.dalrizo.util.logger.Logger;
import co.dalrizo.util.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class CommonRequest extends BaseHttpRequest {

    /**
     * These fixed values are written into the device info: ostype, and adte for ad tracking on or
     * off.
     */
    final int osTypeAndroid = 2;
    final int adTrackingOn = 1;
    final int adTrackingOff = 0;

    private Context context;

    /**
     * This is null when ManifestConfig failed; execute checks it before a request goes out.
     */
    protected ManifestConfig config;

    /**
     * If ManifestConfig fails, the error is logged and config stays null; execute then fails.
     */
    protected CommonRequest(Context context) {
        this.context = context;
        try {
            config = new ManifestConfig(context);
        } catch (IllegalArgumentException e) {
            Log.e("F.O.X", "Invalid AndroidManifest meta-data", e);
        } catch (ServiceInterruptedException e) {
            Log.e("F.O.X", "Failed CommonHttpRequest", e);
        }
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    public <T> T execute() throws ServiceInterruptedException, IOException {
        // Fails early with ServiceInterruptedException rather than proceeding without the config
        // fields that subclasses' getPath and buildRequestBody read.
        if (config == null) {
            throw new ServiceInterruptedException("no AndroidManifest meta-data");
        }
        return super.execute();
    }

    /**
     * The default hook adds nothing; overrides put their fields into baseJson and return the
     * object to send.
     */
    protected JSONObject addParams(@NonNull JSONObject baseJson) throws JSONException {
        return baseJson;
    }

    protected abstract Object parseResult(JSONObject json);

    @Override
    protected final JSONObject buildRequestBody() {
        // Stays null if any put or addParams throws JSONException, so a failed build returns null
        // instead of a partly filled body.
        JSONObject body = null;
        try {
            JSONObject baseJson = new JSONObject();
            baseJson.put("app", config.appId);
            baseJson.put("appver", config.versionCode);

            body = addParams(baseJson);
        } catch (JSONException e) {
            Logger.logDebug("bad json body");
        }
        return body;
    }

    @Override
    protected final Object parseResponse(int responseCode, @Nullable JSONObject json) {
        Object result = null;
        // Only HTTP 200 with a parsed JSON body reaches parseResult; any other status, or a 200
        // with no JSON, yields null.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                if (json != null) {
                    result = parseResult(json);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Fills baseJson in place and returns it. If a step throws, the keys put before the failure
     * remain and the rest are skipped, so callers can get a partial set.
     */
    protected JSONObject addDeviceInfo(JSONObject baseJson) {

        try {
            final IdStore idStore = IdStore.load(context);
            final AdvertisingIdProvider.Info advertisingIds = new AdvertisingIdProvider().getInfo(context);

            final DisplayHelper displayHelper = new DisplayHelper(context);
            final NetworkMonitor networkMonitor = new NetworkMonitor(context);

            baseJson.put("adid", StringUtils.sanitize(advertisingIds.id));
            // The tracking flag becomes 1 or 0; for example, tracking enabled gives adte 1.
            baseJson.put("adte", advertisingIds.trackingEnabled ? adTrackingOn : adTrackingOff);

            // xuniq is left out when IdStore.load returns null.
            if (idStore != null) {
                baseJson.put("xuniq", StringUtils.sanitize(idStore.uniqueId));
            }

            baseJson.put("internet", networkMonitor.getNetworkType().code);
            baseJson.put("ostype", osTypeAndroid);
            baseJson.put("osver", StringUtils.sanitize(Build.VERSION.RELEASE));
            baseJson.put("sdkver", "3.1.0");
            baseJson.put("country", StringUtils.sanitize(LocaleInfo.getCountry2()));
            baseJson.put("lang", StringUtils.sanitize(LocaleInfo.getLanguage2()));
            baseJson.put("model", StringUtils.sanitize(Build.MODEL));
            baseJson.put("density", displayHelper.getDensity());
            baseJson.put("devori", displayHelper.isLandscape());
        } catch (ServiceInterruptedException e) {
            Logger.logError("Can't get xuniq", e);
        } catch (JSONException e) {
            Logger.logDebug("bad json body");
        }
        return baseJson;
    }

}
