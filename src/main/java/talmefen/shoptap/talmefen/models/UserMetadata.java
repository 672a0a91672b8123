/*
 * Holds the device's advertising ID and limit-ad-tracking flag in process-wide static fields, and
 * also exposes the Play Services instance ID. initialize starts a background fetch only when no
 * advertising ID is stored yet and Play Services is reported available. That fetch writes both
 * values through the setters. Until it finishes, or if it fails with an IO or Play Services error
 * that is only logged, getAdvertisingIdentifier returns null and isLimitAdTrackingEnabled returns
 * false.
 */
package talmefen.shoptap.talmefen.models;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UserDeviceHelper;

public class UserMetadata {

    private static String advertisingIdentifier;
    public static String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }
    public static void setAdvertisingIdentifier(String advertisingIdentifier) {
        UserMetadata.advertisingIdentifier = advertisingIdentifier;
    }

    private static boolean isLimitAdTrackingEnabled;
    public static void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) {
        isLimitAdTrackingEnabled = limitAdTrackingEnabled;
    }
    public static boolean isLimitAdTrackingEnabled() {
        return isLimitAdTrackingEnabled;
    }

    public static void initialize(final Context context) {
        // The null check sees only stored results, so calling initialize again before the first
        // thread finishes starts a second fetch.
        if (advertisingIdentifier == null && UserDeviceHelper.isGooglePlayServiceAvailable()) {
            // getAdvertisingIdInfo blocks on Play Services and refuses to run on the main thread,
            // hence the worker thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        UserMetadata.setAdvertisingIdentifier(adInfo.getId());
                        UserMetadata.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        StandardTracker.logException(e);
                    }
                }
            }.start();
        }
    }

    public static String getInstanceID() {
        // Nothing is cached here; every call asks InstanceID using the application context.
        return InstanceID.getInstance(MainApplication.getContext()).getId();
    }
}
