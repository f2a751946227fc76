/*
 * HeartbeatManager.startPulse reads the heartbeat rate on every start, and a rate of zero or less
 * makes the scheduler reject it.
 */
package com.evberen.analytics.plugin.intf;

/**
 * Supplies the collector settings when a video analytics plugin is created.
 */
public interface ConfigCallBack {

	String getAuthKey();

	/**
	 * The full URL events are sent to.
	 */
	String getCollectorIP();

	/**
	 * Seconds between heartbeats; null means the default of 120.
	 */
	Long getHeartBeatRate();
}
