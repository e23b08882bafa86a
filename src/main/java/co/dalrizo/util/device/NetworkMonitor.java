/*
 * Classifies the active connection as mobile, wifi or off using ConnectivityManager. Each
 * NetworkType carries a label and a numeric code alongside the enum constant.
 */
package co.dalrizo.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    public enum NetworkType {
        OFF("offline", 9),
        MOBILE("moble", 0),
        WIFI("wifi", 1);

        public final String label;
        public final int code;

        NetworkType(String label, int code) {
            this.label = label;
            this.code = code;
        }
    }

    private final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts from OFF and changes only when an active network exists and is connected. No network,
     * a network still connecting, or an unlisted type all give OFF.
     */
    public NetworkType getNetworkType() {
        NetworkType ret = NetworkType.OFF;
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                // All the mobile variants (default, DUN, high-priority, MMS and SUPL) map to
                // MOBILE.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    ret = NetworkType.MOBILE;
                    break;
                // WiMAX is grouped with wifi.
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    ret = NetworkType.WIFI;
                    break;
                default:
                    // Other types (e.g. bluetooth, dummy, ethernet) stay OFF
                    break;
            }
        }
        return ret;
    }
}
