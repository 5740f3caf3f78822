/*
 * Locations screen with two tabs in a ViewPager: a list and a map, each a fragment built from the
 * entries loaded from the database in onCreate. Both fragments report clicks back here: a list
 * click or a map info-window click goes to UIDelete, and a long list click focuses that entry on
 * the map. Deletion removes the entry from the database and the shared list, updates the action
 * bar subtitle, and posts EventLocationDelete so the map drops its marker. The options menu opens
 * the pro version link, settings, contact email, about and help screens.
 */
package com.sytenia.goonlite.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.event.EventFocusOnLocationEntry;
import com.sytenia.goonlite.event.EventLocationDelete;
import com.sytenia.goonlite.util.EasyTrackerUtils;
import com.sytenia.goonlite.util.FragmentPageAdapter;
import com.sytenia.goonlite.util.Utils;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocationsSlideActivity extends ActionBarActivity implements
        LocationsListFragment.OnFragmentInteractionListener,
        LocationsMapFragment.OnFragmentInteractionListener {
    /**
     * Shared list: the map fragment reads this field from the activity, so removals here show up
     * there.
     */
    List<LocationEntry> mData;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations_slide_view);

        if (Utils.hasHoneycomb()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mPager = (ViewPager) findViewById(R.id.pager);

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Data must load before setupTabs and setSubtitle, which both read mData.
        getData();
        setupTabs();
        setSubtitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTrackerUtils.startActivity(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locations_slide_light, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_buy_pro) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the store link in whatever app handles ACTION_VIEW for it.
            i.setData(Uri.parse(getString(R.string.goole_play_pro_version_link)));
            startActivity(i);
            return true;
        }else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_contact) {
            Utils.callEmailUsIntent(this);
            return true;
        } else if (id == R.id.action_about) {
            Intent i = new Intent(this, TextActivity.class);
            i.putExtra(TextActivity.ACTION, TextActivity.ACTION_ABOUT);
            startActivity(i);
            return true;
        } else if (id == R.id.action_help) {
            Intent i = new Intent(this, TextActivity.class);
            i.putExtra(TextActivity.ACTION, TextActivity.ACTION_HELP);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every entry once; the helper is closed right after the query.
     */
    private void getData() {
        DbHelper dbh = new DbHelper(this);
        mData = dbh.findAll();
        dbh.close();

    }

    /**
     * Shared path for deleting from either tab; it may confirm with the user first.
     */
    private void UIDelete(final LocationEntry entry) {
        Boolean showConfirmation = getResources().getBoolean(
                R.bool.list_show_confirmation);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The preference wins over the resource; the resource value is its fallback and covers a
        // null settings object.
        if (settings != null) {
            showConfirmation = settings.getBoolean("LIST_SHOW_CONFIRMATION",
                    getResources().getBoolean(R.bool.list_show_confirmation));
        }

        // With confirmation off, the entry is deleted straight away; "No" only closes the dialog.
        if (showConfirmation) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to delete item?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    delete(entry);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("No", null).show();
        } else {
            delete(entry);
        }
    }

    /**
     * Order matters: database, then the in-memory list, then the subtitle, then the event, so the
     * other views learn of the delete last.
     */
    private void delete(LocationEntry entry) {
        DbHelper dbh = new DbHelper(this);
        dbh.delete(entry);
        dbh.close();
        // Removes by equals, so the argument need not be the same object as the one in the list.
        mData.remove(entry);

        setSubtitle();
        // UI related stuff
        EventBus.getDefault().post(new EventLocationDelete(entry));
    }

    private void setSubtitle() {
        // Needs Honeycomb and a loaded list; instanceof is false for null, so nothing is set
        // before getData.
        if (Utils.hasHoneycomb() && mData instanceof List) {
            if (mData.size() > 1) {
                getSupportActionBar().setSubtitle(
                        Integer.toString(mData.size()).concat(" entries"));
            } else if (mData.size() == 1) {
                getSupportActionBar().setSubtitle(
                        Integer.toString(mData.size()).concat(" entry"));
            } else {
                getSupportActionBar().setSubtitle("No entries");
            }
        }
    }

    private void setupTabs() {
        // Titles and fragments pair by index: page 0 is the list, page 1 is the map.
        String[] titles = {"LOCATIONS", "MAP"};
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(LocationsListFragment.newInstance(mData));
        // Both fragments are given the same list object.
        fragments.add(LocationsMapFragment.newInstance(mData));
        FragmentPageAdapter adapter = new FragmentPageAdapter(
                getSupportFragmentManager(), titles, fragments);
        // Set the view pager adapter for the pager
        mPager.setAdapter(adapter);
        // Bind the tab indicator to the pager
        mIndicator.setViewPager(mPager);
    }

    @Override
    public void onListItemClick(LocationEntry data) {
        UIDelete(data);
    }

    @Override
    public boolean onListItemLongClick(LocationEntry data) {
        // Posts the focus event even if the map view does not exist yet, in which case the map
        // fragment ignores it.
        if (data != null) {
            EventBus.getDefault().post(new EventFocusOnLocationEntry(data));
        }
        // Page 1 is the map tab, so the pager always switches to the map, even when data is null.
        mPager.setCurrentItem(1);
        return true;
    }

    @Override
    public void onMapItemClick(LocationEntry data) {
        UIDelete(data);

    }

}
