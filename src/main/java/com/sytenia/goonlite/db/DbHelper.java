/*
 * Stores location entries in a single SQLite table and answers lookups by id, by exact day time
 * and coordinates, and by great-circle distance. Each query reaches the database through
 * getReadableDatabase, which opens it and runs onOpen, creating the cursor registry before
 * addCursor records the new cursor. The query methods then read rows with buildFromCursor and
 * close their cursor themselves. Writes go through save, which upserts on day time plus
 * coordinates inside a transaction, and through updateShownDayTime and delete. close() shuts the
 * database and closes any registered cursor that is still open.
 */
package com.sytenia.goonlite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.sytenia.goonlite.util.DbLogUtils;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    public static final String TAG = DbHelper.class.getSimpleName();
    public static final int VERSION = 1;
    public static final String NAME = "database.db";

    /**
     * Cursors handed out by the query methods, keyed 1, 2, 3 and so on in the order added, so
     * close() can walk them by key; recreated empty on each onOpen.
     */
    private SparseArray<Cursor> mCursors;
    /**
     * Set by onOpen and cleared by close(); read through isOpen().
     */
    private Boolean mIsOpen = false;

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (!db.isOpen()) {
            super.onOpen(db);
            DbLogUtils.d(TAG, "onOpen: opening");
        }
        mIsOpen = true;
        DbLogUtils.d(TAG, "onOpen: isOpen = true");

        // Foreign key enforcement is a per-connection SQLite setting, so it is turned on at every
        // open, and only when the connection can write.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        // Replaces any earlier registry, so cursors registered before a reopen are no longer
        // tracked here.
        mCursors = new SparseArray<Cursor>();
    }

    @Override
    public synchronized void close() {
        super.close();
        DbLogUtils.d(TAG, "close");
        mIsOpen = false;

        // Walks keys 1 up to the size taken before the loop, matching addCursor's size + 1
        // numbering; cursors already closed by their query method are skipped and stay in the
        // array.
        if (mCursors != null) {
            int closedCursorsNum = 0;
            int size = mCursors.size();
            int cursorID = 1;
            while (cursorID <= size) {
                Cursor c = mCursors.get(cursorID);
                if (c != null && !c.isClosed()) {
                    c.close();
                    mCursors.remove(cursorID);
                    closedCursorsNum++;
                }
                cursorID++;
            }
            DbLogUtils.d(TAG, "Closed cursors: " + closedCursorsNum);
        }
    }

    public Boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TLocationEntry.createStatement());
        db.execSQL(TLocationEntry.createIndexStatement());
        LogUtils.wtf(TAG, TLocationEntry.createStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns false only when context is null, since instanceof is false for null; otherwise the
     * database file is deleted and true is returned whatever deleteDatabase reports.
     */
    public boolean dropDatabase(Context context) {
        if (!(context instanceof Context)) {
            return false;
        }

        context.deleteDatabase(NAME);
        return true;
    }

    public int getCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Counts non-null ids, and id is the NOT NULL primary key, so this is the row count; an
        // aggregate query always yields one row, so moveToNext finds it even on an empty table,
        // giving 0.
        Cursor cursor = db.query(TLocationEntry.TABLE_NAME, new String[]{"count(" + TLocationEntry.Column.id + ")"}, null, null, null, null, null);
        cursor.moveToNext();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Needs onOpen to have run first; every caller gets its cursor from getReadableDatabase, which
     * opens the database and so sets mCursors. A cursor already held is not added twice. Example:
     * with two cursors held, the next is stored under key 3.
     */
    protected synchronized void addCursor(Cursor c) {
        if (c != null) {
            if (mCursors.indexOfValue(c) == -1) {
                mCursors.put(mCursors.size() + 1, c);
                DbLogUtils.d(TAG, "addCursor, size =" + mCursors.size());
            }
        }
    }

    /**
     * Reads the current row by column name, so the cursor must have been queried with these
     * columns. bearingArea is not read; the LocationEntry constructor derives it again from
     * bearing.
     */
    public LocationEntry buildFromCursor(Cursor c) {

        int id = c.getInt(c.getColumnIndex(TLocationEntry.Column.id.name()));
        int type = c.getInt(c.getColumnIndex(TLocationEntry.Column.type_id.name()));
        double lat = c.getDouble(c.getColumnIndex(TLocationEntry.Column.lat.name()));
        double lng = c.getDouble(c.getColumnIndex(TLocationEntry.Column.lng.name()));
        long time = c.getLong(c.getColumnIndex(TLocationEntry.Column.time.name()));
        int dayTime = c.getInt(c.getColumnIndex(TLocationEntry.Column.day_time.name()));
        int shownDayTime = c.getInt(c.getColumnIndex(TLocationEntry.Column.shown_day_time.name()));
        String tag = c.getString(c.getColumnIndex(TLocationEntry.Column.tag.name()));
        float bearing = c.getFloat(c.getColumnIndex(TLocationEntry.Column.bearing.name()));
        float speed = c.getFloat(c.getColumnIndex(TLocationEntry.Column.speed.name()));
        return new LocationEntry(id, type, lat, lng, time, dayTime, shownDayTime, tag, bearing, speed);
    }

    /**
     * Returns null when no row has this id. The cursor is closed once the row is read.
     */
    public LocationEntry findOne(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(TLocationEntry.TABLE_NAME, TLocationEntry.columns(),
                        TLocationEntry.Column.id + " = ?",
                        new String[]{String.valueOf(id)}, null, null, null, null);
        addCursor(cursor);

        LocationEntry entry = null;

        if (cursor instanceof Cursor && cursor.moveToFirst()) {
            entry = buildFromCursor(cursor);
        }
        cursor.close();

        return entry;

    }

    /**
     * Matches rows whose day_time equals dayTime and whose lat and lng both equal the given
     * doubles exactly, so a coordinate differing in any digit finds nothing. The values are
     * written into the SQL text through String.valueOf rather than bound as arguments.
     */
    public LocationEntry findOneByDayTimeOrLatLng(int dayTime, double lat, double lng) {
        SQLiteDatabase db = this.getReadableDatabase();

        String whereString = "";
        whereString += TLocationEntry.Column.day_time.name() + "=" + String.valueOf(dayTime) ;
        whereString += " AND (" + TLocationEntry.Column.lat.name() + " = " + String.valueOf(lat);
        whereString += " AND " + TLocationEntry.Column.lng.name() + " = " + String.valueOf(lng) + ")";

        Cursor cursor =
                db.query(TLocationEntry.TABLE_NAME, TLocationEntry.columns(),
                        whereString,
                        null, null, null, null);
        addCursor(cursor);

        LocationEntry entry = null;

        // Only the first matching row is returned; with no ORDER BY the choice among several
        // matches is unspecified.
        if (cursor instanceof Cursor && cursor.moveToFirst()) {
            entry = buildFromCursor(cursor);
        }
        cursor.close();

        return entry;

    }

    private String intStr(int val) {
        return Integer.toString(val);
    }
    private String dblStr(double val) {
        return Double.toString(val);
    }

    /**
     * Returns the entries whose day_time equals time + off exactly and whose great-circle distance
     * from point is under allowed_distance km, ordered by day_time. The distance test uses the
     * spherical law of cosines on the sin and cos columns stored by save: cos(angle) = sin lat1
     * sin lat2 + cos lat1 cos lat2 (cos lng1 cos lng2 + sin lng1 sin lng2), and a larger cosine
     * means a smaller angle.
     */
    public List<LocationEntry> findInRadius(LatLng point, int time, int off, Double allowed_distance, float bearing, float speed, boolean smartRadiusOn) {

            // Degrees to radians, the same conversion save() applies before storing a row's
            // values.
            double cos_lat = Math.cos(point.latitude * Math.PI / 180);
            double sin_lat = Math.sin(point.latitude * Math.PI / 180);
            double cos_lng = Math.cos(point.longitude * Math.PI / 180);
            double sin_lng = Math.sin(point.longitude * Math.PI / 180);

            SQLiteDatabase db = this.getReadableDatabase();

        String day_time = TLocationEntry.Column.day_time.name();
        String sin_lat_column = TLocationEntry.Column.sin_lat.name();
        String cos_lat_column = TLocationEntry.Column.cos_lat.name();
        String cos_lng_column = TLocationEntry.Column.cos_lng.name();
        String sin_lng_column = TLocationEntry.Column.sin_lng.name();

        // Convert allowed distance (km, over the Earth radius) to cos
        double cos_allowed_distance = Math.cos(allowed_distance / 6371);

        // Example: allowed_distance 1.0 gives an angle of 1/6371, about 0.000157 rad, whose cosine
        // is about 0.9999999877, so a row passes only when its computed cosine is above that, that
        // is, within about 1 km. With time 100 and off 5, only day_time 105 matches.
        String whereString = "  (" + day_time + " = " + intStr(time + off) +")  AND ((" + dblStr(sin_lat) + " * " + sin_lat_column + " + " + dblStr(cos_lat) +  " * " + cos_lat_column + " * ( " + cos_lng_column + " * " + dblStr(cos_lng) + " + " + sin_lng_column + " * " + dblStr(sin_lng) + ")) > " + dblStr(cos_allowed_distance) + ")";
        String orderString = day_time + " ASC";

        Cursor cursor =
                db.query(TLocationEntry.TABLE_NAME, TLocationEntry.columns(),
                        whereString,
                        null, null, null, orderString);
        addCursor(cursor);

        List<LocationEntry> list = new ArrayList<>();

        while (cursor instanceof Cursor && cursor.moveToNext()) {
            LocationEntry entry = buildFromCursor(cursor);
            list.add(entry);
        }
        cursor.close();

        return list;

    }

    /**
     * Returns every row ordered by day_time ascending; an empty table gives an empty list.
     */
    public List<LocationEntry> findAll() {
        SQLiteDatabase db = this.getReadableDatabase();

        String orderString = TLocationEntry.Column.day_time.name() + " ASC";

        Cursor cursor =
                db.query(TLocationEntry.TABLE_NAME, TLocationEntry.columns(),
                        null,
                        null, null, null, orderString);
        addCursor(cursor);

        List<LocationEntry> list = new ArrayList<>();

        while (cursor instanceof Cursor && cursor.moveToNext()) {
            LocationEntry entry = buildFromCursor(cursor);
            list.add(entry);
        }
        cursor.close();

        return list;
    }

    /**
     * Upserts: an existing row with the same day_time, lat and lng is overwritten in place and its
     * id copied into entry; otherwise a new row is inserted and entry.id takes the new rowid. The
     * same entry object is returned.
     */
    public LocationEntry save(LocationEntry entry) throws Exception {

        // Precomputed so findInRadius can run its distance test in SQL from stored columns.
        double cos_lat = Math.cos(entry.lat * Math.PI / 180);
        double sin_lat = Math.sin(entry.lat * Math.PI / 180);
        double cos_lng = Math.cos(entry.lng * Math.PI / 180);
        double sin_lng = Math.sin(entry.lng * Math.PI / 180);

        // Every getWritableDatabase() call returns the same cached handle. So this transaction
        // covers the lookup and the write, and finally ends it, committed only if the write worked.
        getWritableDatabase().beginTransaction();
        ContentValues values = new ContentValues();
        values.put(TLocationEntry.Column.type_id.name(), entry.type);
        values.put(TLocationEntry.Column.lat.name(), entry.lat);
        values.put(TLocationEntry.Column.sin_lat.name(), sin_lat);
        values.put(TLocationEntry.Column.cos_lat.name(), cos_lat);
        values.put(TLocationEntry.Column.lng.name(), entry.lng);
        values.put(TLocationEntry.Column.sin_lng.name(), sin_lng);
        values.put(TLocationEntry.Column.cos_lng.name(), cos_lng);
        values.put(TLocationEntry.Column.time.name(), entry.time);
        values.put(TLocationEntry.Column.day_time.name(), entry.dayTime);
        values.put(TLocationEntry.Column.shown_day_time.name(), entry.shownDayTime);
        values.put(TLocationEntry.Column.tag.name(), entry.tag);
        values.put(TLocationEntry.Column.bearing.name(), entry.bearing);
        values.put(TLocationEntry.Column.bearingArea.name(), entry.bearingArea);
        values.put(TLocationEntry.Column.speed.name(), entry.speed);

        LocationEntry found = findOneByDayTimeOrLatLng(entry.dayTime, entry.lat, entry.lng);
        try {
            if (found != null) {
                getWritableDatabase().update(
                        TLocationEntry.TABLE_NAME,
                        values,
                        TLocationEntry.Column.id + " = ?",
                        new String[]{String.valueOf(found.id)});
                entry.id = found.id;
                DbLogUtils.d(TAG, "updated " + entry);
            } else {
                // insertOrThrow raises on failure instead of returning -1, so the catch path skips
                // setTransactionSuccessful and the insert is rolled back; the long rowid is
                // narrowed to int.
                entry.id = (int) getWritableDatabase().insertOrThrow(TLocationEntry.TABLE_NAME, null, values);
                DbLogUtils.d(TAG, "saved " + entry);
            }
            getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure is rethrown as a checked Exception with the same message and the
            // original as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            getWritableDatabase().endTransaction();
        }
        return entry;
    }

    /**
     * Sets the row's shown_day_time to the current day time in seconds plus 2, matched by
     * entry.id. The passed entry is returned with its shownDayTime field unchanged.
     */
    public LocationEntry updateShownDayTime(LocationEntry entry) {
        getWritableDatabase().beginTransaction();
        ContentValues values = new ContentValues();
        int shownDayTime = Utils.getDayTimeInSeconds();
        values.put(TLocationEntry.Column.shown_day_time.name(), shownDayTime + 2);
        getWritableDatabase().update(
                TLocationEntry.TABLE_NAME,
                values,
                TLocationEntry.Column.id + " = ?",
                new String[]{String.valueOf(entry.id)});
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        return entry;
    }
    /**
     * Checks by id that the row exists first and only logs when it does not; otherwise deletes it
     * inside its own transaction.
     */
    public void delete(LocationEntry entry) {
        LocationEntry found = findOne(entry.id);
        if (found == null) {
            DbLogUtils.d(TAG, "not found entry " + entry);
        } else {
            getWritableDatabase().beginTransaction();
            getWritableDatabase().delete(TLocationEntry.TABLE_NAME, TLocationEntry.Column.id.name() + "=" + entry.id, null);
            DbLogUtils.d(TAG, "deleted " + entry);
            getWritableDatabase().setTransactionSuccessful();
            getWritableDatabase().endTransaction();
        }
    }
}
