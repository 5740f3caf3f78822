/*
 * Stand-in for Google Play services' BitmapDescriptorFactory: makes BitmapDescriptor stand-ins
 * that hold the hue or resource id, since no icon is drawn.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(0f, resourceId);
    }
}
