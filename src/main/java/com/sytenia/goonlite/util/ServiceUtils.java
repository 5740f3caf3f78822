/*
 * Checks whether a given service class is running by scanning the system's running-services list.
 */
package com.sytenia.goonlite.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class ServiceUtils {

    private static final String TAG = ServiceUtils.class.getSimpleName();

    /**
     * Whether a service of the given class is running, as the system's running services list it.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no match is cut off by a size
        // limit; the first class-name match ends the scan.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                LogUtils.i(TAG, serviceClass.getSimpleName() + " is running");
                return true;
            }
        }
        return false;
    }
}
