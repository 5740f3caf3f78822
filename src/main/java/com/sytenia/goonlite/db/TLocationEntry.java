/*
 * Defines the location_entry table: its creation SQL, an index, the column names as enum constants
 * and the projection used by DbHelper's row queries.
 */
package com.sytenia.goonlite.db;

public class TLocationEntry {
    public static final String TABLE_NAME = "location_entry";

    public static final String INDEX_NAME = "location_entry_ind";

    /**
     * Enum constants print as their names, so each Column value is the SQL column name. sin_lat,
     * cos_lat, sin_lng and cos_lng hold values precomputed by DbHelper.save for the radius query.
     */
    public static String createStatement() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                Column.id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                Column.type_id + " INTEGER, " +
                Column.lat + " REAL, " +
                Column.sin_lat + " REAL, " +
                Column.cos_lat + " REAL, " +
                Column.lng + " REAL, " +
                Column.sin_lng + " REAL, " +
                Column.cos_lng + " REAL, " +
                Column.time + " INTEGER, " +
                Column.shown_day_time + " INTEGER, " +
                Column.day_time + " INTEGER, " +
                Column.tag + " TEXT, " +
                Column.bearing + " REAL, " +
                Column.bearingArea + " INTEGER, " +
                Column.speed + " REAL );";
    }

    /**
     * Indexes lat then lng, which suits lookups on exact coordinates.
     */
    public static String createIndexStatement() {
        return "CREATE INDEX " + INDEX_NAME + " on " + TABLE_NAME +
        " (" + Column.lat.name() + ", " + Column.lng.name() + ");";
    }

    public enum Column {
        id, type_id, lat, sin_lat, cos_lat, lng, sin_lng, cos_lng,time, day_time, shown_day_time, tag, bearing, bearingArea, speed;
    }

    /**
     * Lists every Column in the same order as the CREATE statement, including bearingArea, which
     * buildFromCursor does not read.
     */
    public static String[] columns() {
        return new String[]{
                Column.id.name(),
                Column.type_id.name(),
                Column.lat.name(),
                Column.sin_lat.name(),
                Column.cos_lat.name(),
                Column.lng.name(),
                Column.sin_lng.name(),
                Column.cos_lng.name(),
                Column.time.name(),
                Column.shown_day_time.name(),
                Column.day_time.name(),
                Column.tag.name(),
                Column.bearing.name(),
                Column.bearingArea.name(),
                Column.speed.name()};
    }
}
