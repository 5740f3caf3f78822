package com.sytenia.goonlite.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports screen starts and events to Google Analytics' EasyTracker.
 */
public class EasyTrackerUtils {

    private static final String TAG = EasyTrackerUtils.class.getSimpleName();

    public enum GoogleAnalyticsEventType {
        LOCATION_ALARM_SHOW
    }

    public static void startActivity(Activity activity, Context context) {
        EasyTracker.getInstance(context).activityStart(activity);
    }

    /**
     * Sends an event hit: category "location", the event type as action, the entry's type as
     * label and its id as value.
     */
    public static void sendEvent(Activity activity, GoogleAnalyticsEventType eventType, LocationEntry entry) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", "location");
        hit.put("&ea", eventType.name());
        hit.put("&el", String.valueOf(LocationEntryType.fromId(entry.type)));
        hit.put("&ev", Integer.toString(entry.id));
        LogUtils.i(TAG, "sendEvent: " + eventType);
        EasyTracker.getInstance(activity).send(hit);
    }
}
