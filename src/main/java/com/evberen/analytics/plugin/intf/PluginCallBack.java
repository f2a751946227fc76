package com.evberen.analytics.plugin.intf;

/**
 * Callback handed to a plugin's load and session init.
 */
public interface PluginCallBack {
}
