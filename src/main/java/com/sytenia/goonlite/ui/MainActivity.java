/*
 * Runs the main screen: it binds to the location broadcast service, shows the latest fix as text
 * and, through a map fragment, on a map, and lets the user tag the current location with either of
 * two buttons. The location comes from service binding fields this class inherits, and service
 * updates arrive through the onEvent methods, which refresh the text views and the spinner. A
 * button press builds a LocationEntry from the current fix and either stores it at once or first
 * passes it through a save dialog, whose callbacks lead back to the store step. Shared preferences
 * set the button labels, info visibility, map presence and dialog use, and this class listens for
 * changes to them while it lives. When providers or the network are off, alert dialogs offer a
 * retry, which reruns onStart, or a settings screen.
 */
package com.sytenia.goonlite.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.DbHelper;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.db.LocationEntryType;
import com.sytenia.goonlite.event.EventCantGetLocation;
import com.sytenia.goonlite.event.EventLocationUpdate;
import com.sytenia.goonlite.event.EventWorking;
import com.sytenia.goonlite.service.LocationBroadcastService;
import com.sytenia.goonlite.service.LocationProvider;
import com.sytenia.goonlite.service.UpdateStrategy;
import com.sytenia.goonlite.util.EasyTrackerUtils;
import com.sytenia.goonlite.util.LogUtils;
import com.sytenia.goonlite.util.StringUtils;
import com.sytenia.goonlite.util.Utils;

import java.util.Date;

/**
 * MainActivity is the main application activity of the GoonLite applicaion
 *
 */
public class MainActivity extends LocationAwareActivity implements LocationProvider, SharedPreferences.OnSharedPreferenceChangeListener,
		SaveLocationDialog.SaveLocationDialogActions {
	private static final String TAG = MainActivity.class.getSimpleName();

	private Button mBlueBtn;
	private Button mRedBtn;
	private TextView mLocationTv;
	private TextView mLocationTv2;
	private TextView mLocationTv3;
	private SharedPreferences mPrefs;
	private ProgressBar mProgressBar;
	/**
	 * Each of the three alert fields refers to its dialog while it exists: the show methods
	 * overwrite it, the button and cancel handlers set it back to null, and onBackPressed reads
	 * all three.
	 */
	private AlertDialog mNoLocationDialog;
	private AlertDialog mNoNetworkDialog;
	private AlertDialog mNoServicesDialog;
	/**
	 * Save dialog now on screen, set by doShowSaveDialog or recovered in onCreate by its fragment
	 * tag; the two dialog callbacks dismiss it and clear it.
	 */
	private DialogFragment mSaveDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(getString(R.string.app_name_light));
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = new Intent(this, LocationBroadcastService.class);
		// Binding is asynchronous, so the inherited serviceConnected and myService may still be
		// unset during the first onStart; getLocation then returns null until the connection
		// arrives.
		bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy, so preference edits made in the settings
		// screen reach onSharedPreferenceChanged while this activity is only stopped.
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		mBlueBtn = (Button) findViewById(R.id.button_blue);
		mRedBtn = (Button) findViewById(R.id.button_rose);
		mLocationTv = (TextView) findViewById(R.id.text_view_location);
		mLocationTv2 = (TextView) findViewById(R.id.text_view_location_2);
		mLocationTv3 = (TextView) findViewById(R.id.text_view_location_3);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_spinner);

		// The views must be looked up first, because setupUI and setupListeners dereference the
		// button fields.
		setupUI();
		setupListeners();
		// After recreation the save dialog is restored by the fragment manager, not by doShowSaveDialog.
		mSaveDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("TAG");
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTrackerUtils.startActivity(this, this);

		// Every start rechecks the providers, so coming back from settings, or pressing retry in a
		// dialog (which calls onStart directly), evaluates the state again.
		if (!LocationBroadcastService.isProvidersEnabled(this)) {
			/* If user has turned off providers dialog like services and GPS ask what to do next.
			 * thereafter stop locations updates
			 */
			showCantGetLocationDialog();
			if (serviceConnected) {
				myService.pauseLocationPublish(this);
			}
		} else {
			if (serviceConnected && myService != null) {
				// Realtime tracking is requested only when already bound; the spinner shown here
				// stays until an EventLocationUpdate hides it.
				myService.startLocationTracking(UpdateStrategy.REALTIME);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// The map and info views are rebuilt on every start, so a changed MAP_ACTIVE setting,
			// which onSharedPreferenceChanged does not handle, takes effect when the user returns.
			setupMapFragment();
			setupLocationInfo();
		}
	}


	@Override
	public void onDestroy() {
		// Unbinds only when connected, and clears the flag so later getLocation and getLatLng
		// calls return null instead of reaching the service.
		if (serviceConnected) {
			this.unbindService(myConnection);
			serviceConnected = false;
		}
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While any of the three alert dialogs exists, the task is sent to the background; the
		// exit confirmation below is built in either case.
		if (mNoNetworkDialog != null || mNoLocationDialog != null || mNoServicesDialog != null) {
			moveTaskToBack(true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MainActivity.this.finish();
				dialog.dismiss();
			}
		}).setNegativeButton("No", null).show();
	}

	/**
	 * Handle all user interface properties updates
	 */
	private void setupUI() {
		// Labels come from preferences, with the string resources as defaults, so an unset label
		// shows the resource text.
		String blueBtnLabel = mPrefs.getString("BLUE_BTN_LABEL", getResources().getString(R.string.blue_btn_label));
		String redBtnLabel = mPrefs.getString("RED_BTN_LABEL", getResources().getString(R.string.red_btn_label));

		mBlueBtn.setText(blueBtnLabel);
		mRedBtn.setText(redBtnLabel);
	}

	/**
	 * Handle all user interface listeners
	 */
	private void setupListeners() {
		// Both buttons go through doStartSave and differ only in the entry type.
		mBlueBtn.setOnClickListener((v) -> doStartSave(LocationEntryType.BLUE));
		mRedBtn.setOnClickListener((v) -> doStartSave(LocationEntryType.RED));
	}

	/**
	 * Handle location info viewable content
	 */
	private void setupLocationInfo() {
		boolean showLocationInfo = mPrefs.getBoolean("LOCATION_INFO_ACTIVE",
				getResources().getBoolean(R.bool.location_info_active));

		if (showLocationInfo) {
			mLocationTv.setVisibility(View.VISIBLE);
			mLocationTv2.setVisibility(View.VISIBLE);
			mLocationTv3.setVisibility(View.VISIBLE);
		} else {
			mLocationTv.setVisibility(View.GONE);
			mLocationTv2.setVisibility(View.GONE);
			mLocationTv3.setVisibility(View.GONE);
		}
	}

	/**
	 * Hanlde map fragment logic
	 */
	private void setupMapFragment() {
		// Three outcomes: if the map is wanted and the network is up, the fragment tagged MAP is
		// added or replaced; if the map is wanted without a network, the network dialog is shown
		// and any existing map is removed; if the map is not wanted, it is removed.
		boolean showMap = mPrefs.getBoolean("MAP_ACTIVE", getResources().getBoolean(R.bool.map_active));
		FragmentManager fm = getSupportFragmentManager();

		if (showMap) {
			if (!Utils.isNetworkEnabled(this)) {
				showNoNetworkDialog();// call dialog to inform about lack of network
				if (fm.findFragmentByTag("MAP") != null) {
					fm.beginTransaction().remove(fm.findFragmentByTag("MAP")).commit();// remove fragment
				}
			} else {
				if (fm.findFragmentByTag("MAP") == null) {
					fm.beginTransaction().add(R.id.map_container, new MapFragment(), "MAP").commit();
				} else {
					// An existing map is replaced by a new instance rather than kept, so each
					// start rebuilds the map and its marker.
					fm.beginTransaction().replace(R.id.map_container, new MapFragment(), "MAP").commit();
				}
			}
		} else {
			if (fm.findFragmentByTag("MAP") != null) {
				fm.beginTransaction().remove(fm.findFragmentByTag("MAP")).commit();
			}
		}
	}

	/**
	 * Prepare LocationEntry instance and then save it if possible
	 *
	 * @param type
	 */
	private void doStartSave(LocationEntryType type) {
		// A null fix means the service is not bound or has no location yet; the user gets a toast
		// and nothing is saved.
		Location location = getLocation();
		if (location == null) {
			Toast.makeText(this, R.string.loading_location, Toast.LENGTH_SHORT).show();
		} else {
			// The entry holds the wall-clock time in milliseconds, a value that
			// Utils.getDayTimeInSeconds derives from that time, and the bearing and speed of the
			// same fix.
			long timestamp = new Date().getTime();
			LocationEntry entry = new LocationEntry(type.id(), location.getLatitude(), location.getLongitude(), timestamp,
					Utils.getDayTimeInSeconds(timestamp), location.getBearing(), location.getSpeed());

			// The resource value is the default, and the preference overrides it when preferences
			// are available.
			boolean showLocationTagSaveDialog = getResources().getBoolean(R.bool.show_location_tag_save_dialog);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs != null) {
				showLocationTagSaveDialog = prefs.getBoolean("SHOW_LOCATION_TAG_SAVE_DIALOG",
						getResources().getBoolean(R.bool.show_location_tag_save_dialog));
			}

			if (showLocationTagSaveDialog) {
				doShowSaveDialog(entry);
			} else {
				doSave(entry);
			}
		}
	}


	/**
	 * Show save dialog
	 *
	 * @param entry
	 */
	private void doShowSaveDialog(LocationEntry entry) {
		FragmentManager fm = getSupportFragmentManager();
		mSaveDialog = SaveLocationDialog.newInstance(entry);
		// Not cancelable, so it closes only through onSaveLocationOk or onSaveLocationCancel, and
		// both also clear mSaveDialog.
		mSaveDialog.setCancelable(false);
		// The tag must match the lookup in onCreate so that the dialog can be recovered after
		// recreation.
		mSaveDialog.show(fm, "TAG");
	}

	/**
	 * Store in database LocationEntry instance
	 *
	 * @param entry
	 */
	private void doSave(LocationEntry entry) {
		// Only a constraint violation is reported as a uniqueness failure; any other leaves id 0.
		boolean uniqueConstraintExceptionCaught = false;

		// A new helper is made for each save and is closed whether or not save threw.
		DbHelper db = new DbHelper(this);
		try {
			// On success the returned entry replaces the argument, so the id check below reads the
			// result; if save throws, the argument object is kept.
			entry = db.save(entry);
		} catch (Exception e) {
			// The constraint check looks at the wrapped cause, not at the caught exception itself.
			uniqueConstraintExceptionCaught = e.getCause() instanceof SQLiteConstraintException;
		}
		db.close();

		String message;
		// A uniqueness failure takes priority over the id check.
		if (uniqueConstraintExceptionCaught) {
			message = getResources().getString(R.string.save_fail_unique);
		} else if (entry.id != 0) {
			message = getResources().getString(R.string.save_succ);
		} else {
			message = getResources().getString(R.string.save_fail);
		}

		// set altered Toast layoout
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		// The toast's default view is treated as a LinearLayout whose first child is the message
		// TextView, and that text is enlarged to 25sp.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTextSize(25);
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_light, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item goes to the superclass.
		boolean result = true;

		int id = item.getItemId();

		if (id == R.id.action_buy_pro) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(getString(R.string.goole_play_pro_version_link)));
			startActivity(browserIntent);

		} else if (id == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));

		} else if (id == R.id.action_locations) {
			startActivity(new Intent(this, LocationsSlideActivity.class));

		} else if (id == R.id.action_contact) {
			Utils.callEmailUsIntent(this);

		} else if (id == R.id.action_about) {
			Intent intentAbout = new Intent(this, TextActivity.class);
			intentAbout.putExtra(TextActivity.ACTION, TextActivity.ACTION_ABOUT);
			startActivity(intentAbout);

		} else if (id == R.id.action_help) {
			Intent intentHelp = new Intent(this, TextActivity.class);
			intentHelp.putExtra(TextActivity.ACTION, TextActivity.ACTION_HELP);
			startActivity(intentHelp);

		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Handle settings changes
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("LOCATION_INFO_ACTIVE")) {
			setupLocationInfo();
			// Toggling the setting changes visibility and also redraws the text at once from the
			// current fix.
			showLocationInfo(mPrefs.getBoolean("LOCATION_INFO_ACTIVE",
					getResources().getBoolean(R.bool.location_info_active)), getLocation(), "");
		}
		if (key.equals("BLUE_BTN_LABEL") || key.equals("RED_BTN_LABEL")) {
			// A change to either label key reapplies both labels.
			setupUI();
		}
	}

	/**
	 * Handle cancel operation
	 */
	@Override
	public void onSaveLocationCancel() {
		// Relies on mSaveDialog being set, which holds while the dialog shown by doShowSaveDialog
		// or recovered in onCreate is up.
		mSaveDialog.dismiss();
		mSaveDialog = null;
	}

	/**
	 * Handle save operation
	 */
	@Override
	public void onSaveLocationOk(LocationEntry entry) {
		mSaveDialog.dismiss();
		mSaveDialog = null;
		// The entry passed back by the dialog is stored, not the one built in doStartSave.
		doSave(entry);
	}

	/**
	 * {@link LocationProvider} implementation
	 */
	@Override
	public Location getLocation() {
		Location location = null;
		// Returns null when unbound; otherwise it returns whatever the service holds, which may
		// also be null.
		if (serviceConnected) {
			location = myService.getLocation();
		}
		return location;
	}

	/**
	 * {@link LocationProvider} implementation
	 */
	@Override
	public LatLng getLatLng() {
		// MapFragment calls this through LocationProvider; null covers both a missing binding and
		// a missing fix.
		LatLng latLng = null;
		if (serviceConnected) {
			Location location = myService.getLocation();
			if (location != null) {
				latLng = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		return latLng;
	}

	/**
	 * EventBus will call this method when event come
	 *
	 * @param event
	 */
	public void onEvent(EventCantGetLocation event) {
		LogUtils.i(TAG, "EventCantGetLocation catch");
		showCantGetLocationDialog();
	}

	/**
	 * EventBus will call this method when event come
	 *
	 * @param event
	 */
	public void onEvent(EventLocationUpdate event) {
		// Each update redraws the info text, or hides it if disabled, and hides the spinner shown
		// in onStart.
		boolean showLocationInfo = mPrefs.getBoolean("LOCATION_INFO_ACTIVE", getResources().getBoolean(R.bool.location_info_active));
		showLocationInfo(showLocationInfo, event.getLocation(), event.getExtraInfo());
		showProgress(false);
	}

	/**
	 * EventBus will call this method when event come
	 *
	 * @param event
	 */
	public void onEvent(EventWorking event) {
		showProgress(event.working);
	}


	/**
	 * Show/Hide progress [ @link ProgressBar]
	 *
	 * @param working
	 */
	public void showProgress(boolean working) {
		if (working) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Show/Hide location info TVs
	 *
	 * @param location
	 */
	public void showLocationInfo(boolean activate, Location location, String extraStr) {
		// instanceof also rejects null, so a missing fix or a disabled setting hides all three
		// text views. Example: latitude 48.8583701 and longitude 2.2944813 give
		// "(48.858370,2.294481) " followed by the formatted time; bearing 87.6, accuracy 3.254 and
		// speed 1.44 give " bearing: 88, acc: 3.25 m, speed: 1.4 m/s". String.format uses the
		// default locale, so the decimal separator can differ.
		if (activate && location instanceof Location) {
			String timeText = Utils.FORMATTER_HH_mm_ss.format(new Date().getTime());
			final String locationText = "(".concat(String.format("%.6f", location.getLatitude())).concat(",")
					.concat(String.format("%.6f", location.getLongitude())).concat(") ").concat(timeText);
			final String detailText = String.format(" bearing: %.0f,", location.getBearing()).concat(String.format(" acc: %.2f m,", location.getAccuracy()))
					.concat(String.format(" speed: %.1f m/s", location.getSpeed()));
			// Location accuracy — the accuracy of the latitude and longitude of a location

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread through runOnUiThread; the third line's text changes
					// only when extra text is given, and its visibility stays as setupLocationInfo
					// left it.
					mLocationTv.setText(locationText);
					mLocationTv.setVisibility(View.VISIBLE);
					mLocationTv2.setText(detailText);
					mLocationTv2.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmptyOrNull(extraStr)) {
						mLocationTv3.setText(extraStr);
					}
				}
			});
		} else {
			mLocationTv.setVisibility(View.GONE);
			mLocationTv2.setVisibility(View.GONE);
			mLocationTv3.setVisibility(View.GONE);
		}
	}

	/**
	 * Show necessary dialog/dialogs
	 */
	public void showCantGetLocationDialog() {
		AlertDialog.Builder builder = null;
		// A previous dialog is dismissed only if it is still showing; the field is replaced below
		// in any case.
		if (mNoLocationDialog != null && mNoLocationDialog.isShowing()) {
			mNoLocationDialog.dismiss();
			mNoLocationDialog = null;
		}
		builder = Utils.getAlertDialogBuilder(this);
		builder.setTitle(R.string.no_location_title);
		builder.setMessage(R.string.no_location_message);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoLocationDialog.dismiss();
				mNoLocationDialog = null;

				// Retry reruns the provider check in onStart, which shows this dialog again if the
				// providers are still off.
				MainActivity.this.onStart();
			}
		});
		builder.setNegativeButton(R.string.start_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoLocationDialog.dismiss();
				mNoLocationDialog = null;
				// The activity finishes after opening settings, so it starts fresh when reopened.
				Utils.startGpsSettings(MainActivity.this);
				MainActivity.this.finish();
			}
		});

		mNoLocationDialog = builder.create();
		mNoLocationDialog.show();

		// The cancel listener is attached after show; canceling the dialog finishes the activity.
		mNoLocationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				d.dismiss();
				mNoLocationDialog = null;
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Show google service absent dialog
	 */
	public void showNoServicesDialog() {
		AlertDialog.Builder builder = null;
		if (mNoServicesDialog != null && mNoServicesDialog.isShowing()) {
			mNoServicesDialog.dismiss();
			mNoServicesDialog = null;
		}
		builder = Utils.getAlertDialogBuilder(this);
		builder.setTitle(R.string.no_google_services_title);
		builder.setMessage(R.string.no_google_services_message);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoServicesDialog.dismiss();
				mNoServicesDialog = null;

				MainActivity.this.onStart();
			}
		});
		builder.setNegativeButton(R.string.start_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoServicesDialog.dismiss();
				mNoServicesDialog = null;
				Utils.startGpsSettings(MainActivity.this);
				MainActivity.this.finish();
			}
		});

		mNoServicesDialog = builder.create();
		mNoServicesDialog.show();

		mNoServicesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				d.dismiss();
				mNoServicesDialog = null;
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Show no network dialog
	 */
	public void showNoNetworkDialog() {
		AlertDialog.Builder builder = null;
		// Unlike the other two dialog methods, this one clears the field even when the old dialog
		// is no longer showing.
		if (mNoNetworkDialog != null) {
			if (mNoNetworkDialog.isShowing()) {
				mNoNetworkDialog.dismiss();
			}
			mNoNetworkDialog = null;
		}
		builder = Utils.getAlertDialogBuilder(this);
		builder.setTitle(R.string.no_network_connection_title);
		builder.setMessage(R.string.no_network_connection_message);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoNetworkDialog.dismiss();
				mNoNetworkDialog = null;

				MainActivity.this.onStart();
			}
		});
		builder.setNegativeButton(R.string.start_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				mNoNetworkDialog.dismiss();
				mNoNetworkDialog = null;
				// This settings button leaves the activity running, so coming back from settings
				// triggers onStart and a new network check.
				Utils.startNetworkSettings(MainActivity.this);
			}
		});

		mNoNetworkDialog = builder.create();
		mNoNetworkDialog.show();

		mNoNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				d.dismiss();
				mNoNetworkDialog = null;
				MainActivity.this.finish();
			}
		});
	}


}
