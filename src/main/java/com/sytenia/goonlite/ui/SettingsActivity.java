package com.sytenia.goonlite.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.util.LogUtils;

/**
 * Settings screen. Its preferences are written to the default shared preferences
 * (packageName + "_preferences"), which the activities and the services read.
 */
public class SettingsActivity extends PreferenceActivity {

	private static final String TAG = SettingsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG, "Opening settings");
		addPreferencesFromResource(R.xml.settings);
	}

}
