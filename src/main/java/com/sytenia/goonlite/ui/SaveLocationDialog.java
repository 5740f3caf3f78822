/*
 * Asks for a tag for a new entry and hands the tagged entry to the host activity. newInstance
 * stores the entry both in a field and as a serializable argument, and onCreateDialog reads it
 * back from the arguments, so a dialog the system recreates from its arguments still has it. OK
 * writes the typed text into the entry's tag before calling the host; Cancel leaves the entry
 * untouched.
 */
package com.sytenia.goonlite.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.sytenia.goonlite.R;
import com.sytenia.goonlite.db.LocationEntry;
import com.sytenia.goonlite.util.LogUtils;

/**
 * Dialog that asks for the tag of a new entry before it is saved. The host activity implements
 * {@link SaveLocationDialogActions} and dismisses the dialog in both callbacks.
 */
public class SaveLocationDialog extends DialogFragment {

	private static final String TAG = SaveLocationDialog.class.getSimpleName();

	/**
	 * Set by newInstance, then replaced in onCreateDialog by the object read from the arguments;
	 * that object is the one OK tags and passes on.
	 */
	LocationEntry mEntry;

	private EditText mTagEditText;

	public static SaveLocationDialog newInstance(LocationEntry entry) {
		SaveLocationDialog fragment = new SaveLocationDialog();
		fragment.mEntry = entry;
		Bundle args = new Bundle();
		args.putSerializable("ENTRY", entry);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Implemented by the host activity: OK hands over the tagged entry to save, Cancel saves
	 * nothing.
	 */
	public interface SaveLocationDialogActions {
		public void onSaveLocationCancel();

		public void onSaveLocationOk(LocationEntry entry);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read from the arguments rather than trusting mEntry, which only the instance built by
		// newInstance has set.
		mEntry = (LocationEntry) getArguments().getSerializable("ENTRY");
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_location, null);
		mTagEditText = (EditText) view.findViewById(R.id.edit_text_tag);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.save_location_title);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty field gives an empty tag, which Utils.getLocationEntryTitle treats as
				// no tag, so the list then shows the type name.
				mEntry.tag = mTagEditText.getText().toString();
				LogUtils.i(TAG, "Save location with tag: " + mEntry.tag);
				((SaveLocationDialogActions) getActivity()).onSaveLocationOk(mEntry);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				LogUtils.i(TAG, "Save location cancelled");
				((SaveLocationDialogActions) getActivity()).onSaveLocationCancel();
			}
		});
		return builder.create();
	}

}
