/*
 * Stand-in for Google Play services' LocationRequest: keeps the interval at which the
 * FusedLocationProviderApi stand-in asks the platform's providers for fixes.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * The platform's providers take one interval, so this is not kept.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * The stand-in always asks both the GPS and the network provider, so this is not kept.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
