package com.sytenia.goonlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sytenia.goonlite.AppHost;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.service.ProcessorService;
import com.sytenia.goonlite.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProximityAlarmTest {

    private final AppHost mHost = new AppHost();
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
        // Due in TIME (10) seconds, about 110 m north, within RADIUS (500 m).
        int due = Utils.getDayTimeInSeconds(System.currentTimeMillis()) + 10;
        DbHelper db = new DbHelper(mHost.app);
        LocationEntry entry = db.save(new LocationEntry(LocationEntryType.RED.id(), 52.2307, 21.012229,
                System.currentTimeMillis(), due, 0, 0));

        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(mHost.app).getNextStartedService();
        assertEquals(ProcessorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ProcessorService.class, started).create();

        TextView countdown = null;
        for (int i = 0; i < 100 && (countdown == null || !"9".equals(countdown.getText().toString())); i++) {
            Thread.sleep(50);
            mHost.idle();
            mDialog = (AlarmDialogFragment) main.getSupportFragmentManager().findFragmentByTag("aa");
            countdown = mDialog == null ? null : (TextView) mDialog.getView().findViewById(R.id.progress_text);
        }
        assertNotNull(mDialog);
        assertEquals("9", countdown.getText().toString());
        DonutProgress ring = (DonutProgress) mDialog.getView().findViewById(R.id.donut_progress);
        assertEquals(main.getResources().getColor(R.color.red), ring.getFinishedStrokeColor());
        assertEquals(10, ring.getMax());
        assertTrue(db.findOne(entry.id).shownDayTime != 0);
        db.close();
    }
}
