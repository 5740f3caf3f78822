/*
 * Stand-in for Google Play services' Marker: draws nothing; keeps its position, title, snippet,
 * icon and whether its info window was shown, and remove() takes it off its map's marker list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    /**
     * Called by the GoogleMap stand-in, which passes its own marker list.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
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
