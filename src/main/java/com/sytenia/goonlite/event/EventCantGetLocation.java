/*
 * Logs a line each time this event, which carries no data, is constructed.
 */
package com.sytenia.goonlite.event;

import com.sytenia.goonlite.util.LogUtils;

public class EventCantGetLocation {
	public EventCantGetLocation() {
		LogUtils.i(EventCantGetLocation.class.getSimpleName(), "Event Cant Get Location is fired");
	}
}
