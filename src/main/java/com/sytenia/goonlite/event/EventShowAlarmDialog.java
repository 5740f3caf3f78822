/*
 * Carries the LocationEntry that ProcessorService matched, for showing an alarm dialog.
 */
package com.sytenia.goonlite.event;

import com.sytenia.goonlite.db.LocationEntry;

public class EventShowAlarmDialog {
	public LocationEntry entry;

	public EventShowAlarmDialog(LocationEntry entry) {
		this.entry = entry;
	}
}
