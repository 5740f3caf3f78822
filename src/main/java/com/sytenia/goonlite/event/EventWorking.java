/*
 * Signals whether ProcessorService is running: posted true on create, false on destroy.
 */
package com.sytenia.goonlite.event;

public class EventWorking {
	public boolean working;

	public EventWorking(boolean working) {
		this.working = working;
	}

}
