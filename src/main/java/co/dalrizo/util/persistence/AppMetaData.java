/*
 * Reads the app's version and its manifest meta-data once, in the constructor, into final public
 * fields. The app id must be present, and the options must be valid if given. The server URL is
 * stored encoded, and the other keys are kept as read, possibly null. Any failure, including a
 * failed check, is logged and rethrown as ServiceInterruptedException.
 */
package co.dalrizo.util.persistence;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.logger.Logger;
import co.dalrizo.util.security.CryptoUtils;
import co.dalrizo.util.string.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppMetaData {

    public final String appId;
    public final String appOptions;
    public final String serverUrl;
    public final String cryptoSalt;
    public final String idDir;
    public final String idFile;
    public final String useExternalStorage;
    public final String placementId;
    public final int versionCode;
    public final String versionName;

    public AppMetaData(Context context) throws ServiceInterruptedException {
        // init meta data
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
            final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            this.appId = readMetaData(ai, "APPADFORCE_APP_ID");
            // Accepts 1 to 8 characters that parse to an int of at least 1. For example, "42"
            // passes, "0" and "-3" fail the minimum, and "123456789" fails the length check. The
            // length cap also keeps parseInt inside int range.
            if (this.appId == null || this.appId.length() == 0 || (this.appId.length() > 8) || !isNumeric(this.appId) || (Integer.parseInt(this.appId) < 1)) {
                throw new IllegalArgumentException("invalid APPADFORCE_APP_ID");
            }
            this.appOptions = readMetaData(ai, "APPADFORCE_APP_OPTIONS");
            // Options may be absent, but if present they must be 1 to 32 characters drawn from
            // letters, digits, '-', '_' and '.'.
            if (appOptions != null && (this.appOptions.length() == 0 || (this.appOptions.length() > 32) || !matchesPattern(this.appOptions, "[0-9a-zA-Z-_\\.]*"))) {
                throw new IllegalArgumentException("invalid APPADFORCE_APP_OPTIONS");
            }
            final String url = readMetaData(ai, "APPADFORCE_SERVER_URL");
            if (!StringUtils.isNullOrEmpty(url)) {
                // Only a non-empty URL is encoded; a null or empty value leaves serverUrl null.
                this.serverUrl = CryptoUtils.encode(url);
            } else {
                this.serverUrl = null;
            }
            this.cryptoSalt = readMetaData(ai, "APPADFORCE_CRYPTO_SALT");
            this.idDir = readMetaData(ai, "APPADFORCE_ID_DIR");
            this.idFile = readMetaData(ai, "APPADFORCE_ID_FILE");
            this.useExternalStorage = readMetaData(ai, "APPADFORCE_USE_EXTERNAL_STORAGE");
            this.placementId = readMetaData(ai, "placement_id");

            Logger.log(String.format("appId=%s appOption=%s serverUrl=%s salt=%s", appId, appOptions, serverUrl, cryptoSalt));
        } catch (Exception e) {
            Logger.logError("init error", e);
            throw new ServiceInterruptedException("meta data init error");
        }
    }


    private String readMetaData(@NonNull ApplicationInfo ai, @NonNull String key) {
        // Non-string values are turned into text, so an integer meta-data value 7 reads as "7". A
        // missing key gives null.
        Object obj = ai.metaData.get(key);
        return obj != null ? obj.toString() : null;
    }

    private boolean isNumeric(String str) {
        boolean isNumeric = true;
        try {
            // parseInt accepts a leading sign, so "+5" counts as numeric here.
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            isNumeric = false;
        }
        return isNumeric;
    }

    private boolean matchesPattern(String input, String pattern) {
        // The pattern is compiled on each call, and the whole input must match, not just part of
        // it.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.matches();
    }

}
