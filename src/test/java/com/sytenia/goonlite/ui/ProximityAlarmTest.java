/*
 * Exercises the alarm dialog that MainActivity shows under the tag "aa" when an
 * EventShowAlarmDialog is posted on the default EventBus. One test takes the full path from the
 * scheduled AlarmManager operation through ProcessorService to the dialog. The other tests post
 * the event directly through showAlarm. They check the countdown text, the ring's maximum and its
 * colour by entry type, survival across recreation, and that the sound plays only once SoundPool
 * reports it loaded. tearDown exits any dialog kept in mDialog before closing the host.
 */
package com.sytenia.goonlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sytenia.goonlite.AppHost;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.event.EventShowAlarmDialog;
import com.sytenia.goonlite.service.ProcessorService;
import com.sytenia.goonlite.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ProximityAlarmTest {

    private final AppHost mHost = new AppHost();
    /**
     * Tests that keep a dialog store it here so that tearDown can call exit on it.
     */
    private AlarmDialogFragment mDialog;

    @After
    public void tearDown() {
        if (mDialog != null) {
            mDialog.exit();
        }
        mHost.close();
    }

    @Test
    public void schedulerAlarmNearADueEntryMarksItShownAndCountsDown() throws Exception {
        MainActivity main = (MainActivity) mHost.launch();
        mHost.fix(52.229676, 21.012229);
        // Aligning to a whole second makes the due time exactly 10 s away, so the countdown starts
        // at 10.
        startOfASecond();
        // Due in TIME (10) seconds, about 110 m north, within RADIUS (500 m).
        int due = Utils.getDayTimeInSeconds(System.currentTimeMillis()) + 10;
        DbHelper db = new DbHelper(mHost.app);
        LocationEntry entry = db.save(new LocationEntry(LocationEntryType.RED.id(), 52.2307, 21.012229,
                System.currentTimeMillis(), due, 0, 0));

        // Sending the operation only records the service intent, so the service is built and
        // created from that intent by hand.
        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(mHost.app).getNextStartedService();
        assertEquals(ProcessorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ProcessorService.class, started).create();

        TextView countdown = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each time, until the
        // dialog exists and real time has moved its countdown to "9".
        for (int i = 0; i < 100 && (countdown == null || !"9".equals(countdown.getText().toString())); i++) {
            Thread.sleep(50);
            mHost.idle();
            mDialog = (AlarmDialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
            countdown = mDialog == null ? null : (TextView) mDialog.getView().findViewById(R.id.progress_text);
        }
        assertNotNull(mDialog);
        assertEquals("9", countdown.getText().toString());
        DonutProgress ring = (DonutProgress) mDialog.getView().findViewById(R.id.donut_progress);
        // A RED entry draws the ring in the red colour, and its maximum equals the 10 seconds
        // left.
        assertEquals(main.getResources().getColor(R.color.red), ring.getFinishedStrokeColor());
        assertEquals(10, ring.getMax());
        // Being shown is recorded on the stored entry as a non-zero shownDayTime.
        assertTrue(db.findOne(entry.id).shownDayTime != 0);
        db.close();
    }

    @Test
    public void anAlarmDueAfterTheLeadTimeCountsDownFromTheLeadTime() throws Exception {
        MainActivity main = (MainActivity) mHost.launch();
        startOfASecond();

        // The entry is due in 12 s, yet the maximum checked below is 10, so the countdown never
        // starts above the lead time.
        mDialog = showAlarm(main, 12);

        assertEquals(10, ((DonutProgress) mDialog.getView().findViewById(R.id.donut_progress)).getMax());
    }

    @Test
    public void aShownAlarmSurvivesRecreation() throws Exception {
        MainActivity main = (MainActivity) mHost.launch();
        showAlarm(main, 10);

        main = (MainActivity) mHost.controller(main).recreate().get();
        mHost.idle();

        mDialog = (AlarmDialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
        DonutProgress ring = (DonutProgress) mDialog.getView().findViewById(R.id.donut_progress);
        // After recreation the dialog is found again under "aa", still coloured for the BLUE entry
        // that showAlarm posts.
        assertEquals(main.getResources().getColor(R.color.blue), ring.getFinishedStrokeColor());
    }

    @Test
    public void theAlarmSoundPlaysOnceItHasLoaded() throws Exception {
        MainActivity main = (MainActivity) mHost.launch();
        // Set before the alarm shows, so that this is the path the activity loads into mSoundPool.
        main.soundPath = "/system/media/audio/notifications/alarm.ogg";

        mDialog = showAlarm(main, 10);

        SoundPool pool = ReflectionHelpers.getField(main, "mSoundPool");
        assertFalse(shadowOf(pool).wasPathPlayed(main.soundPath));
        // Reporting the load as successful is what triggers playback; before it, nothing was
        // played.
        shadowOf(pool).notifyPathLoaded(main.soundPath, true);
        assertTrue(shadowOf(pool).wasPathPlayed(main.soundPath));
    }

    /** Posts the alarm for a blue entry due in the given seconds, as ProcessorService does. */
    private AlarmDialogFragment showAlarm(MainActivity main, int dueIn) {
        // Due time is today's seconds since midnight plus dueIn, the same unit that dayTime uses.
        int due = Utils.getDayTimeInSeconds(System.currentTimeMillis()) + dueIn;
        EventBus.getDefault().post(new EventShowAlarmDialog(
                new LocationEntry(LocationEntryType.BLUE.id(), 52.2, 21.0, System.currentTimeMillis(), due, 0, 0)));
        mHost.idle();
        return (AlarmDialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
    }

    /** The app matches due times to the second, so a test starts at the beginning of one. */
    private static void startOfASecond() throws InterruptedException {
        // Sleeps to the next whole second; for example, at 300 ms past a second it sleeps 700 ms.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }
}
