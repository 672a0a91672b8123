package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GoogleApiAvailability. The stand-ins beside it are always
 * present, so Play Services counts as available.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Returns ConnectionResult.SUCCESS: the stand-ins need nothing installed on the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
