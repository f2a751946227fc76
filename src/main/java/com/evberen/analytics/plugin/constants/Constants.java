package com.evberen.analytics.plugin.constants;

/**
 * End-reason code strings. The fields are not final, so any code can reassign them.
 */
public class Constants {

	public static String PLAYBACK_ENDED = "0";

	public static String PLAYBACK_ENDUSER = "1";
}
