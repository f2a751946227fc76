/*
 * Maps event fields and numeric event-type codes to their JSON parameter values. parse works the
 * other way, from a received value back to its constant.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

public enum EventContextKeys implements JSONKey {

	EVENT_TYPE("et"),
	EVENT_OCCURENCE_TIME("eot"),
	ERROR_REASON_CODE("erc"),
	
	SESSION_INIT("1"),
	
	PLAYERLOAD("2"),
	ADSTARTED("3"),
	ADSKIPED("4"),
	ADENDEDUSER("5"),
	ADENDED("6"),
	
	PLAYBACK_STARTED("7"),
	PLAYBACK_ENDUSER("8"),
	PLAYBACK_END("9"),	
	SEEK("10"),
	
	BUFFER_START("11"),
	BUFFER_END("12"),
	
	PLAYBACK_PAUSE("13"),
	PLAYBACK_RESUME("14"),
	HEART_BEAT("15"),
	ERROR("16"),
	
	BITRATE("17"),
	ERROR_STATE("-2"),

	IDLE_RESET("-1"); 
	



	private final String paramKey;
	
	private EventContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	@Override
	public String getParamKey() {
		return paramKey;
	}
	
	/**
	 * Scans values() in declaration order and returns null for an unknown or null value, because
	 * equals(null) is false. Every param key here is distinct, so at most one constant can match.
	 */
	public static EventContextKeys parse(String value) {
		EventContextKeys match = null;
		for (EventContextKeys key : EventContextKeys.values()) {
			if (key.getParamKey().equals(value)) {
				match = key;
				break;
			}
		}
		return match;
	}

}
