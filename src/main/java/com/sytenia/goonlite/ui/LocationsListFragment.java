package com.sytenia.goonlite.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.event.EventLocationDelete;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * List tab showing one row per entry, coloured by type. A click and a long click are passed to the
 * host; a delete event refreshes the rows from the list shared with the map tab.
 */
public class LocationsListFragment extends ListFragment {

	private static final String TAG = LocationsListFragment.class.getSimpleName();
	/**
	 * The host's list, shared with the map tab; the host removes deleted entries from it.
	 */
	List<LocationEntry> mData;
	private OnFragmentInteractionListener mListener;
	private ArrayAdapter<LocationEntry> mAdapter;

	public static LocationsListFragment newInstance(List<LocationEntry> data) {
		LocationsListFragment fragment = new LocationsListFragment();
		fragment.mData = data;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener. The rethrow names the activity in the message.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Taken from the host each time, as a fragment that the system recreates keeps no list.
		mData = ((LocationsSlideActivity) getActivity()).mData;
		// The adapter wraps mData itself, so a removal by the host shows after notifyDataSetChanged.
		mAdapter = new LocationEntryAdapter(getActivity(), mData);
		setListAdapter(mAdapter);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return mListener.onListItemLongClick(mAdapter.getItem(position));
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mListener.onListItemClick(mAdapter.getItem(position));
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart can repeat without onDestroy, and EventBus rejects a duplicate registration.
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

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onListItemClick(LocationEntry data);

		public boolean onListItemLongClick(LocationEntry data);
	}

	public void onEvent(EventLocationDelete event) {
		// The host has already removed the entry from the shared list; only the rows are redrawn.
		LogUtils.i(TAG, "EventLocationDelete catch");
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Two-line row: the entry's title (tag or type) and its snippet (time of day and place), in the
	 * colour of its type.
	 */
	private class LocationEntryAdapter extends ArrayAdapter<LocationEntry> {

		LocationEntryAdapter(Context context, List<LocationEntry> data) {
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			LocationEntry entry = getItem(position);
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			TextView snippet = (TextView) view.findViewById(android.R.id.text2);
			title.setText(Utils.getLocationEntryTitle(entry));
			snippet.setText(Utils.getLocationEntrySnippet(entry));
			int color = getContext().getResources().getColor(
					entry.type == LocationEntryType.BLUE.id() ? R.color.blue : R.color.red);
			title.setTextColor(color);
			snippet.setTextColor(color);
			return view;
		}
	}

}
