package com.sytenia.goonlite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the latest location fix in a preferences file of its own, readable from every process.
 */
public class PrefsUtils {

    private static final String TAG = PrefsUtils.class.getSimpleName();

    private static final String KEY_LATITUDE = "LOCATION_LATITUDE";
    private static final String KEY_LONGITUDE = "LOCATION_LONGITUDE";
    private static final String KEY_BEARING = "LOCATION_BEARING";
    private static final String KEY_SPEED = "LOCATION_SPEED";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_location", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Coordinates are kept as the bits of their doubles, so they read back unrounded.
     */
    public static void setLocation(Location location, Context context) {
        getPrefs(context).edit()
                .putLong(KEY_LATITUDE, Double.doubleToLongBits(location.getLatitude()))
                .putLong(KEY_LONGITUDE, Double.doubleToLongBits(location.getLongitude()))
                .putFloat(KEY_BEARING, location.getBearing())
                .putFloat(KEY_SPEED, location.getSpeed())
                .apply();
    }

    /**
     * The kept fix, or null while none is kept.
     */
    public static LatLng getLocation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(KEY_LATITUDE)) {
            return null;
        }
        return new LatLng(Double.longBitsToDouble(prefs.getLong(KEY_LATITUDE, 0)),
                Double.longBitsToDouble(prefs.getLong(KEY_LONGITUDE, 0)));
    }

    /**
     * The kept fix's bearing, 0 while none is kept.
     */
    public static float getBearing(Context context) {
        return getPrefs(context).getFloat(KEY_BEARING, 0f);
    }

    /**
     * The kept fix's speed in m/s, 0 while none is kept.
     */
    public static float getSpeed(Context context) {
        return getPrefs(context).getFloat(KEY_SPEED, 0f);
    }
}
