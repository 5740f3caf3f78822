/*
 * Carries in a public field the LocationEntry that an event reports as deleted.
 */
package com.sytenia.goonlite.event;

import com.sytenia.goonlite.db.LocationEntry;

public class EventLocationDelete {
	public LocationEntry entry;

	public EventLocationDelete(LocationEntry entry) {
		this.entry = entry;
	}

}
