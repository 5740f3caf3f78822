package com.sytenia.goonlite.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Formats a Date or a millisecond count as the local time of day, e.g. "14:03:22".
     */
    public static final SimpleDateFormat FORMATTER_HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static int getDayTimeInSeconds() {
        return getDayTimeInSeconds(System.currentTimeMillis());
    }

    /**
     * Seconds since the local midnight of that instant, read from the clock fields, so 14:03:22
     * gives 50602 on any day.
     */
    public static int getDayTimeInSeconds(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }

    public static String getTime(long millis) {
        return FORMATTER_HH_mm_ss.format(millis);
    }

    /**
     * One of 8 compass sectors of 45 degrees, centred on north (0), north-east (1) and so on to
     * north-west (7). Example: 350 and 20 both give 0, 60 gives 1.
     */
    public static int getBearingArea(float bearing) {
        return (int) (((bearing % 360) + 360 + 22.5f) % 360 / 45);
    }

    /**
     * The entry's tag, or its type's name when it has none.
     */
    public static String getLocationEntryTitle(LocationEntry entry) {
        if (StringUtils.isNotEmptyOrNull(entry.tag)) {
            return entry.tag;
        }
        return String.valueOf(LocationEntryType.fromId(entry.type));
    }

    /**
     * The entry's time of day and coordinates, e.g. "14:03:22, Lat: 52.230, Lng: 21.012".
     */
    public static String getLocationEntrySnippet(LocationEntry entry) {
        return getTime(entry.time).concat(", ").concat(entry.getLatLngAsString());
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void startGpsSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void startNetworkSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Opens an e-mail app with a new message to the app's contact address.
     */
    public static void callEmailUsIntent(Activity activity) {
        String address = activity.getString(R.string.contact_email);
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
