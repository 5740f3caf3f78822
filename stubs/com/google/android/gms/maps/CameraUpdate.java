/*
 * Stand-in for Google Play services' CameraUpdate: a new camera target, a new zoom, or both,
 * which the GoogleMap stand-in applies to its camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    /**
     * Null keeps the map's target.
     */
    final LatLng mTarget;
    /**
     * Null keeps the map's zoom.
     */
    final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
