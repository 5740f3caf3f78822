/*
 * Stand-in for Google Play services' Marker: draws nothing; keeps the options it was added with
 * (moved by setPosition) and whether its info window was shown, and remove() takes it off its
 * map's marker list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mMapMarkers;
    private final MarkerOptions mOptions;
    private boolean mInfoWindowShown;

    /**
     * Called by the GoogleMap stand-in, which passes its own marker list.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mOptions = options;
    }

    public void setPosition(LatLng position) {
        mOptions.position(position);
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
