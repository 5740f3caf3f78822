/*
 * Opens settings from MainActivity's menu and checks three things: each key in KEYS has a
 * preference, editing the blue label relabels the main screen's button, and the RADIUS
 * NumberPickerPreference stores a picked value and shows it with an "m" suffix. One helper renders
 * a preference row to read its widget text. Another searches a dialog's view tree for its
 * NumberPicker.
 */
package com.sytenia.goonlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sytenia.goonlite.AppHost;
import com.sytenia.goonlite.R;
import com.sytenia.goonlite.widget.NumberPickerPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every key the settings screen must hold; the key is passed as the assertion message, so a
     * failure names the missing one.
     */
    private static final String[] KEYS = {"BLUE_BTN_LABEL", "RED_BTN_LABEL", "LOCATION_INFO_ACTIVE", "MAP_ACTIVE",
            "MAP_FOLLOW_ME", "SMART_RADIUS_ACTIVE", "LIST_SHOW_CONFIRMATION", "SHOW_LOCATION_TAG_SAVE_DIALOG",
            "MAP_ZOOM", "TIME", "RADIUS", "LOCATION_ACCURACY"};

    private final AppHost mHost = new AppHost();

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void settingsHoldEveryKeyRelabelTheMainScreenAndStoreTheRadius() throws Exception {
        MainActivity main = (MainActivity) mHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = mHost.start(shadowOf(main).getNextStartedActivity());
        for (String key : KEYS) {
            assertNotNull(key, settings.findPreference(key));
        }

        ((EditTextPreference) settings.findPreference("BLUE_BTN_LABEL")).setText("Home");
        // MainActivity is still alive behind settings, so the new label reaches its button without
        // a relaunch.
        assertEquals("Home", ((Button) main.findViewById(R.id.button_blue)).getText().toString());

        NumberPickerPreference radius = (NumberPickerPreference) settings.findPreference("RADIUS");
        ListView list = settings.getListView();
        int position = 0;
        // The list adapter holds Preference objects as items, so the loop compares by identity to
        // find the RADIUS row.
        while (list.getAdapter().getItem(position) != radius) {
            position++;
        }
        // Before any change the row shows the starting radius of 500 with its " m" suffix.
        assertEquals("500 m", widgetText(list, position));
        shadowOf(list).performItemClick(position);
        AlertDialog dialog = (AlertDialog) radius.getDialog();
        // The picker is reached by walking the dialog's view tree; setting 800 and pressing OK
        // commits it.
        findPicker(dialog.getWindow().getDecorView()).setValue(800);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();

        // The radius is stored as an int under "RADIUS"; 0 is only the fallback used if the key is
        // missing.
        assertEquals(800, PreferenceManager.getDefaultSharedPreferences(main).getInt("RADIUS", 0));
        assertEquals("800 m", widgetText(list, position));
    }

    private String widgetText(ListView list, int position) {
        // Builds a fresh row from the adapter rather than reading a laid-out child, so the text
        // reflects the preference's current value.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.preference_int_widget_textview)).getText().toString();
    }

    private NumberPicker findPicker(View view) {
        // Depth-first: returns the first NumberPicker found, or null when the subtree holds none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }
}
