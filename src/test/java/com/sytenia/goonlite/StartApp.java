/*
 * Launches the app's main activity under Robolectric through AppHost and prints what it shows: the
 * title, both buttons, the location text, every posted notification and the next scheduled alarm.
 * It then feeds one GPS fix through the host, prints the three location texts again, and closes
 * the host so no activity stays subscribed to the EventBus.
 */
package com.sytenia.goonlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.sytenia.goonlite.R;

/**
 * The README's start command: runs the app in Robolectric, its host here, and prints what the main
 * screen shows. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.launch();
        print("Title", main.getTitle());
        print("Blue button", ((Button) main.findViewById(R.id.button_blue)).getText());
        print("Red button", ((Button) main.findViewById(R.id.button_rose)).getText());
        print("Location", ((TextView) main.findViewById(R.id.text_view_location)).getText());

        NotificationManager nm = (NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            print("Notification", shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        // getNextScheduledAlarm gives null when nothing is scheduled, hence the "none" branch; the
        // interval is printed in milliseconds as the shadow reports it.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) main.getSystemService(Activity.ALARM_SERVICE)).getNextScheduledAlarm();
        print("Repeating alarm", alarm == null ? "none" : "every " + alarm.getIntervalMs() + " ms");

        // fix idles the main looper, so the views already hold any updated text when they are read
        // below.
        host.fix(52.229676, 21.012229);
        System.out.println("After a fix from the device:");
        print("Location", ((TextView) main.findViewById(R.id.text_view_location)).getText());
        print("Location 2", ((TextView) main.findViewById(R.id.text_view_location_2)).getText());
        print("Location 3", ((TextView) main.findViewById(R.id.text_view_location_3)).getText());
        host.close();
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
