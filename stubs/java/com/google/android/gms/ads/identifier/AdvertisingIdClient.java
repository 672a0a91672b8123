package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play Services' AdvertisingIdClient: a random UUID made on first use and
 * kept in SharedPreferences for the install, with the limit-ad-tracking flag stored beside it
 * (false unless set there).
 */
public class AdvertisingIdClient {
    /** SharedPreferences file holding the id and the flag. */
    public static final String PREFS = "gms_advertising_id";
    public static final String KEY_ID = "id";
    public static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";

    private AdvertisingIdClient() {
    }

    /**
     * Reads (or makes) the install's advertising id and flag.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, prefs.getBoolean(KEY_LIMIT_AD_TRACKING, false));
        }
    }

    /**
     * Stand-in for AdvertisingIdClient.Info.
     */
    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTracking = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }
}
