/*
 * Performs one proximity check each time the service is started. onCreate posts
 * EventWorking(true), opens DbHelper and runs mTask on a new thread. The task reads the saved
 * position and the settings, asks the database for entries in range and, for the first match,
 * records the shown time and posts EventShowAlarmDialog. The task then calls stopSelf, so
 * onDestroy closes the database and posts EventWorking(false).
 */
package com.sytenia.goonlite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.event.EventShowAlarmDialog;
import com.sytenia.goonlite.event.EventWorking;
import com.sytenia.goonlite.util.PrefsUtils;
import com.sytenia.goonlite.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ProcessorService extends Service {

    /**
     * A plain Binder with default onTransact, so binding clients get no methods from it.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    private DbHelper mDb;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().post(new EventWorking(true));
        mDb = new DbHelper(this);
        Thread thr = new Thread(null, mTask, "ProcessorService_Service");

        thr.start();
    }

    @Override
    public void onDestroy() {

        mDb.close();
        EventBus.getDefault().post(new EventWorking(false));
        super.onDestroy();
    }

    private Runnable mTask = new Runnable() {
        public void run() {

            LatLng latLng = PrefsUtils.getLocation(ProcessorService.this);

            // instanceof is false for null, so with no saved position the query is skipped but the
            // service still stops.
            if (latLng instanceof LatLng) {

                SharedPreferences shared = getSharedPreferences(getApplicationContext().getPackageName()
                        + "_preferences", Context.MODE_MULTI_PROCESS);

                int shownGap = shared.getInt("TIME", getResources().getInteger(R.integer.time));
                int currentTime = Utils.getDayTimeInSeconds(System.currentTimeMillis());

                int radius = shared.getInt("RADIUS", getResources().getInteger(R.integer.radius));
                // The RADIUS setting divided by 1000 for findInRadius, e.g. 500 becomes 0.5.
                double radiusKM = (double) radius / 1000;
                boolean smart = shared.getBoolean("SMART_RADIUS_ACTIVE", getResources().getBoolean(R.bool.smart_radius_active));

                float speed = PrefsUtils.getSpeed(ProcessorService.this);
                float bearing = PrefsUtils.getBearing(ProcessorService.this);

                List<LocationEntry> findInRadius = mDb.findInRadius(latLng, currentTime, shownGap, radiusKM, bearing, speed, smart);
                if (findInRadius.size() > 0) {
                    // Only the first match is handled in each run.
                    LocationEntry entry = findInRadius.get(0);
                    if (entry instanceof LocationEntry) {
                        mDb.updateShownDayTime(entry);
                        EventBus.getDefault().post(new EventShowAlarmDialog(entry));
                    }
                }
            }

            // Ends the service after every run, whether or not an entry matched; each alarm tick
            // from SchedulerService starts it again.
            stopSelf();

        }
    };

}
