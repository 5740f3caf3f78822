/*
 * Stand-in for Google Play services' LocationServices: the API token that GoogleApiClient.Builder
 * takes, and the fused location API, which here hands on to the platform's LocationManager.
 */
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
