/*
 * Holds one stored location as public fields, serializable both by Java serialization and by Gson
 * under the key named in each annotation. DbHelper builds instances from rows and writes their
 * fields back in save.
 */
package com.sytenia.goonlite.db;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.sytenia.goonlite.util.Utils;

import java.io.Serializable;

public class LocationEntry implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("id") public int id;
    @SerializedName("lat") public double lat;
    @SerializedName("lng") public double lng;
    @SerializedName("type") public int type;
    @SerializedName("time") public long time;
    @SerializedName("dayTime") public int dayTime;
    @SerializedName("shownDayTime") public int shownDayTime;
    @SerializedName("tag") public String tag;
    @SerializedName("bearing") public float bearing;
    @SerializedName("bearingArea") public float bearingArea;
    @SerializedName("speed") public float speed;

    /**
     * bearingArea is always derived from bearing through Utils.getBearingArea and never passed in,
     * so a row's stored bearingArea is recomputed when the row is read.
     */
    public LocationEntry(int id, int type,
                         double lat, double lng,
                         long time,
                         int dayTime,
                         int shownDayTime,
                         String tag,
                         float bearing,
                         float speed) {
        this.id = id;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.dayTime = dayTime;
        this.shownDayTime = shownDayTime;
        this.tag = tag;
        this.bearing = bearing;
        this.bearingArea = Utils.getBearingArea(bearing);
        this.speed = speed;
    }

    /**
     * For new entries: the id of 0 is replaced by DbHelper.save, shownDayTime starts at 0 and tag
     * is empty.
     */
    public LocationEntry(int type, double lat, double lng, long time, int dayTime, float bearing, float speed) {
        this(0, type, lat, lng, time, dayTime, 0, "", bearing, speed);
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    /**
     * Rounds each coordinate to three decimals using the default locale, so lat 12.34567 gives
     * 12.346.
     */
    public String getLatLngAsString() {
        String latStr = String.format("%.3f", lat);
        String lngStr = String.format("%.3f", lng);
        return "Lat: ".concat(latStr).concat(", Lng: ").concat(lngStr);
    }

    @Override
    public String toString() {
        return "LocationEntry{" +
                "id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }

}
