/*
 * Carries a location fix and optional debug text. LocationBroadcastService posts it on the default
 * EventBus for every fix it keeps while publishing is enabled.
 */
package com.sytenia.goonlite.event;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Event fired on location updates
 */
public class EventLocationUpdate {

	private Location location;
	private String extraInfo;

	public EventLocationUpdate(Location location) {
		this.location = location;
	}

	public EventLocationUpdate(Location location, String extra) {
		this.location = location;
		this.extraInfo = extra;
	}

	public Location getLocation() {
		return location;
	}

	public String getExtraInfo() {
		// The one-argument constructor leaves extraInfo null, so callers get an empty string
		// instead.
		return extraInfo != null ? extraInfo : "";
	}

	public LatLng getLatLng() {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}
}
