/*
 * Thin wrappers passing info and what-a-terrible-failure messages to android.util.Log under the
 * caller's tag.
 */
package com.sytenia.goonlite.util;

import android.util.Log;

/**
 * The app's log, on android.util.Log.
 */
public class LogUtils {

    private static final String TAG = LogUtils.class.getSimpleName();

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
