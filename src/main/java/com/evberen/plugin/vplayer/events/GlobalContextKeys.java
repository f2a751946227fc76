/*
 * Holds the agent-context key and two agent codes as JSON parameter values.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

public enum GlobalContextKeys implements JSONKey{

	AGENT_CONTEXT("gctx"),
	USAGE_AGENT("1"),
	ANALYTICS_AGENT("2");

	private final String paramKey;

	GlobalContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}

	@Override
	public String getParamKey() {
		return paramKey;
	}

	/**
	 * Searches EventContextKeys rather than this enum, so parse("2") yields PLAYERLOAD. It returns
	 * null when nothing matches.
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
