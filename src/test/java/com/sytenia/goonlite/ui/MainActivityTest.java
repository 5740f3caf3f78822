/*
 * Drives MainActivity under Robolectric through AppHost, which provides launch, simulated
 * positions, lifecycle control and looper idling. The tests check what the screen shows, what
 * reaches the database, and which dialogs, toasts, notifications and alarms appear. They also
 * check which activities the menu starts. Helpers read saved entries through a separate DbHelper,
 * read a view's text, and report the title of the latest alert dialog only while it is showing.
 * Several tests set shared preferences or system-service shadows before launch, so that those
 * values are in place while the activity starts.
 */
package com.sytenia.goonlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sytenia.goonlite.AppHost;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.service.ProcessorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppHost mHost;

    @Before
    public void setUp() {
        mHost = new AppHost();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private MainActivity launch() throws Exception {
        return (MainActivity) mHost.launch();
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<LocationEntry> saved() {
        // Opens its own helper for each read and closes it before returning, so the list is the
        // database state at the moment of the call.
        DbHelper db = new DbHelper(mHost.app);
        List<LocationEntry> all = db.findAll();
        db.close();
        return all;
    }

    private String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever created and when the latest one is no longer
        // showing, so a test can assert that nothing is on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void startShowsTheScreenBindsTrackingAndSchedulesChecks() throws Exception {
        MainActivity main = launch();

        assertEquals(main.getString(R.string.app_name_light), main.getTitle().toString());
        assertEquals(main.getString(R.string.blue_btn_label), text(main, R.id.button_blue));
        assertEquals(main.getString(R.string.red_btn_label), text(main, R.id.button_rose));
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one GPS listener means that location updates were requested once during launch.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // FLAG_ONGOING_EVENT marks the single notification as ongoing rather than an ordinary
        // dismissable one.
        assertTrue((notifications.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The repeating alarm fires every 1000 ms, and the PendingIntent's saved intent names
        // ProcessorService as its target.
        assertEquals(1000, alarm.getIntervalMs());
        assertEquals(ProcessorService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void fixShowsOnLocationLinesAndMovesTheUserMarker() throws Exception {
        MainActivity main = launch();
        // Back on the screen while bound, the spinner shows until the next fix.
        mHost.controller(main).pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_spinner).getVisibility());

        // Only latitude and longitude are passed here; the accuracy checked on the second line is
        // whatever the host attaches to the position.
        mHost.fix(52.229676, 21.012229);

        // startsWith is used because the first line continues past the coordinates, which are
        // printed with the same six decimals they were given with.
        assertTrue(text(main, R.id.text_view_location).startsWith("(52.229676,21.012229)"));
        assertTrue(text(main, R.id.text_view_location_2).contains("acc: 5.00 m"));
        assertEquals(View.GONE, main.findViewById(R.id.progress_spinner).getVisibility());
        // The map fragment is added under the tag "MAP", and at this point the user's position is
        // its only marker.
        Fragment map = main.getSupportFragmentManager().findFragmentByTag("MAP");
        GoogleMap googleMap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals(new LatLng(52.229676, 21.012229), googleMap.getMarkers().get(0).getPosition());
    }

    @Test
    public void blueWithAFixSavesABlueEntryAtThatPlaceAndTimeOfDay() throws Exception {
        MainActivity main = launch();
        mHost.fix(52.229676, 21.012229);

        main.findViewById(R.id.button_blue).performClick();

        List<LocationEntry> all = saved();
        assertEquals(1, all.size());
        LocationEntry entry = all.get(0);
        assertEquals(LocationEntryType.BLUE.id(), entry.type);
        assertEquals(52.229676, entry.lat, 0);
        assertEquals(21.012229, entry.lng, 0);
        // The time must be within 60 s of now, and dayTime must be that time's seconds since local
        // midnight; for example, 13:05:10 gives 13*3600 + 5*60 + 10 = 47110.
        assertTrue(Math.abs(new Date().getTime() - entry.time) < 60000);
        assertEquals(Instant.ofEpochMilli(entry.time).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay(),
                entry.dayTime);
        assertEquals(main.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());
        TextView toastText = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
        // The toast's text is the first child of its LinearLayout, and getTextSize reports it in
        // pixels.
        assertEquals(25, toastText.getTextSize(), 0.01);
    }

    @Test
    public void tagWithoutAFixSavesNothing() throws Exception {
        MainActivity main = launch();

        // No position has been reported yet, so the RED button cannot save.
        main.findViewById(R.id.button_rose).performClick();

        assertEquals(main.getString(R.string.loading_location), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().size());
    }

    @Test
    public void tagDialogOkSavesTheTypedTagAndCancelSavesNothing() throws Exception {
        // With this preference on before launch, a button opens the "TAG" dialog fragment instead
        // of saving straight away.
        PreferenceManager.getDefaultSharedPreferences(mHost.app).edit()
                .putBoolean("SHOW_LOCATION_TAG_SAVE_DIALOG", true).commit();
        MainActivity main = launch();
        mHost.fix(52.229676, 21.012229);

        main.findViewById(R.id.button_rose).performClick();
        AlertDialog dialog = tagDialog(main);
        ((EditText) dialog.findViewById(R.id.edit_text_tag)).setText("Office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the dialog fragment is removed, and the entry keeps both the typed tag and the
        // RED type of the button that opened it.
        mHost.idle();

        List<LocationEntry> all = saved();
        assertEquals(1, all.size());
        assertEquals("Office", all.get(0).tag);
        assertEquals(LocationEntryType.RED.id(), all.get(0).type);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG"));

        // A second round with BLUE and Cancel must leave the count at 1 and the fragment removed.
        main.findViewById(R.id.button_blue).performClick();
        tagDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mHost.idle();

        assertEquals(1, saved().size());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void rotationKeepsTheTagDialogAndTheScheduler() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mHost.app).edit()
                .putBoolean("SHOW_LOCATION_TAG_SAVE_DIALOG", true).commit();
        MainActivity main = launch();
        mHost.fix(52.229676, 21.012229);
        main.findViewById(R.id.button_blue).performClick();
        mHost.idle();

        // recreate stands for a rotation; the fragment manager restores the "TAG" dialog, and its
        // OK still saves using the position reported before recreation.
        main = (MainActivity) mHost.controller(main).recreate().get();
        AlertDialog dialog = tagDialog(main);
        ((EditText) dialog.findViewById(R.id.edit_text_tag)).setText("Home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();

        assertEquals("Home", saved().get(0).tag);
        // A null result means no stopService call was recorded during recreation.
        assertNull(shadowOf(mHost.app).getNextStoppedService());
    }

    private AlertDialog tagDialog(MainActivity main) {
        // Idles first because the dialog fragment is added by a fragment transaction that runs on
        // the looper.
        mHost.idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void providersOffShowTheNoLocationDialog() throws Exception {
        // GPS is disabled before launch, so the no-location dialog appears during startup without
        // any waiting.
        shadowOf((LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainActivity main = launch();

        assertEquals(main.getString(R.string.no_location_title), latestDialogTitle());
    }

    @Test
    public void noFixWithinTheCheckerDelayShowsTheNoLocationDialog() throws Exception {
        MainActivity main = launch();
        // After 24 s of looper time there is no dialog, and one more second brings it, so the
        // checker fires after more than 24 s and no later than 25 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertNull(latestDialogTitle());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(main.getString(R.string.no_location_title), latestDialogTitle());
    }

    @Test
    public void aFixWithinTheCheckerDelayShowsNoDialog() throws Exception {
        launch();
        mHost.fix(52.229676, 21.012229);

        // A position reported before the delay runs out keeps the dialog away, even 30 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertNull(latestDialogTitle());
    }

    @Test
    public void mapWithoutNetworkShowsTheNoNetworkDialog() throws Exception {
        // A null active network means there is no connection, so the map fragment is not added and
        // the no-network dialog shows instead.
        shadowOf((ConnectivityManager) mHost.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        MainActivity main = launch();

        assertEquals(main.getString(R.string.no_network_connection_title), latestDialogTitle());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MAP"));
    }

    @Test
    public void menuItemsOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_about);
        TextActivity about = mHost.start(shadowOf(main).getNextStartedActivity());
        String aboutText = ((TextView) about.findViewById(R.id.text_view)).getText().toString();
        // The about text must contain the app name and the version string "1.0".
        assertTrue(aboutText.contains(main.getString(R.string.app_name_light)));
        assertTrue(aboutText.contains("1.0"));

        shadowOf(main).clickMenuItem(R.id.action_help);
        TextActivity help = mHost.start(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.help_text), ((TextView) help.findViewById(R.id.text_view)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_contact);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Contact uses ACTION_SENDTO with a mailto: URI built from the contact_email string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.contact_email), mail.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_buy_pro);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getString(R.string.goole_play_pro_version_link), store.getDataString());

        // Back only opens the exit dialog, and the activity starts finishing once the positive
        // button is pressed.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertTrue(!main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
        assertTrue(main.isFinishing());
    }
}
