/*
 * Declares the plugin lifecycle and event entry points. Both load and init return the plugin, so
 * setup calls can be chained. Events then arrive as a raw string, as a map, or as a type name with
 * a JSON string.
 */
package com.evberen.analytics.plugin.intf;

import java.util.Map;

/**
 * An analytics plugin: loaded and initialised with its configuration, then handed events.
 *
 * @param <K> key type of event and tag maps
 * @param <V> value type of event and tag maps
 */
public interface AnalyticsPlugin<K, V> {

	AnalyticsPlugin<K, V> load(PluginCallBack pluginCallBacks, DeviceContext context,
			AuthCallBack authCallBack, String collectorApi);

	AnalyticsPlugin<K, V> init(Map<K, V> customTags, ConfigCallBack mConfigCallBack);

	DeviceContext getContext();

	void handleEvent(String eventInfo);

	void handleEvent(Map<K, V> eventInfo);

	void handleEvent(String eventType, String eventJson);

	void handleAddtionalData(Map<K, V> extraInfo);

	void handleAddtionalData(K key, V value);
}
