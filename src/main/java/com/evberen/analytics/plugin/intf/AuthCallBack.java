package com.evberen.analytics.plugin.intf;

/**
 * Callback handed to a plugin's load.
 */
public interface AuthCallBack {
}
