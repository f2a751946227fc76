/*
 * Extends the plugin lifecycle with one handler per player or ad event of a play session. Most
 * events come in two forms: one with no argument or a single value, and one with a map of tags. Ad
 * progress arrives as separate quartile, start, complete, skip and end callbacks.
 */
package com.evberen.analytics.plugin.intf;

import java.util.Map;

/**
 * Player events of one play session. The Map handlers take the tags the StateMachine builds.
 */
public interface VideoAnalyticsPlugin<K, V> extends AnalyticsPlugin<K, V> {

	void handleSessionInit();

	void handleSessionInit(PluginCallBack pluginCallBacks);

	void handlePlayerLoad(Map<K, V> map);

	void handlePlay();

	void handlePlayerPreparing();

	void handlePlayerPrepared();

	void handleStarted();

	void handlePlayStart(Map<K, V> map);

	void handlePause();

	void handlePause(Map<K, V> map);

	void handleResume(Boolean isResumeBuffering);

	void handleResume(Map<K, V> map);

	void handleSeek(Map<K, V> map);

	/**
	 * Seek start and seek end each take a boxed Long play-head position, so a caller may pass
	 * null.
	 */
	void handleSeekStart(Long fromStartHead);

	void handleSeekEnd(Long toStartHead);

	void handleBufferStart();

	void handleBufferStart(Map<K, V> map);

	void handleBufferEnd();

	void handleBufferEnd(Map<K, V> map);

	void handleUpdateBitrate(Map<K, V> map);

	/**
	 * Bitrates are boxed Integer values in bits per second, as the parameter names state.
	 */
	void handleSwitchRequested(Integer bitRateBps);

	void handleSwitchTo(Integer bitRateBps);

	void handleFullScreen(Boolean entering);

	void handleStop();

	void handleReset();

	void handleError(String errorCode);

	void handlePlayEnd(String endReasonCode);

	void handlePlayEnd(Map<K, V> map);

	void handlePlayEndByUser(Map<K, V> map);

	void handlePlayEndWithPostRoll(String endReasonCode);

	void handlePlayBackComplete();

	void handleEnterBackground();

	void handleExitBackground();

	void handleApplicationClose();

	void handleAdLoaded(Map<K, V> adObject);

	void handleAdStart(Map<K, V> map);

	void handleAdStarted();

	void handleAdFirstQuartile();

	void handleAdMidPoint();

	void handleAdThirdQuartile();

	void handleAdComplete();

	void handleAdStopped();

	void handleAdSkip(Map<K, V> map);

	void handleAdEnd(Integer endReasonCode);

	void handleAdEnd(Map<K, V> map);

	void handleAdEndByUser(Map<K, V> map);

	void handleAdError(Map<K, V> adObject);
}
