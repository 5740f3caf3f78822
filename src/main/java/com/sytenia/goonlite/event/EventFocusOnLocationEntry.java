/*
 * Carries one LocationEntry in a public, mutable field as the payload of a focus event.
 */
package com.sytenia.goonlite.event;

import com.sytenia.goonlite.db.LocationEntry;

public class EventFocusOnLocationEntry {
	public LocationEntry entry;

	public EventFocusOnLocationEntry(LocationEntry entry) {
		this.entry = entry;
	}

}
