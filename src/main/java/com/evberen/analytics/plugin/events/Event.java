package com.evberen.analytics.plugin.events;

import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable once created, apart from the parameter map, which getParameterMap hands out directly.
 */
public final class Event {

	private final Map<String, String> parameterMap;
	private final String responseKey;

	private Event(Map<String, String> parameterMap, String responseKey) {
		super();
		this.parameterMap = parameterMap;
		this.responseKey = responseKey;
	}

	public Map<String, String> getParameterMap() {
		return parameterMap;
	}

	public static Event create(Map<String, String> eventData, String responseKey) {
		// The occurrence time goes in first, so it leads the LinkedHashMap order. A key of the
		// same name in eventData replaces its value but keeps it first. Null eventData makes
		// putAll throw.
		Event e = new Event(new LinkedHashMap<String, String>(), responseKey);
		e.parameterMap.put(EventContextKeys.EVENT_OCCURENCE_TIME.getParamKey(),
				String.valueOf(System.currentTimeMillis()));
		e.parameterMap.putAll(eventData);
		return e;
	}

	public String getResponseKey() {
		return responseKey;
	}

}
