/*
 * Base activity for screens that react to location alarms. onCreate starts SchedulerService if it
 * is not running and resolves the default notification sound to a file path. Between onStart and
 * onDestroy the activity is a LocationBroadcastService observer and an EventBus subscriber. When
 * an EventShowAlarmDialog arrives, it plays that sound through a fresh SoundPool and, if an
 * activity of this class is in the foreground, replaces any open alarm dialog with a new one. The
 * service connection switches realtime location tracking on and off.
 */
package com.sytenia.goonlite.ui;

import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;

import com.sytenia.goonlite.event.EventShowAlarmDialog;
import com.sytenia.goonlite.service.LocationBroadcastService;
import com.sytenia.goonlite.service.SchedulerService;
import com.sytenia.goonlite.service.UpdateStrategy;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.ServiceUtils;
import com.sytenia.goonlite.util.StringUtils;
import com.sytenia.goonlite.util.Utils;

import de.greenrobot.event.EventBus;

public class LocationAwareActivity extends ActionBarActivity {

    private static final String TAG = LocationAwareActivity.class.getSimpleName();
    // Service related stuff
    protected boolean serviceConnected = false;
    protected LocationBroadcastService myService;
    /**
     * On connect it switches on realtime tracking before the connected flag is set; on disconnect
     * it stops tracking and clears both.
     */
    protected ServiceConnection myConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder binder) {
                    // The cast holds only when the bound service hands back
                    // LocationBroadcastService.MyBinder.
                    LocationBroadcastService.MyBinder b = (LocationBroadcastService.MyBinder) binder;
                    myService = b.getService();
                    // Start Location tracking in realtime mode:
                    myService.startLocationTracking(UpdateStrategy.REALTIME);
                    serviceConnected = true;
                }
                @Override
                public void onServiceDisconnected(ComponentName className) {
                    myService.stopLocationTracking();
                    myService = null;
                    serviceConnected = false;
                }
            };


    /**
     * Kept as a field so onDestroy can stop the same service that onCreate started.
     */
    protected Intent schedulerService;

    protected String soundPath;

    /**
     * Only the latest dialog is kept, so a new alarm can dismiss the one before it.
     */
    private volatile AlarmDialogFragment mDialog;

    private SoundPool mSoundPool;

    /**
     * Static, so one flag is shared by every instance of this class: whichever resumed or paused
     * last sets it.
     */
    private static boolean mActivityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per instance, so onDestroy has the intent even when the service was already
        // running.
        if (schedulerService == null) {
            schedulerService = new Intent(this, SchedulerService.class);
        }

        if (!ServiceUtils.isMyServiceRunning(this, SchedulerService.class)) {
            startService(schedulerService);
        }

        // The default notification sound; the file path comes from getRealPathFromURI.
        Uri uriSound = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_NOTIFICATION);
        // getting actual sound path from Ringtone
        soundPath = getRealPathFromURI(uriSound);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens on every start, guarded against a double EventBus register; both
        // are only undone in onDestroy.
        LocationBroadcastService.addObserver(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        LocationBroadcastService.removeObserver(this);
        // Only when the task's root activity finishes; other activities and recreation rely on it.
        if (isFinishing() && isTaskRoot()) {
            stopService(schedulerService);
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // The guard avoids unregistering an instance that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // getting sound filepath from Uri
    private String getRealPathFromURI(Uri contentUri) {
        // Asks the MediaStore for the DATA column of the given URI and reads the first row.
        String[] proj = {MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj,
                null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = 0;
        // Any failure, including a null cursor or an empty result, is caught and leaves "" here;
        // that keeps onEvent from playing a sound.
        String result = "";
        try {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        } catch (Exception ex) {
        }
        // The cursor is closed only on the success path.
        return result;
    }


    /**
     * Runs once per alarm event: the sound first, then the dialog only if the activity is visible.
     */
    public void onEvent(EventShowAlarmDialog event) {
        // With no usable sound path, the alarm is silent but the dialog still shows.
        if (StringUtils.isNotEmptyOrNull(soundPath)) {
            AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
            audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int streamMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            // A pool of one stream on the notification stream, which the alarm sound plays on.
            SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            // The previous alarm's pool is released once a new one takes its place.
            if (mSoundPool != null) {
                mSoundPool.release();
            }
            mSoundPool = soundPool;
            // Set before the load, as the sample can only play once it has loaded.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 1, 0, 1f);
                }
            });
            // load() returns at once; the listener above plays the sample at full left and right
            // volume, once, with no loop.
            final int soundId = soundPool.load(soundPath, 1);
            soundPool.setVolume(soundId, streamMaxVolume, streamMaxVolume);
        }

        LogUtils.wtf("SHOWING", "id:" + Integer.toString(event.entry.id)
                + ", time: " + Utils.getDayTimeInSeconds(System.currentTimeMillis()));

        // The dialog needs a visible activity; events that arrive while it is paused only play the
        // sound.
        if (mActivityVisible) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = AlarmDialogFragment.newInstance(event.entry);
            // Not cancelable, so back does not close it; the dialog closes by its own timer or by
            // a tap on its view.
            mDialog.setCancelable(false);
            // "aa" is the fragment manager tag for the dialog.
            mDialog.show(getSupportFragmentManager(), "aa");
        }

    }

}
