package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Services' LocationServices: the fused last location is the newest of
 * the platform LocationManager's last known locations.
 */
public final class LocationServices {
    /** Location needs no Google account to connect. */
    public static final Api API = new Api("LocationServices.API", false);
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /**
     * Stand-in for FusedLocationProviderApi.
     */
    public static final class FusedLocationProviderApi {
        /**
         * The newest last known location over the enabled providers, or null when none is known
         * or location permission is missing.
         */
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet");
            }
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                Log.w("LocationServices", "no location permission", e);
            }
            return newest;
        }
    }
}
