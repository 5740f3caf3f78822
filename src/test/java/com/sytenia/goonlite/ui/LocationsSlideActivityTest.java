/*
 * Checks the locations screen that MainActivity opens from its menu: a pager whose page 0 lists
 * saved entries and whose page 1 shows them as map markers. setUp saves two entries before
 * launching, so each test starts from two rows, two markers and a plural subtitle. The tests
 * delete an entry by a confirmed list click or by an unconfirmed info-window click. They then
 * expect the list, the map, the subtitle and the database to agree. One test repeats the delete
 * after the activity is recreated, and another follows a long click to the map tab.
 */
package com.sytenia.goonlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sytenia.goonlite.AppHost;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationsSlideActivityTest {

    private AppHost mHost;
    private LocationsSlideActivity mActivity;
    private ListView mList;
    private GoogleMap mMap;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost();
        // The entries are written before launch so the screen can read them while it starts. BLUE
        // is saved first, and the first test expects marker 0 to carry its title.
        DbHelper db = new DbHelper(mHost.app);
        db.save(new LocationEntry(LocationEntryType.BLUE.id(), 52.2, 21.0, 0, 3600, 0, 0));
        db.save(new LocationEntry(LocationEntryType.RED.id(), 50.06, 19.94, 0, 7200, 0, 0));
        db.close();

        MainActivity main = (MainActivity) mHost.launch();
        // The screen is opened through the menu so the test starts the very intent MainActivity
        // built; mHost.start then creates the activity from it.
        shadowOf(main).clickMenuItem(R.id.action_locations);
        mActivity = mHost.start(shadowOf(main).getNextStartedActivity());
        // Pages are fetched by tag instead of kept as objects, because recreation replaces them
        // and the recreation test has to look them up again.
        mList = ((LocationsListFragment) page(0)).getListView();
        SupportMapFragment map = (SupportMapFragment) page(1).getChildFragmentManager().findFragmentById(R.id.map);
        mMap = map.getMap();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private android.support.v4.app.Fragment page(int position) {
        // Builds a tag of the form "android:switcher:<pager id>:<position>" (position 0 is the
        // list, 1 is the map); it returns null if no page was added under that tag.
        return mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void showsTheSavedEntriesInTheListAndOnTheMap() {
        // Two entries give the plural subtitle; the delete tests expect the singular "1 entry"
        // after one is removed.
        assertEquals("2 entries", mActivity.getSupportActionBar().getSubtitle());
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals(2, mMap.getMarkers().size());
        assertEquals("BLUE", mMap.getMarkers().get(0).getTitle());
    }

    @Test
    public void confirmedClickDeletesTheEntryEverywhere() {
        LocationEntry first = (LocationEntry) mList.getAdapter().getItem(0);
        // The click only opens the confirmation dialog; nothing is deleted until the positive
        // button is pressed.
        shadowOf(mList).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper tasks so the effects of the delete are in place before the
        // checks.
        mHost.idle();

        DbHelper db = new DbHelper(mHost.app);
        assertEquals(null, db.findOne(first.id));
        db.close();
        assertEquals(1, mList.getAdapter().getCount());
        // getChildCount counts the rows actually laid out, not just the items the adapter reports.
        assertEquals(1, mList.getChildCount());
        assertEquals(1, mMap.getMarkers().size());
        assertEquals("1 entry", mActivity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void unconfirmedInfoWindowClickDeletesTheEntry() {
        // commit() writes synchronously, so the setting is already off when the click below reads
        // it, and no dialog is expected.
        PreferenceManager.getDefaultSharedPreferences(mHost.app).edit()
                .putBoolean("LIST_SHOW_CONFIRMATION", false).commit();

        // Calls the map's registered listener directly with marker 0, the BLUE entry.
        mMap.getOnInfoWindowClickListener().onInfoWindowClick(mMap.getMarkers().get(0));
        mHost.idle();

        assertEquals(1, mList.getAdapter().getCount());
        assertEquals(1, mMap.getMarkers().size());
        assertEquals("1 entry", mActivity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void afterRecreationTheTabsShowAndDeleteTheEntries() {
        // recreate rebuilds the activity, which leaves the list, the map and the pages held in the
        // fields stale; they are fetched again below.
        mActivity = (LocationsSlideActivity) mHost.controller(mActivity).recreate().get();
        mHost.idle();
        mList = ((LocationsListFragment) page(0)).getListView();
        mMap = ((SupportMapFragment) page(1).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals(2, mMap.getMarkers().size());

        // Reuses the delete test on the rebuilt screen, which works through the mList and mMap
        // fields that were just reassigned.
        confirmedClickDeletesTheEntryEverywhere();
    }

    @Test
    public void longClickShowsTheEntryOnTheMapTab() {
        LocationEntry second = (LocationEntry) mList.getAdapter().getItem(1);

        // The listener is invoked directly with position 1 and id 1, and it must return true to
        // show that it consumed the long click.
        assertTrue(mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getChildAt(1), 1, 1));
        mHost.idle();

        // Page 1 is the map, so the long click switched tabs, centred the camera on the second
        // entry and opened marker 1's info window.
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(second.getLatLng(), mMap.getCameraTarget());
        assertTrue(mMap.getMarkers().get(1).isInfoWindowShown());
    }
}
