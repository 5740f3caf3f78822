package com.sytenia.goonlite.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.util.LogUtils;

/**
 * Shows the about text or the help text, chosen by the {@link #ACTION} extra.
 */
public class TextActivity extends ActionBarActivity {

	private static final String TAG = TextActivity.class.getSimpleName();

	/**
	 * Key of the extra that chooses the text.
	 */
	public static final String ACTION = "ACTION";
	public static final int ACTION_ABOUT = 1;
	public static final int ACTION_HELP = 2;

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		mTextView = (TextView) findViewById(R.id.text_view);

		int action = getIntent().getIntExtra(ACTION, ACTION_HELP);
		LogUtils.i(TAG, "Showing text for action " + action);
		if (action == ACTION_ABOUT) {
			setTitle(R.string.about_title);
			mTextView.setText(getString(R.string.about_text, getString(R.string.app_name_light), getVersionName()));
		} else {
			setTitle(R.string.help_title);
			mTextView.setText(R.string.help_text);
		}
	}

	/**
	 * The versionName of the installed package, or "" if the package manager cannot tell it.
	 */
	private String getVersionName() {
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(TAG, "Package not found: " + e.getMessage());
		}
		return versionName != null ? versionName : "";
	}

}
