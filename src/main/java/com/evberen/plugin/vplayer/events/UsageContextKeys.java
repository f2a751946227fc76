/*
 * Maps app-usage fields (event timing, user profile and location) and three usage event codes to
 * JSON parameter names.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

public enum UsageContextKeys implements JSONKey {

	EVENT_TYPE("uet"),
	EVENT_END("ued"),
	EVENT_START_TIME("ust"),
	EVENT_END_TIME("uot"),
	EVENT_DURATION("ud"),
	
	ERROR_REASON_CODE("urc"),
	
	USER_ID("uuid"),
	AGE("ua"),
	AGENT_VERSION("uav"),
	GENDER("ugi"),
	LONGITUDE("ull"),
	LATITUDE("ula"),
	
	SESSION_INIT("1"),
	SESSION_END("2"),
	APP_CLOSE("16");
	


	private final String paramKey;
	
	private UsageContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	@Override
	public String getParamKey() {
		return paramKey;
	}
	
	/**
	 * Returns the constant whose param key equals value, for example "16" gives APP_CLOSE. It
	 * returns null for an unknown or null input, and keys are distinct, so the first match is the
	 * only one.
	 */
	public static UsageContextKeys parse(String value) {
		UsageContextKeys match = null;
		for (UsageContextKeys key : UsageContextKeys.values()) {
			if (key.getParamKey().equals(value)) {
				match = key;
				break;
			}
		}
		return match;
	}

}
