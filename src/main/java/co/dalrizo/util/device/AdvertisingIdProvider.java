/*
 * Reads the device's advertising id and whether ad tracking is allowed through Google Play
 * services' AdvertisingIdClient, and returns both in an immutable Info.
 */
package co.dalrizo.util.device;

import android.content.Context;

import co.dalrizo.util.exception.ServiceInterruptedException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdProvider {

    public static class Info {
        public final String id;
        public final boolean trackingEnabled;

        Info(String id, boolean trackingEnabled) {
            this.id = id;
            this.trackingEnabled = trackingEnabled;
        }
    }

    /**
     * Blocks, so it must not run on the main thread.
     */
    public Info getInfo(Context context) throws ServiceInterruptedException {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // The tracking flag is the inverse of isLimitAdTrackingEnabled, so true means the user
            // has not limited ad tracking.
            return new Info(info.getId(), !info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            // Every failure of the lookup, runtime exceptions included, reaches callers as one
            // ServiceInterruptedException.
            throw new ServiceInterruptedException("advertising id unavailable");
        }
    }
}
