/*
 * Schedules ProcessorService repeatedly. onStartCommand builds a PendingIntent that starts
 * ProcessorService, sets a wake-up repeating alarm on elapsed time that first fires 15 s later and
 * then every 1 s, and shows an ongoing notification. onDestroy cancels both the alarm and the
 * notification.
 */
package com.sytenia.goonlite.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.ui.MainActivity;

import java.util.concurrent.TimeUnit;

public class SchedulerService extends Service {

	private PendingIntent mAlarmReceiver;
	/**
	 * The same id is used to notify, to cancel, and as the notification PendingIntent's request
	 * code.
	 */
	int mNotifyID = 1;
	private String TAG = SchedulerService.class.getSimpleName();

	private long mFirstTickDelay = TimeUnit.SECONDS.toMillis(15);
	private long mTick = TimeUnit.SECONDS.toMillis(1);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Intent alarmIntent = new Intent(getApplicationContext(), ProcessorService.class);
		// Request code 0 and no flags give an equal PendingIntent on each start, and AlarmManager
		// replaces an alarm with an equal PendingIntent instead of adding one.
		mAlarmReceiver = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);

		// repeatedly start the service to check distances
		start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	private void start() {
		long firstTime = SystemClock.elapsedRealtime() + mFirstTickDelay;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, mTick, mAlarmReceiver);
		makeNotification();
	}

	/**
	 * Uses the PendingIntent stored by onStartCommand, so it cancels the alarm that start
	 * registered.
	 */
	private void stop() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(mAlarmReceiver);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(mNotifyID);
	}

	private void makeNotification() {

		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		notificationIntent.addCategory(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and updates
		// its extras.
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), mNotifyID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = null;
		Notification.Builder builder = new Notification.Builder(getApplicationContext()).setContentTitle("SyteNia")
				.setContentText("Location tracking is running").setContentIntent(intent)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			n = builder.build();
		} else {
			n = builder.getNotification();
		}
		// The notification can't be swiped or cleared; only stop removes it.
		n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(mNotifyID, n);

	}
}
