/*
 * Null-tolerant emptiness check; a string of spaces counts as not empty.
 */
package com.sytenia.goonlite.util;

public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    public static boolean isNotEmptyOrNull(String str) {
        return str != null && !str.isEmpty();
    }
}
