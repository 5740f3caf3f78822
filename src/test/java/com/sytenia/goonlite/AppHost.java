package com.sytenia.goonlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sytenia.goonlite.service.LocationBroadcastService;
import com.sytenia.goonlite.service.SchedulerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part that Robolectric leaves out: creates LocationBroadcastService when an
 * activity binds it, and SchedulerService when an activity starts it. Shared by the tests and
 * StartApp.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public LocationBroadcastService locationService;
    public SchedulerService schedulerService;
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    public AppHost() {
        Intent bind = new Intent(app, LocationBroadcastService.class);
        locationService = Robolectric.buildService(LocationBroadcastService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationBroadcastService.class), locationService.onBind(bind));
    }

    /** Launches the activity that the manifest's MAIN/LAUNCHER filter names. */
    public Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, as Android would for startActivity. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mActivities.add(controller);
        startServices();
        idle();
        return controller.get();
    }

    /** The controller that drives the activity's lifecycle, as the system would. */
    public ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : mActivities) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    /** Creates each service that the app started since the last call. */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SchedulerService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<SchedulerService> c = Robolectric.buildService(SchedulerService.class, intent);
                schedulerService = c.create().startCommand(0, 1).get();
            }
        }
    }

    /** A fix from the device's GPS. */
    public Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        return location;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the launched activities, so that none stays subscribed to the EventBus. */
    public void close() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            ActivityController<?> c = mActivities.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }
}
