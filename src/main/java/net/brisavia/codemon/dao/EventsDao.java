/*
 * Caches the current event in a static field and persists it through EventInfo, loading it back
 * lazily when the cache is empty.
 */
package net.brisavia.codemon.dao;

import android.content.Context;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.game.EventInfo;

public class EventsDao {

	private static EventInfo sLastEventInfo = null;
	
	private EventsDao() {
		
	}

	public static void updateEventInfo(String name, String type,
			int primaryElement, int secondaryElement, long remainingMilis) {
		Context context = Application.getContext();
		// Only a new name replaces and saves the cache. The remaining time is turned into an
		// absolute end time in milliseconds.
		if (sLastEventInfo == null || !sLastEventInfo.getName().equals(name)) {
			sLastEventInfo = new EventInfo(name, type, primaryElement,
					secondaryElement, remainingMilis
			+ System.currentTimeMillis());
			sLastEventInfo.save(context);
		}
	}

	public static EventInfo getCurrentEvent(Context c) {
		if (sLastEventInfo == null) {
			sLastEventInfo = EventInfo.load(c);
		}
		return sLastEventInfo;
	}
}
