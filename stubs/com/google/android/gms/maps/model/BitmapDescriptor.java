/*
 * Stand-in for Google Play services' BitmapDescriptor: holds the marker hue or the drawable
 * resource id that the icon was made from, as BitmapDescriptorFactory gave them.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final float mHue;
    private final int mResourceId;

    BitmapDescriptor(float hue, int resourceId) {
        mHue = hue;
        mResourceId = resourceId;
    }

    /**
     * The default marker's hue in degrees; 0 for an icon made from a resource.
     */
    public float getHue() {
        return mHue;
    }

    /**
     * The icon's drawable resource id; 0 for a default marker.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
