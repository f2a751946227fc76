/*
 * Holds JSON keys for the player context; each constant carries the short parameter key that
 * getParamKey returns.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

public enum PlayerContextKeys implements JSONKey {

	SESSION_ID("sid");

	private final String paramKey;

	private PlayerContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	@Override
	public String getParamKey() {
		return paramKey;
	}

}
