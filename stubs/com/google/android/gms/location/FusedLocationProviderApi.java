/*
 * Stand-in for Google Play services' fused location provider: there is no Play services app to
 * fuse fixes, so it registers with the platform's LocationManager (GPS and network providers, at
 * the request's interval, on the main looper) and passes each fix on to the gms LocationListener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String TAG = FusedLocationProviderApi.class.getSimpleName();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * The platform listener registered for each gms listener.
     */
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    /**
     * A listener that is already registered is registered anew with this request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forwarder);
        LocationManager manager = getLocationManager(client);
        List<String> existing = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            // A provider the device lacks cannot be registered with; a disabled one can and
            // reports once it is enabled.
            if (existing.contains(provider)) {
                Log.i(TAG, "requestLocationUpdates: " + provider + " every " + request.getInterval() + " ms");
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mListeners.remove(listener);
        if (forwarder != null) {
            Log.i(TAG, "removeLocationUpdates");
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
