/*
 * Asks the ad server for an ad for one placement. It posts app ID, app version, placement and the
 * shared device info to the advertising path, and turns a successful JSON reply into an AdInfo.
 */
package co.dalrizo.dahlia.http;

import android.content.Context;
import android.support.annotation.NonNull;

import co.dalrizo.dahlia.common.CommonRequest;
import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.util.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingRequest extends CommonRequest {

    private final String path = "/advertising";

    private final String placementId;

    public AdvertisingRequest(Context context, String placementId) {
        super(context);

        this.placementId = placementId;
    }

    @Override
    protected String getPath() {
        return config.dahliaServerUrl + path;
    }

    @Override
    protected JSONObject addParams(@NonNull JSONObject baseJson) throws JSONException {
        baseJson.put("placement", placementId);
        return addDeviceInfo(baseJson);
    }

    @Override
    protected Object parseResult(JSONObject json) {
        return parseAdvertising(json);
    }

    /**
     * Returns null when AdInfo.fromJson throws JSONException, so callers treat malformed ad data
     * the same as a non-200 reply.
     */
    protected AdInfo parseAdvertising(JSONObject json) {

        AdInfo adInfo = null;
        try {
            adInfo = AdInfo.fromJson(json);
        } catch (JSONException e) {
            Logger.logError("illegal Advertising info", e);
        }
        return adInfo;
    }
}
