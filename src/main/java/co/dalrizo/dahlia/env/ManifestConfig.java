/*
 * Reads and validates the SDK settings from the app's package info and AndroidManifest meta-data
 * once, and exposes them as final fields. App ID and app options are checked, and the server URL
 * meta-data is decrypted through CryptoUtils. The ad server URL falls back to a built-in default,
 * and the remaining entries are copied as strings that may be null. Any failure, including a
 * validation IllegalArgumentException thrown inside the try, is logged and rethrown as
 * ServiceInterruptedException.
 */
package co.dalrizo.dahlia.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.logger.Logger;
import co.dalrizo.util.security.CryptoUtils;
import co.dalrizo.util.string.StringUtils;

import java.util.regex.Pattern;

public class ManifestConfig {
    public final int versionCode;
    public final String versionName;
    public final String appId;
    public final String appOptions;
    public final String serverUrl;
    public final String dahliaServerUrl;
    public final String cryptoSalt;
    public final String idDir;
    public final String idFile;
    public final String useExternalStorage;

    public ManifestConfig(Context context) throws ServiceInterruptedException {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The app ID is valid only if it is non-empty, at most 8 characters, an integer and at
            // least 1. For example, "00000012" passes as 12, "0" and "-5" fail the minimum, and
            // "123456789" fails the length. The 8-character cap also keeps parseInt within int
            // range.
            appId = getMetaString(applicationInfo, "APPADFORCE_APP_ID");
            if (StringUtils.isEmpty(appId)
                    || appId.length() > 8
                    || !isInteger(appId)
                    || Integer.parseInt(appId) < 1) {
                throw new IllegalArgumentException("invalid APPADFORCE_APP_ID");
            }

            // App options are optional; when present they must be at most 32 characters and match
            // the whole pattern, so "beta_1.2" passes and "beta 1" fails on the space.
            appOptions = getMetaString(applicationInfo, "APPADFORCE_APP_OPTIONS");
            if (!StringUtils.isEmpty(appOptions)
                    && (appOptions.length() > 32
                    || !matchesPattern(appOptions, "[0-9a-zA-Z-_\\.]*"))) {
                throw new IllegalArgumentException("invalid APPADFORCE_APP_OPTIONS");
            }

            // decrypt
            String serverUrlMeta = getMetaString(applicationInfo, "APPADFORCE_SERVER_URL");
            // The length limit applies to the decrypted value, not the meta-data text; absent
            // meta-data leaves serverUrl null.
            serverUrl = (!StringUtils.isEmpty(serverUrlMeta)) ? CryptoUtils.decrypt(serverUrlMeta) : null;
            if (!StringUtils.isEmpty(serverUrl)
                    && serverUrl.length() > 1024) {
                throw new IllegalArgumentException("invalid APPADFORCE_SERVER_URL");
            }

            String dahliaUrlMeta = getMetaString(applicationInfo, "DAHLIA_SERVER_URL");
            dahliaServerUrl = (!StringUtils.isEmpty(dahliaUrlMeta)) ? dahliaUrlMeta : "https://ads.example/v2";

            cryptoSalt = getMetaString(applicationInfo, "APPADFORCE_CRYPTO_SALT");

            idDir = getMetaString(applicationInfo, "APPADFORCE_ID_DIR");

            idFile = getMetaString(applicationInfo, "APPADFORCE_ID_FILE");

            useExternalStorage = getMetaString(applicationInfo, "APPADFORCE_USE_EXTERNAL_STORAGE");

            Logger.log(String.format("appId=%s appOption=%s serverUrl=%s", appId, appOptions, serverUrl));
        } catch (Exception e) {
            Logger.logError("init error", e);
            throw new ServiceInterruptedException("meta data init error");
        }

    }

    /**
     * Returns the meta-data value as text, or null when the key is absent or the lookup throws, as
     * it does when the app declares no meta-data and metaData is null.
     */
    private String getMetaString(@NonNull ApplicationInfo applicationInfo, @NonNull String key) {
        try {
            Object result = applicationInfo.metaData.get(key);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isInteger(String integer) {
        try {
            Integer.parseInt(integer);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private boolean matchesPattern(String str, String pattern) {
        Pattern r = Pattern.compile(pattern);
        java.util.regex.Matcher m = r.matcher(str);
        return m.matches();
    }
}
