/*
 * Stand-in for Google Play services' maps UiSettings: the stand-in map draws no controls, so the
 * settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
