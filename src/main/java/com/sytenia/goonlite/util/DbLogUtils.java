/*
 * Writes debug-level messages under the caller's tag straight to android.util.Log.
 */
package com.sytenia.goonlite.util;

import android.util.Log;

/**
 * The database's debug log.
 */
public class DbLogUtils {

    private static final String TAG = DbLogUtils.class.getSimpleName();

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
