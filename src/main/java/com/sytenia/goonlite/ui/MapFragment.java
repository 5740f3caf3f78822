/*
 * Shows the user's position on a Google map with one custom marker that follows location updates.
 * The host activity must implement LocationProvider, which onAttach checks, and supplies the
 * position on demand, while EventLocationUpdate events, received between onCreate and onDestroy,
 * move the marker. The map comes from a child SupportMapFragment when the view is created, and the
 * marker is made at the first position seen and only moved after that. The zoom level and whether
 * the camera follows the marker come from shared preferences.
 */
package com.sytenia.goonlite.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.event.EventLocationUpdate;
import com.sytenia.goonlite.service.LocationProvider;
import com.sytenia.goonlite.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * MapFragment is a fragment for showing of the current location
 * and other information
 */
public class MapFragment extends Fragment {
	private static final String TAG = MapFragment.class.getSimpleName();

	/**
	 * Null until the child map fragment yields a map; every use checks it first.
	 */
	private GoogleMap mGoogleMapView;
	/**
	 * Created once by setupMyMarker; until it exists, updates create it instead of moving it.
	 */
	private Marker mLocationMarker;
	private LocationProvider mLocationProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before onCreateView builds the map, so early events find
		// mGoogleMapView null and are ignored.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// The registration check keeps unregister from running for a subscriber that is not
		// registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}


	/**
	 * EventBus will call this method when event come
	 *
	 * @param event
	 */
	public void onEvent(EventLocationUpdate event) {
		if (mGoogleMapView != null) {
			// With a map present, the first update creates the marker at its position; later
			// updates move the marker and recenter the camera only when MAP_FOLLOW_ME is on.
			if (mLocationMarker != null && event != null) {
				mLocationMarker.setPosition(event.getLatLng());
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean followMe = prefs.getBoolean("MAP_FOLLOW_ME", getResources().getBoolean(R.bool.map_follow_me));
				if (followMe) {
					// keep the camera centered on the current location
					mGoogleMapView.moveCamera(CameraUpdateFactory.newLatLng(event.getLatLng()));
				}
			} else {
				setupMyMarker(event.getLatLng());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Rethrows with a message naming the activity when it does not implement
			// LocationProvider.
			mLocationProvider = (LocationProvider) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement providers");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);

		setupMap();

		return rootView;
	}

	/**
	 * Initialize the map
	 */
	private void setupMap() {
		if (mGoogleMapView == null) {
			SupportMapFragment fm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			// instanceof also filters out a null lookup result; getMap can return null, which
			// leaves setup for a later call.
			if (fm instanceof SupportMapFragment) {
				mGoogleMapView = fm.getMap();
			}

			if (mGoogleMapView != null) {
				mGoogleMapView.getUiSettings().setCompassEnabled(true);
				mGoogleMapView.setMyLocationEnabled(true);
				mGoogleMapView.getUiSettings().setMyLocationButtonEnabled(true);
				mGoogleMapView.getUiSettings().setZoomControlsEnabled(true);

				mGoogleMapView.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					@Override
					public boolean onMyLocationButtonClick() {
						MapFragment.this.showMyLocation(false);
						// Returning true consumes the click, so the map's default centering does
						// not run; showMyLocation takes over and shows a toast when there is no
						// fix.
						return true;
					}
				});

				// Silent at setup, so a missing fix produces no toast here.
				showMyLocation(true);
			}
		}
	}

	/**
	 * Set marker based on LatLng provided
	 *
	 * @param latLng
	 */
	private void setupMyMarker(LatLng latLng) {
		if (mGoogleMapView != null) {
			mLocationMarker = mGoogleMapView.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_user)));

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The zoom comes from MAP_ZOOM, with the integer resource as the default.
			if (prefs != null) {
				mGoogleMapView.moveCamera(
						CameraUpdateFactory.newLatLngZoom(latLng, prefs.getInt("MAP_ZOOM", getResources().getInteger(R.integer.map_zoom))));
			} else {
				mGoogleMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getResources().getInteger(R.integer.map_zoom)));
			}
		} else {
			// Without a map no marker is made; a later update or button press tries again once
			// setupMap succeeds.
			setupMap();
		}
	}

	/**
	 * Move the map so the current location appears at the center
	 * of the map view.
	 *
	 * @param silently
	 */
	private void showMyLocation(boolean silently) {
		LatLng myLatLng = null;
		if (mLocationProvider != null) {
			myLatLng = mLocationProvider.getLatLng();
		}
		if (myLatLng == null) {
			LogUtils.i(TAG, "Location is null");
			if (!silently) Toast.makeText(getActivity(), "Don't have location!", Toast.LENGTH_SHORT).show();
		} else {
			// The marker is moved, then the camera is zoomed and centered in two separate updates;
			// without a marker, setupMyMarker creates one and applies the zoom itself.
			if (mLocationProvider != null && mLocationMarker != null) {
				mLocationMarker.setPosition(myLatLng);
				if (mGoogleMapView != null) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					if (prefs != null) {
						// apply the zoom level from the settings
						mGoogleMapView.moveCamera(CameraUpdateFactory.zoomTo(prefs.getInt("MAP_ZOOM", getResources().getInteger(R.integer.map_zoom))));
					}
					// update the Google Map according to the given update
					mGoogleMapView.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
				}
			} else {
				setupMyMarker(myLatLng);
			}
		}
	}

}
