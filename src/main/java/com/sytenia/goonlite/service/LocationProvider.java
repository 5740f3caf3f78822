/*
 * Exposes a current Location and its LatLng; implementers are not shown.
 */
package com.sytenia.goonlite.service;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public interface LocationProvider {

	Location getLocation();
	LatLng getLatLng();
}
