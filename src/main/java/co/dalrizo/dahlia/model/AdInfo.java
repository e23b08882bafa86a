/*
 * Holds one ad response parsed from a JSON object. fromJson reads the required keys with getInt
 * and getString, which throw JSONException when a key is absent. The optional keys go through
 * optString, which substitutes an empty string. Every field is final except requestKey, which is
 * not in the JSON; AdLoader fills it in after parsing.
 */
package co.dalrizo.dahlia.model;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    /**
     * Left non-final so AdLoader can set it to the ad unit id after fromJson; click and impression
     * requests send it back.
     */
    public String requestKey;
    /**
     * AdLoader treats 1 as banner and 2 as interstitial; any other value is never shown.
     */
    public final int category;
    /**
     * Read only for interstitials: 1 renders an image, 2 renders html in a web view, anything else
     * fails.
     */
    public final int type;
    public final String clickUrl;
    public final String preClosedUrl;
    public final String relClosedUrl;
    public final String landingUrl;
    public final String html;
    public final String session;
    public final String infoIconUrl;
    public final String infoIconLink;

    public AdInfo(int category, int type, String clickUrl, String preClosedUrl, String relClosedUrl, String landingUrl,
                   String html, String session, String infoIconUrl, String infoIconLink) {
        this.category = category;
        this.type = type;
        this.clickUrl = clickUrl;
        this.preClosedUrl = preClosedUrl;
        this.relClosedUrl = relClosedUrl;
        this.landingUrl = landingUrl;
        this.html = html;
        this.session = session;
        this.infoIconUrl = infoIconUrl;
        this.infoIconLink = infoIconLink;
    }

    public static AdInfo fromJson(@NonNull JSONObject json) throws JSONException {
        final int category = json.getInt("category");
        final int type = json.getInt("type");
        // AdLoader loads the banner image from this value.
        final String clickUrl = json.getString("curl");
        final String preClosedUrl = optString(json, "preclosed");
        final String relClosedUrl = optString(json, "relclosed");
        // BaseDalAdView opens this URL in a viewer activity when the ad is clicked.
        final String landingUrl = json.getString("foxrdurl");
        final String html = optString(json, "html");
        final String session = json.getString("session");
        final String infoIconUrl = optString(json, "information_icon_creative_url");
        final String infoIconLink = optString(json, "information_icon_link");

        return new AdInfo(category, type, clickUrl, preClosedUrl, relClosedUrl, landingUrl, html, session, infoIconUrl, infoIconLink);
    }

    /**
     * A getString failure yields "", so a missing optional key does not abort the whole parse.
     */
    private static String optString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
