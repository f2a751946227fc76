package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.intf.AnalyticsPlugin;
import com.evberen.analytics.plugin.intf.AuthCallBack;
import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.analytics.plugin.intf.PluginCallBack;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;

import java.util.Map;

/**
 * No-op base for VideoAnalyticsPlugin, so subclasses override only the callbacks they need.
 */
public abstract class AbstractVideoPlugin implements VideoAnalyticsPlugin<String, String> {

	/**
	 * Returns null unless overridden. Callers that chain on the result need a subclass that
	 * returns a plugin.
	 */
	@Override
	public AnalyticsPlugin<String, String> load(PluginCallBack pluginCallBacks,
			DeviceContext context, AuthCallBack authCallBack, String collectorApi) {
		return null;
	}

	/**
	 * Null by default. A subclass supplies the device context.
	 */
	@Override
	public DeviceContext getContext() {
		return null;
	}

	/**
	 * Returns null by default, like load, so chained calls need an override.
	 */
	@Override
	public AnalyticsPlugin<String, String> init(Map<String, String> customTags,
			ConfigCallBack mConfigCallBack) {
		return null;
	}

	/**
	 * Every handler from here down does nothing. An override is needed for any event a subclass
	 * wants to record.
	 */
	@Override
	public void handleSeek(Map<String, String> customTags) {

	}

	@Override
	public void handleEvent(String eventInfo) {

	}

	@Override
	public void handleEvent(Map<String, String> eventInfo) {

	}

	@Override
	public void handleEvent(String eventType, String eventJson) {

	}

	@Override
	public void handleAddtionalData(Map<String, String> extraInfo) {

	}

	@Override
	public void handleAddtionalData(String key, String value) {

	}

	@Override
	public void handleBufferStart() {

	}

	@Override
	public void handleBufferEnd() {

	}

	@Override
	public void handlePlay() {

	}

	@Override
	public void handlePlayerPreparing() {

	}

	@Override
	public void handlePlayerPrepared() {

	}

	@Override
	public void handleStarted() {

	}

	@Override
	public void handlePlayEnd(String endReasonCode) {

	}

	@Override
	public void handleResume(Boolean isResumeBuffering) {

	}

	@Override
	public void handlePause() {

	}

	@Override
	public void handleReset() {

	}

	@Override
	public void handleError(String errorCode) {

	}

	@Override
	public void handleSessionInit(PluginCallBack pluginCallBacks) {

	}

	@Override
	public void handleSessionInit() {

	}

	@Override
	public void handleSeekStart(Long fromStartHead) {

	}

	@Override
	public void handleSeekEnd(Long toStartHead) {

	}

	@Override
	public void handleEnterBackground() {

	}

	@Override
	public void handleExitBackground() {

	}

	@Override
	public void handleApplicationClose() {

	}

	@Override
	public void handlePlayEndWithPostRoll(String endReasonCode) {

	}

	@Override
	public void handleSwitchRequested(Integer bitRateBps) {

	}

	@Override
	public void handleSwitchTo(Integer bitRateBps) {

	}

	@Override
	public void handleFullScreen(Boolean entering) {

	}

	@Override
	public void handleAdLoaded(Map<String, String> adObject) {

	}

	@Override
	public void handleAdStarted() {

	}

	@Override
	public void handleAdFirstQuartile() {

	}

	@Override
	public void handleAdMidPoint() {

	}

	@Override
	public void handleAdThirdQuartile() {

	}

	@Override
	public void handleAdComplete() {

	}

	@Override
	public void handleAdStopped() {

	}

	@Override
	public void handleStop() {

	}

	@Override
	public void handlePlayBackComplete() {

	}

	@Override
	public void handleAdEnd(Integer endReasonCode) {

	}

	@Override
	public void handleAdError(Map<String, String> adObject) {

	}

}
