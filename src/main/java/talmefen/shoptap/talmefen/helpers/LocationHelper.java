/*
 * Turns a device location into a "locality, country" string. When Google Play services is
 * available, it also connects a GoogleApiClient for the fused location API and, once connected,
 * passes the string for the last known location to a listener. cleanUp disconnects the client and
 * drops both references.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.interfaces.LocationHelperListener;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private LocationHelperListener mLocationHelperListener;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Reverse-geocodes at most one address in the app locale, giving e.g. "Paris, France", or just
     * the country name when there is no locality. It returns "" when an IOException hides the
     * result, when no address comes back, or when a NullPointerException is caught.
     */
    public static String getLocation(Location location, Context context) {
        String locationString = "";
        try {
            Geocoder gcd = new Geocoder(context, Common.getApplicationLocale());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (null != addresses && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getLocality() != null) {
                    locationString = String.format("%s, %s", address.getLocality(), address.getCountryName());
                } else {
                    locationString = address.getCountryName();
                }
            }
        } catch (NullPointerException a) {
        }

        return locationString;
    }

    public LocationHelper(LocationHelperListener listener) {
        mLocationHelperListener = listener;

        // Without Play services no client is built, so the listener never gets a location.
        if (UserDeviceHelper.isGooglePlayServiceAvailable()) {
            mGoogleApiClient = new GoogleApiClient.Builder(MainApplication.getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Reads the last cached fix and does not request a new one. A null fix, or a listener
        // already removed by cleanUp, means nothing is reported.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (null != location && mLocationHelperListener != null) {
            String locationString = LocationHelper.getLocation(location, MainApplication.getContext());
            mLocationHelperListener.currentLocation(locationString);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    public void cleanUp(){
        // Disconnects a connected or connecting client. Nulling the listener stops any later location
        // report.
        if (null != mGoogleApiClient && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        mLocationHelperListener = null;
        mGoogleApiClient = null;
    }

}
