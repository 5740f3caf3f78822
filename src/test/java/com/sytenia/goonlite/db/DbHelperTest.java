/*
 * Tests DbHelper on the Robolectric application's database, with a new helper per test that is
 * closed afterwards. The cases cover save's upsert rule, which matches a row by latitude,
 * longitude and day time; a failing insert that throws and stores nothing; cursor closing across
 * the finders and delete; findInRadius's day-time window and distance limit; and delete on a
 * present and an absent id.
 */
package com.sytenia.goonlite.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private static final double LAT = 52.229676;
    private static final double LNG = 21.012229;

    private DbHelper mDb;

    @Before
    public void setUp() {
        mDb = new DbHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    /**
     * Fixed time of 1000 ms and zero bearing and speed, so only type, place and day time vary; the
     * returned entry carries the id save assigned.
     */
    private LocationEntry save(int type, double lat, double lng, int dayTime) throws Exception {
        return mDb.save(new LocationEntry(type, lat, lng, 1000L, dayTime, 0f, 0f));
    }

    @Test
    public void saveAtTheSameDayTimeAndPlaceUpdatesThatRow() throws Exception {
        int id = save(LocationEntryType.BLUE.id(), LAT, LNG, 3600).id;
        LocationEntry again = new LocationEntry(LocationEntryType.RED.id(), LAT, LNG, 2000L, 3600, 0f, 0f);
        again.tag = "Office";

        // Same latitude, longitude and day time as the first row, so save returns its id and
        // overwrites type, tag and time rather than adding a row.
        assertEquals(id, mDb.save(again).id);

        assertEquals(1, mDb.getCount());
        LocationEntry stored = mDb.findOne(id);
        assertEquals("Office", stored.tag);
        assertEquals(LocationEntryType.RED.id(), stored.type);
        assertEquals(2000L, stored.time);
    }

    @Test
    public void saveAtAnotherLatLngOrDayTimeInsertsANewRow() throws Exception {
        int id = save(LocationEntryType.BLUE.id(), LAT, LNG, 3600).id;

        int otherLat = save(LocationEntryType.BLUE.id(), LAT + 0.001, LNG, 3600).id;
        int otherLng = save(LocationEntryType.BLUE.id(), LAT, LNG + 0.001, 3600).id;
        // Each call changes exactly one matching field; 0.001 degrees or one second is already
        // enough for a new row.
        int otherDayTime = save(LocationEntryType.BLUE.id(), LAT, LNG, 3601).id;

        assertEquals(4, mDb.getCount());
        assertNotEquals(id, otherLat);
        assertNotEquals(otherLat, otherLng);
        assertNotEquals(otherLng, otherDayTime);
        assertNotEquals(id, otherDayTime);
    }

    @Test
    public void aFailedInsertThrowsAndStoresNothing() throws Exception {
        // A trigger aborting every insert makes SQLite fail the write, showing how save reports
        // it: an exception caused by the SQLiteConstraintException that RAISE(ABORT) yields.
        mDb.getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON location_entry "
                + "BEGIN SELECT RAISE(ABORT, 'refused'); END");
        try {
            save(LocationEntryType.BLUE.id(), LAT, LNG, 3600);
            fail();
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }
        assertEquals(0, mDb.getCount());
    }

    @Test
    public void eachFinderClosesItsCursor() throws Exception {
        final List<Cursor> cursors = new ArrayList<>();
        // Records every cursor DbHelper registers through addCursor, so each can be checked as
        // closed afterwards.
        mDb = new DbHelper(RuntimeEnvironment.getApplication()) {
            @Override
            protected void addCursor(Cursor c) {
                cursors.add(c);
            }
        };
        LocationEntry entry = save(LocationEntryType.BLUE.id(), LAT, LNG, 3600);
        mDb.findOne(entry.id);
        mDb.findAll();
        mDb.findInRadius(new LatLng(LAT, LNG), 3600, 0, 0.5, 0f, 0f, false);
        mDb.delete(entry);

        // The calls above register five cursors in all; a different count means a call now opens
        // more or fewer.
        assertEquals(5, cursors.size());
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void findInRadiusMatchesDayTimePlusOffWithinTheDistance() throws Exception {
        // 0.0009 degrees of latitude is about 100 m, 0.009 about 1 km.
        int near = save(LocationEntryType.BLUE.id(), LAT + 0.0009, LNG, 3605).id;
        save(LocationEntryType.BLUE.id(), LAT + 0.009, LNG, 3605);
        save(LocationEntryType.BLUE.id(), LAT, LNG, 3606);

        // Day time 3600 with offset 5 admits 3605 but not 3606, and radius 0.5 keeps the row about
        // 100 m away while dropping the one about 1 km away.
        List<LocationEntry> found = mDb.findInRadius(new LatLng(LAT, LNG), 3600, 5, 0.5, 0f, 0f, false);

        assertEquals(1, found.size());
        assertEquals(near, found.get(0).id);
    }

    @Test
    public void deleteRemovesTheRowAndIgnoresAMissingId() throws Exception {
        LocationEntry gone = save(LocationEntryType.BLUE.id(), LAT, LNG, 3600);
        int kept = save(LocationEntryType.RED.id(), LAT, LNG, 7200).id;

        mDb.delete(gone);

        assertNull(mDb.findOne(gone.id));
        assertEquals(1, mDb.getCount());

        LocationEntry missing = new LocationEntry(LocationEntryType.BLUE.id(), LAT, LNG, 1000L, 3600, 0f, 0f);
        // An id above every saved one, so no row has it; delete must not fail or touch the kept
        // row.
        missing.id = kept + 100;
        mDb.delete(missing);

        assertEquals(1, mDb.getCount());
        assertEquals(kept, mDb.findOne(kept).id);
    }
}
