/*
 * Stand-in for Google Analytics' EasyTracker: sends nothing anywhere; writes each screen start
 * and hit it is given to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    private static final String TAG = EasyTracker.class.getSimpleName();

    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart: " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "send: " + params);
    }
}
