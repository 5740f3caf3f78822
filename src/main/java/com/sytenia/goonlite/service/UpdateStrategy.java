package com.sytenia.goonlite.service;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.TimeUnit;

/**
 * Defines location update strategy parameters
 */
public enum UpdateStrategy {
	/**
	 * Values in milliseconds: updates every 4000 ms, no faster than every 3000 ms, at high
	 * accuracy. The checker fires after 25000 ms, and a cached fix stays fresh for 30000 ms.
	 */
	REALTIME(TimeUnit.SECONDS.toMillis(4), // interval
			TimeUnit.SECONDS.toMillis(3), // fastest Interval
			LocationRequest.PRIORITY_HIGH_ACCURACY, TimeUnit.SECONDS.toMillis(25), // locationCheckDelayInterval
			TimeUnit.SECONDS.toMillis(30) // locationMaxLife
	);

	
	private final long interval;
	private final long fastestInterval;
	private final int locationRequestPriority;
	private final long locationCheckDelayInterval;
	private final long locationMaxLife;
	
	private UpdateStrategy(long interval, long fastestInterval, int locationRequestPriority) {
		this.interval = interval;
		this.fastestInterval = fastestInterval;
		this.locationRequestPriority = locationRequestPriority;
		this.locationCheckDelayInterval = 25L;
		this.locationMaxLife = 30L;
	}

	/**
	 * All durations are stored as given and read as milliseconds by LocationBroadcastService.
	 */
	private UpdateStrategy(long interval, long fastestInterval, int locationRequestPriority, long locationCheckDelayInterval, long locationMaxLife){
		this.interval = interval;
		this.fastestInterval = fastestInterval;
		this.locationRequestPriority = locationRequestPriority;
		this.locationCheckDelayInterval = locationCheckDelayInterval;
		this.locationMaxLife = locationMaxLife;
	}

	/**
	 * Desired interval for periodic location updates in milliseconds.
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * Fastest interval for location updates, in milliseconds.
	 */
	public long getFastestInterval() {
		return fastestInterval;
	}

	/**
	 * Priority of the location request.
	 */
	public int getLocationRequestPriority() {
		return locationRequestPriority;
	}

	/**
	 * Gets delay interval among Location checker launches
	 * @return delay interval
	 */
	public long getLocationCheckDelayInterval() {
		return locationCheckDelayInterval;
	}

	/**
	 * Returns max allowed life for location,
	 * for cases when we need force real-time location check
	 * @return location max life
	 */
	public long getLocationMaxLife() {
		return locationMaxLife;
	}
}
