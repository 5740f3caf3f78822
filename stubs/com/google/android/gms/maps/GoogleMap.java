/*
 * Stand-in for Google Play services' GoogleMap: draws no map, keeps markers, camera and listeners
 * so what the app puts on the map can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mCameraZoom;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The stand-in shows no location dot, so this changes nothing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mTarget != null) {
            mCameraTarget = update.mTarget;
        }
        if (update.mZoom != null) {
            mCameraZoom = update.mZoom;
        }
    }

    /**
     * Moves the camera at once, as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /**
     * The markers on the map, in the order they were added; removed ones are gone.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * Null until a camera update gives a target.
     */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    /**
     * 0 until a camera update gives a zoom.
     */
    public float getCameraZoom() {
        return mCameraZoom;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return mOnInfoWindowClickListener;
    }

    public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return mOnMyLocationButtonClickListener;
    }
}
