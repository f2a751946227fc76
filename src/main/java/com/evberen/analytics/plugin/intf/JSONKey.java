/*
 * HeartbeatManager and DeviceUtils call getParamKey to name the entries of the maps they build.
 */
package com.evberen.analytics.plugin.intf;

/**
 * A key with the short name it is sent under.
 */
public interface JSONKey {

	String getParamKey();
}
