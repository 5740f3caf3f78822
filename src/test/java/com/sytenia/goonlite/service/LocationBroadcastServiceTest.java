/*
 * Tests LocationBroadcastService's fix ranking and tracking lifecycle on a service Robolectric
 * builds per test. isBetterLocation is checked at time gaps just over a minute, then by accuracy
 * and provider within a minute. The tracking cases read the shadowed LocationManager to see when
 * the GPS listener is removed, and the main looper to see that nothing stays scheduled after
 * onDestroy.
 */
package com.sytenia.goonlite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationBroadcastServiceTest {

    private static final long T = 1_000_000_000L;

    /** An observer class of this test. */
    private static class Observer {
    }

    private LocationBroadcastService mService;

    @Before
    public void setUp() {
        mService = Robolectric.buildService(LocationBroadcastService.class).create().get();
    }

    @After
    public void tearDown() {
        // The observer registry is static, so this clears what a test adds; as the tracking test
        // shows, removing a new Observer counts as removing the one added.
        LocationBroadcastService.removeObserver(new Observer());
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void aFixOverAMinuteNewerWinsAndOverAMinuteOlderLoses() {
        Location current = fix("gps", T, 20);

        assertTrue(mService.isBetterLocation(fix("gps", T, 20), null));
        // 60_001 ms is just over a minute: a newer fix wins even at 200 m, an older one loses even
        // at 5 m, and with no current fix any fix wins.
        assertTrue(mService.isBetterLocation(fix("gps", T + 60_001, 200), current));
        assertFalse(mService.isBetterLocation(fix("gps", T - 60_001, 5), current));
    }

    @Test
    public void withinAMinuteAccuracyAndProviderDecide() {
        Location current = fix("gps", T, 20);

        assertTrue(mService.isBetterLocation(fix("gps", T - 1000, 10), current));
        assertTrue(mService.isBetterLocation(fix("gps", T + 1000, 20), current));
        // location_accuracy (50 m) is the threshold for significantly less accurate.
        assertTrue(mService.isBetterLocation(fix("gps", T + 1000, 70), current));
        // The same 70 m as above but from another provider, so at the threshold the provider
        // decides.
        assertFalse(mService.isBetterLocation(fix("network", T + 1000, 70), current));
        // 71 m exceeds 20 + 50, so even a newer gps fix loses.
        assertFalse(mService.isBetterLocation(fix("gps", T + 1000, 71), current));
    }

    @Test
    public void aFixStopsTrackingOnceNoObserverIsOn() {
        LocationManager lm = (LocationManager) mService.getSystemService(Context.LOCATION_SERVICE);
        LocationBroadcastService.addObserver(new Observer());
        mService.startLocationTracking(UpdateStrategy.REALTIME);

        // With an observer on, the fix keeps the GPS listener; after removal the fix 5 s later,
        // past the interval, makes the service drop it.
        deliver(lm, 0);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        LocationBroadcastService.removeObserver(new Observer());
        deliver(lm, 5);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void destroyStopsTrackingAndTheChecker() {
        LocationManager lm = (LocationManager) mService.getSystemService(Context.LOCATION_SERVICE);
        mService.startLocationTracking(UpdateStrategy.REALTIME);

        mService.onDestroy();

        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(mService.mLocationClient.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means the main looper holds no pending task, so the checker was not left
        // scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** A gps fix taken at the given elapsed second; the shadow drops fixes within the 4 s interval. */
    private static void deliver(LocationManager lm, long elapsedSeconds) {
        Location location = fix(LocationManager.GPS_PROVIDER, T + elapsedSeconds * 1000, 5);
        // Elapsed realtime is set alongside the wall time from the same second, so deliveries are
        // spaced as the caller asks.
        location.setElapsedRealtimeNanos(elapsedSeconds * 1_000_000_000L);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
