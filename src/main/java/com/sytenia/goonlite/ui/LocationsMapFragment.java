/*
 * Map tab of the locations screen. It draws one marker per LocationEntry in the host activity's
 * list and keeps a map from each entry to its marker. Events from the bus keep the map in step
 * with the rest of the screen: a delete removes the entry's marker, and a focus request moves the
 * camera there and opens its info window. A tap on an info window goes back to the host through
 * onMapItemClick. The zoom comes first from a resource in onAttach; onCreateView and onStart then
 * override it with the "MAP_ZOOM" preference.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.event.EventFocusOnLocationEntry;
import com.sytenia.goonlite.event.EventLocationDelete;
import com.sytenia.goonlite.util.PrefsUtils;
import com.sytenia.goonlite.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationsMapFragment extends Fragment {

	private static final String TAG = LocationsMapFragment.class.getSimpleName();
	List<LocationEntry> mData;
	private OnFragmentInteractionListener mListener;
	GoogleMap mGoogleMapView;
	/**
	 * Keyed by entry, so lookups rely on LocationEntry's equals and hashCode.
	 */
	HashMap<LocationEntry, Marker> mMarkers;
	/**
	 * Used as the zoom level for every camera move.
	 */
	int mDefaultZoom = 15;

	/**
	 * The list set here is replaced in onCreateView by the host's list, so the host must be a
	 * LocationsSlideActivity.
	 */
	public static LocationsMapFragment newInstance(List<LocationEntry> data) {
		LocationsMapFragment fragment = new LocationsMapFragment();
		fragment.mData = data;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		// Taken from the host each time, as a fragment that the system recreates keeps no list.
		mData = ((LocationsSlideActivity) getActivity()).mData;
		// Get default Zoom from PreferenceManager instaed of resources
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The value already held stays the default, so a missing preference keeps the resource
		// zoom from onAttach.
		if (settings != null) {
			mDefaultZoom = settings.getInt("MAP_ZOOM", mDefaultZoom);
		}
		// The map must be set up first: showMarkers draws nothing while mGoogleMapView is null.
		setupMap();
		showMarkers();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView and onStart, which can override it with the preference.
		mDefaultZoom = activity.getResources().getInteger(R.integer.map_zoom);
		try {
			// A host that does not implement the listener fails at once here, with a clearer
			// message, rather than later on a marker click.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get default Zoom from PreferenceManager instaed of resources
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		if (settings != null) {
			mDefaultZoom = settings.getInt("MAP_ZOOM", mDefaultZoom);
		}
		// The guard keeps repeated onStart calls from registering twice; unregistration waits
		// until onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onMapItemClick(LocationEntry data);
	}

	public void onEvent(EventLocationDelete event) {
		// Removes the marker from the map and then from the lookup, so a later focus on that entry
		// finds nothing.
		if (mMarkers.containsKey(event.entry)) {
			Marker marker = mMarkers.get(event.entry);
			marker.remove();
			mMarkers.remove(event.entry);
		}
	}

	/**
	 * Ignored until both the map and the marker lookup exist.
	 */
	public void onEvent(EventFocusOnLocationEntry event) {
		if (mMarkers != null && mGoogleMapView != null) {
			if (mGoogleMapView != null) {
				mGoogleMapView.animateCamera(CameraUpdateFactory
						.newLatLngZoom(event.entry.getLatLng(), mDefaultZoom));
			}
			// get returns null for an unknown entry; the instanceof test is false for null, so no
			// info window opens then.
			Marker m = mMarkers.get(event.entry);
			if (m instanceof Marker) {
				m.showInfoWindow();
			}
		}
	}

	private void setupMap() {
		// Setup runs only while no map is held, so a second onCreateView with a live map keeps it
		// as it is.
		if (mGoogleMapView == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment fm = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map));
			// An absent child map fragment fails the instanceof test, and mGoogleMapView stays
			// null.
			if (fm instanceof SupportMapFragment) {
				mGoogleMapView = fm.getMap();
			}
			// Setup mapview if we have one
			if (mGoogleMapView != null) {
				mGoogleMapView.getUiSettings().setCompassEnabled(true);
				mGoogleMapView.setMyLocationEnabled(true);
				mGoogleMapView.getUiSettings().setMyLocationButtonEnabled(true);
				mGoogleMapView.getUiSettings().setZoomControlsEnabled(true);
				// Zooms in place first; if a saved location exists, the camera move below also
				// centres it.
				mGoogleMapView.animateCamera(CameraUpdateFactory
						.zoomTo(mDefaultZoom));
				mGoogleMapView
						.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick(Marker marker) {
								// Reverse lookup by linear scan; every entry whose marker equals
								// the clicked one is reported.
								// A copy, as the click can delete the entry and remove it from mMarkers.
								Iterator<Map.Entry<LocationEntry, Marker>> iter = new HashMap<LocationEntry, Marker>(mMarkers)
										.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<LocationEntry, Marker> entry = iter.next();
									Marker val = entry.getValue();
									// Markers are matched with equals, and each match calls the
									// host once.
									if (val.equals(marker)) {
										mListener
												.onMapItemClick(entry.getKey());
									}
								}
							}
						});
			}

			// Sometime we can have current location from Prefs
			LatLng currentLocation = PrefsUtils.getLocation(getActivity());
			// Skipped when no location was saved, so the camera stays where the zoom left it.
			if (mGoogleMapView != null && currentLocation instanceof LatLng) {
				mGoogleMapView.animateCamera(CameraUpdateFactory
						.newLatLngZoom(currentLocation, mDefaultZoom));
			}
		}
	}

	private void showMarkers() {
		// The lookup is created even when there is no map, so delete and focus events find an
		// empty map rather than null.
		if (mMarkers == null) {
			mMarkers = new HashMap<LocationEntry, Marker>();
		}
		// Without a map no markers are drawn, and the lookup stays empty.
		if (mGoogleMapView == null) {
			return;
		}
		for (LocationEntry data : mData) {
			// Hue 0 (red) is the default marker; BLUE entries get hue 120, green on the hue wheel.
			Float hue = 0.0f;
			if (data.type == LocationEntryType.BLUE.id()) {
				hue = 120.0f;
			}
			Marker marker = mGoogleMapView.addMarker(new MarkerOptions()
					.position(data.getLatLng())
					.title(Utils.getLocationEntryTitle(data))
					.snippet(Utils.getLocationEntrySnippet(data))
					.icon(BitmapDescriptorFactory.defaultMarker(hue)));
			// Each entry keeps only its latest marker as the value.
			mMarkers.put(data, marker);

		}
	}

}
