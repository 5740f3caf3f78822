/*
 * Holds one permission name as a string constant, nested under permission.
 */
package com.sytenia.goonlite;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.sytenia.permission.MAPS_RECEIVE";
    }
}
