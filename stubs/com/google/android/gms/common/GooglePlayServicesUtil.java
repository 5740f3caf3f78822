/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-ins need no Play services
 * app, so they always count as present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
