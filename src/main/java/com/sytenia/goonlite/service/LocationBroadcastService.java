/*
 * Gets fused location fixes from Google Play Services through a GoogleApiClient, keeps the better
 * of each new and previous fix, saves it through PrefsUtils and posts it as EventLocationUpdate on
 * the default EventBus. Clients bind through MyBinder and call startLocationTracking with an
 * UpdateStrategy. That call connects the client, and onConnected then requests updates; if the
 * client is already connected, it requests them directly. Each start also arms a one-shot watchdog
 * on mHandler that posts EventCantGetLocation if no fix arrives within the strategy's check delay.
 * After every fix, the static observer registry decides whether tracking continues.
 * forceLocationFix replays a fresh cached fix or restarts tracking in REALTIME.
 */
package com.sytenia.goonlite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.event.EventCantGetLocation;
import com.sytenia.goonlite.event.EventLocationUpdate;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Goal of the service is to broadcast coords from GooglePlay Services - every 4 seconds.
 */
public class LocationBroadcastService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationBroadcastService.class.getSimpleName();

    /**
     * Helper for filtering location checker
     */
    private volatile boolean mLocationCheckerFree = true;
    
    /**
     * Flag indicating is location should be published to any subscribers
     */
    private volatile boolean mPublishLocation = true;
    
    /**
     * Latest location
     */
    private Location mLocation;
    /**
     * The best fix held before the current callback, which the incoming fix is compared against.
     */
    private Location mPrevLocation;
    /**
     * Cleared when the watchdog is armed and set on every fix, so the watchdog can tell whether
     * any fix arrived in between.
     */
    private Location mLocationCheck;

    private long mPrevLocationUpdate;
    /**
     * The kept fix's own time from Location.getTime, not the time of the callback;
     * forceLocationFix compares it with the wall clock to judge freshness.
     */
    private long mPrevLocationTimestamp;

    /**
     * Object describing update strategy for this service
     */
    private UpdateStrategy mUpdateStrategy;

    /**
     * Google API client. Location updates
     */
    protected GoogleApiClient mLocationClient;

    /**
     * Google API. Location request
     */
    protected LocationRequest mLocationRequest;

    /**
     * Handed to every binding client so it can call this service's public methods directly.
     */
    private final IBinder mBinder = new MyBinder();

    private final Handler mHandler = new Handler();

    /**
     * Runs once per arming, not repeatedly: after the delay it reports a missing fix, then frees
     * the flag so startLocationChecker can arm it again.
     */
    private volatile Runnable mLocationChecker = new Runnable() {
        @Override
        public void run() {

            if (mLocationCheck == null) {
                EventBus.getDefault().post(new EventCantGetLocation());
            }

            mLocationCheckerFree = true;
        }
    };

    /**
     * Arms only when no watchdog is pending, so repeated tracking starts neither restart nor stack
     * the timer. With REALTIME the delay is 25000 ms.
     */
    private synchronized void startLocationChecker() {
        if (mLocationCheckerFree) {
            mLocationCheckerFree = false;
            mLocationCheck = null;
            mHandler.postDelayed(mLocationChecker, mUpdateStrategy.getLocationCheckDelayInterval());
        }
    }

    /**
     * Cancels a pending watchdog run without changing mLocationCheckerFree.
     */
    private synchronized void stopLocationChecker() {
        mHandler.removeCallbacks(mLocationChecker);
    }

    /**
     * Keyed by the observer's simple class name, so all instances of one class share an entry. "1"
     * marks the entry active and "0" inactive. Entries are only overwritten, never removed, and
     * the map is static, so it is shared by every instance of the service.
     */
    private static Map<String, String> mObservers = new HashMap<>();

    public synchronized static void addObserver(Object object) {
        if (mObservers != null) {
            mObservers.put(object.getClass().getSimpleName(), "1");
        }
    }

    /**
     * Writes "0" instead of removing the key, so the class stays listed but no longer counts as
     * active.
     */
    public synchronized static void removeObserver(Object object) {
        if (mObservers != null) {
            mObservers.put(object.getClass().getSimpleName(), "0");
        }
    }

    /**
     * True when at least one entry holds "1"; an empty registry yields false.
     */
    private boolean observersOn() {
        boolean active = false;
        if (mObservers != null) {
            Iterator iter = mObservers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pairs = (Map.Entry) iter.next();
                // == compares references. It matches because both sides are the same literal "1",
                // which Java interns.
                if (pairs.getValue() == "1") {
                    active = true;
                }
            }
        }
        return active;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        // Updates are removed before disconnecting because stopLocationTracking only removes them
        // while the client is connected.
        if (mLocationClient != null) {
            stopLocationTracking();
            mLocationClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "onBind: " + intent.getClass().getSimpleName());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i(TAG, "onUnbind: " + intent.getClass().getSimpleName());
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.i(TAG, "onRebind: " + intent.getClass().getSimpleName());
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.i(TAG, "onStartCommand");
        // START_STICKY makes the system recreate the service after it is killed, with a null
        // intent.
        return Service.START_STICKY;
    }

    /**
     * Checks whether Google Play Services are available on this device
     */
    protected boolean isServicesConnected() {
        // Reports whether Play Services are available on the device, not whether the client is
        // connected.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Method checks if at least one location provider
     * is available on the device
     */
    public static boolean isProvidersEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Stop publishing location updates
     */
    public synchronized void pauseLocationPublish(Object object) {
        // Fixes are still processed and saved, but no events are posted. Marking the checker busy
        // also stops startLocationChecker from arming a watchdog until forceLocationFix frees it
        // again.
        mLocationCheckerFree = false;
        mPublishLocation = false;
    }

    
    /**
     * Turns publishing back on and cancels any pending watchdog. If the cached fix is fresh it is
     * replayed through onLocationChanged, which posts it at once; otherwise tracking restarts in
     * REALTIME. With REALTIME's 30000 ms max life, a fix 20 s old is replayed and one 40 s old
     * triggers a restart.
     */
    public synchronized void forceLocationFix(final String callerTAG, final boolean reloadEventPublish) {
        mPublishLocation = true;
        mHandler.removeCallbacks(mLocationChecker);
        mLocationCheckerFree = true;
        if (mLocation != null) {
            long ts = System.currentTimeMillis();
            long maxLife = mUpdateStrategy.getLocationMaxLife();
            // Wall-clock now minus the fix's UTC time, both in milliseconds.
            if (ts - mPrevLocationTimestamp < maxLife) {
                // isLocationFresh
                onLocationChanged(mLocation);
                return;
            }
        }
        // The watchdog flag was freed above, so this restart also arms a new watchdog.
        startLocationTracking(UpdateStrategy.REALTIME);
    }
    
    /**
     * Start publishing location updates
     */
    public synchronized void startLocationPublish() {
        mPublishLocation = true;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * The request is reconfigured before connecting or requesting, and the watchdog is armed last
     * because it reads the delay from the strategy that setupLocationClient just stored.
     */
    public synchronized void startLocationTracking(UpdateStrategy updateStrategy) {

        setupLocationClient(updateStrategy);

        // When the client is not yet connected, updates are requested later from onConnected.
        if (!mLocationClient.isConnected() || mLocationClient.isConnecting()) {
            mLocationClient.connect();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }

        startLocationChecker();
    }

    /**
     * Needs mLocationClient to exist, so call it only after startLocationTracking. The client is
     * kept and can be reconnected later.
     */
    public synchronized void stopLocationTracking() {

        stopLocationChecker();

        if (isServicesConnected() && mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
    }

    /**
     * Stores the strategy for the watchdog delay and the freshness test. For REALTIME it requests
     * a 4000 ms interval, a 3000 ms fastest interval and high accuracy.
     */
    private void setupUpdateStrategy(UpdateStrategy strategy) {
        mUpdateStrategy = strategy;
        mLocationRequest.setInterval(strategy.getInterval());
        mLocationRequest.setPriority(strategy.getLocationRequestPriority());
        // A zero fastest interval leaves the request's current value unchanged.
        if (strategy.getFastestInterval() != 0) {
            mLocationRequest.setFastestInterval(strategy.getFastestInterval());
        }
    }

    /**
     * The request and the client are each created once and reused; only the strategy is reapplied
     * on every call.
     */
    private void setupLocationClient(UpdateStrategy updateStrategy) {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }

        setupUpdateStrategy(updateStrategy);

        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location             The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        // Tests run in a fixed order: a missing current fix, then time gaps over one minute either
        // way, then accuracy. Example: same provider, a fix 10 s newer, accuracy 30 m against 20 m
        // and a threshold of 50 give a delta of 10. That fix is less accurate but not
        // significantly, so the third rule returns true; from a different provider it returns
        // false.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            LogUtils.wtf("BETTER", "currentBestLocation = null");
            return true;
        }

        // This is the default preferences file name. MODE_MULTI_PROCESS reloads values written by
        // another process.
        SharedPreferences shared = getSharedPreferences(getApplicationContext().getPackageName()
                + "_preferences", Context.MODE_MULTI_PROCESS);

        // The LOCATION_ACCURACY setting, in the same units as Location.getAccuracy, is the limit
        // beyond which a newer fix counts as significantly less accurate.
        int radiusAccuracy = shared.getInt("LOCATION_ACCURACY", getResources().getInteger(R.integer.location_accuracy));
        int significantlyLessAccuracyDelta = radiusAccuracy;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            LogUtils.wtf("BETTER", "isSignificantlyNewer");
            return true;
        } else if (isSignificantlyOlder) {
            LogUtils.wtf("BETTER", "isSignificantlyOlder");
            return false;
        }

        // The float difference is truncated toward zero, so a 0.5 m improvement becomes 0 and does
        // not count as more accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > significantlyLessAccuracyDelta;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            LogUtils.wtf("BETTER", "isMoreAccurate [acc delta:" + accuracyDelta);
            return true;
        } else if (isNewer && !isLessAccurate) {
            LogUtils.wtf("BETTER", "isNewer && !isLessAccurate [acc delta:" + accuracyDelta);
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            LogUtils.wtf("BETTER", "isNewer && !isSignificantlyLessAccurate && isFromSameProvider[acc delta:" + accuracyDelta);
            return true;
        }
        LogUtils.wtf("BETTER", "nothing ... false");
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // A null-safe equality test in which two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * 60000 ms, compared with differences of Location.getTime values.
     */
    private static final int ONE_MINUTE = 1000 * 60;

    /**
     * Called by the fused API and by forceLocationFix. On the first fix both fields take the
     * incoming fix, so it is compared with itself: time and accuracy deltas are 0, the result is
     * false, and the same object is kept. The kept fix then satisfies the watchdog, is saved, and
     * is posted if publishing is on. Tracking stops if no observer is active.
     */
    @Override
    public void onLocationChanged(Location location) {

        String extraInfo = "";

        mPrevLocationUpdate = System.currentTimeMillis();

        // Saves the current best before it may be replaced.
        if (mLocation != null) {
            mPrevLocation = mLocation;
        } else {
            mPrevLocation = mLocation = location;
        }

        if (isBetterLocation(location, mPrevLocation)) {
            extraInfo = extraInfo.concat("Bet: new");
            LogUtils.wtf("BETTER LOCATION (new)", location.toString());
            mLocation = location;
        } else {
            extraInfo = extraInfo.concat("Bet: prev");
            LogUtils.wtf("BETTER LOCATION (prev)", location.toString());
            mLocation = mPrevLocation;
        }

        // A non-null value tells the pending watchdog that a fix arrived.
        mLocationCheck = mLocation;
        // This is the kept fix's time, so when the previous fix wins, freshness is measured from
        // that older fix.
        mPrevLocationTimestamp = mLocation.getTime();

        extraInfo = extraInfo.concat(", 0 Bear: " + mLocation.getBearing());
        extraInfo = extraInfo.concat(", Spd: " + mLocation.getSpeed());
        // A fix without a bearing gets the stored bearing from PrefsUtils, which mutates the kept
        // Location object. extraInfo records the bearing before and after.
        if (mLocation != null && !mLocation.hasBearing()) {
            mLocation.setBearing(PrefsUtils.getBearing(this));
            extraInfo = extraInfo.concat(", 1 Bear: " + mLocation.getBearing());
        }
        // ProcessorService takes its position from PrefsUtils.getLocation.
        PrefsUtils.setLocation(mLocation, this);

        if (mPublishLocation) {
            EventBus.getDefault().post(new EventLocationUpdate(mLocation, extraInfo));
        }

        // With no active observer, every fix ends tracking, including the first fix after an empty
        // registry.
        if (!observersOn()) {
            stopLocationTracking();
        }
    }

    /**
     * The failure is only logged and there is no retry. If a watchdog is armed, no fix arrives and
     * it posts EventCantGetLocation after its delay.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.i(TAG, "GooglePlayServicesClient: onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.i(TAG, "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtils.i(TAG, "GooglePlayServicesClient: onConnected");
        // Uses whatever request the latest startLocationTracking configured.
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
    }

    /**
     * Gives binding clients in the same process a direct reference to the service.
     */
    public class MyBinder extends Binder {
        public LocationBroadcastService getService() {
            return LocationBroadcastService.this;
        }
    }
}
