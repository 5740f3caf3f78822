/*
 * Stores an integer picked in a dialog and shows it, with a unit suffix, in the preference row's
 * widget text. The constructor reads the range, wheel wrapping, summary and suffix from XML
 * attributes. onSetInitialValue loads the persisted or default value into mSelectedValue. The
 * dialog's picker is seeded from that value, and a positive close writes the chosen value back.
 * updateSummary and onBindView render the row from mSelectedValue.
 */
package com.sytenia.goonlite.widget;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.util.StringUtils;

public class NumberPickerPreference extends DialogPreference {
	private static final int MIN_VALUE = 0;

	private static final int MAX_VALUE = 100;

	private static final boolean WRAP_SELECTOR_WHEEL = false;

	private static final boolean UPDATE_SUMMARY = false;

	private final int mMinValue;

	private final int mMaxValue;

	private final boolean mWrapSelectorWheel;

	private final String mSummary;

	private final String mMetric;

	private NumberPicker mNumberPicker;

	/**
	 * Current value; it seeds the picker, is what gets persisted, and is rendered into the row
	 * text.
	 */
	private int mSelectedValue;

	/**
	 * Stays null until onBindView runs, so updateSummary has to check it.
	 */
	private TextView mWidgetTextView;

 
	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
	    mMinValue = a.getInt(R.styleable.NumberPickerPreference_minValue, MIN_VALUE);
	    mMaxValue = a.getInt(R.styleable.NumberPickerPreference_maxValue, MAX_VALUE);
	    mWrapSelectorWheel = a.getBoolean(R.styleable.NumberPickerPreference_wrapSelectorWheel, WRAP_SELECTOR_WHEEL);
	    mSummary = a.getString(R.styleable.NumberPickerPreference_summaryText);
	    // Falls back to an empty suffix so that concat never receives null.
	    mMetric = (StringUtils.isNotEmptyOrNull(a.getString(R.styleable.NumberPickerPreference_metric))) ? a.getString(R.styleable.NumberPickerPreference_metric) : "";
	    a.recycle();
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
	    // When restoring, reads the stored int, using 0 if none is stored; otherwise it casts the
	    // value returned by onGetDefaultValue.
	    mSelectedValue = restore ? this.getPersistedInt(MIN_VALUE) : (Integer) defaultValue;
	    updateSummary();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
	    // Parses the XML default as an integer, giving MIN_VALUE (0) if the attribute is absent.
	    return a.getInteger(index, MIN_VALUE); 
	}

	@Override
	protected void onPrepareDialogBuilder(Builder builder) {
	    super.onPrepareDialogBuilder(builder);

	    // A new picker is built each time the dialog opens; with the range 0–100 and a stored
	    // value of 42, it opens at 42.
	    mNumberPicker = new NumberPicker(getContext());
	    mNumberPicker.setMinValue(mMinValue);
	    mNumberPicker.setMaxValue(mMaxValue);
	    mNumberPicker.setValue(mSelectedValue);
	    mNumberPicker.setWrapSelectorWheel(mWrapSelectorWheel);
	    mNumberPicker.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	    final LinearLayout linearLayout = new LinearLayout(getContext());
	    linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    linearLayout.addView(mNumberPicker);

	    builder.setView(linearLayout);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	    // Cancelling, or a preference that does not persist, leaves the stored and shown value
	    // unchanged.
	    if (positiveResult && shouldPersist()) {
	        mSelectedValue = mNumberPicker.getValue();
	        persistInt(mSelectedValue);
	        updateSummary();
	    }
	}

	private void updateSummary() {
	    super.setSummary(mSummary);
	    // The initial value can arrive before any view is bound, so only the summary is updated
	    // then.
	    if (mWidgetTextView != null) mWidgetTextView.setText(Integer.toString(mSelectedValue).concat(mMetric));
	}

	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);

	    mWidgetTextView = (TextView) view.findViewById(R.id.preference_int_widget_textview);
	    mWidgetTextView.setText(Integer.toString(mSelectedValue).concat(mMetric));

	    // Rewrites the row text from mSelectedValue, not from newValue, and returns true to accept
	    // the change.
	    setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	            mWidgetTextView.setText(Integer.toString(mSelectedValue).concat(mMetric));
	            return true;
	        }
	    });
	}
}
