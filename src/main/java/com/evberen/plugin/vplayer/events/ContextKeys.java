/*
 * Maps player-context fields (device, location, content, session and per-event data) and three
 * ad-position codes to the short JSON parameter names returned by getParamKey. Its static helper
 * resolves an accessor name to a DeviceContextKey constant, not to one of these.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

import java.util.LinkedList;
import java.util.List;

public enum ContextKeys implements JSONKey {
	
	ATTRIBUTE1("a1"),
	ATTRIBUTE2("a2"),
	ATTRIBUTE3("a3"),
	
	DEVICE_OS("dos"),
	ANALYTICS_VERSION("av"),
	CONNECTION_TYPE("cnt"),
	
	VENDOR_ID("vi"),
	USER_ID("ui"),
	BOX_ID("bi"),
	DEVICE_ID("di"),
	DEVICE_TYPE("dt"),
	DEVICE_CLIENT("dc"),
	PLAYER_NAME("pln"),
	PLAYER_VERSION("plv"),
	APP_VERSION("appv"),

	COUNTRY("con"),
	STATE("st"),
	CITY("c"),

	CONTENT_TYPE("ct"),
	CHANNEL_ID("ci"),
	CHANNEL_NAME("cn"),
	PROGRAM_ID("pi"),
	EPISODE_NUMBER("en"),
	SEASON_NUMBER("sn"),
	SUB_CATEGORY("sc"),
	PROGRAM_NAME("pn"),
	GENRE("g"),
	LANGUAGE("l"),
	CONTENT_DELIVERY_NETWORK("cdn"),
	CLIENT_IP("ip"),
	NAVIGATION_FROM("nf"),
	CARRIER("np"),
	IS_SUBSCRIBED("is"),
	INTERNET_PROVIDER("isp"),
	AUTO_PLAY("ap"),
	VIDEO_LIST("vl"),
	PRODUCT_NAME("pdn"),
	STREAM_URL("su"),
	AD_TYPE("at"),
	PARTNER_ID("ptri"),
	PARTNER_NAME("ptrn"),
	
	SESSION_KEY("sk"),
	PLAY_SESSION_KEY("psk"),

	EVENT_TYPE("et"),
	EVENT_MESSAGE("em"),
	TIME_STAMP("ts"),
	EVENT_COUNTER("ec"),
	PLAYER_POSITION("pp"),
	PLAYER_STATE("ps"),
	START_TIME_POSITION("sp"),
	END_TIME_POSITION("ep"),
	BIT_RATE("br"),
	VIDEO_LENGTH("tvl"),
	
	
	/* Ad Events */
	PRE_ROLL("0"),
	MID_ROLL("1"),
	POST_ROLL("2");
	


	private final String paramKey;
	
	private ContextKeys(String paramKey) {
		this.paramKey = paramKey;
	}


	@Override
	public String getParamKey() {
		return paramKey;
	}
	
	/**
	 * Strips every "get" from the name, splits before each capital that follows a lowercase
	 * letter, then upper-cases the parts and joins them with underscores: "getIpAddress" gives
	 * "Ip" and "Address", then IP_ADDRESS. A name with no matching constant, or an empty one,
	 * gives null; a null argument throws NullPointerException.
	 */
	public static DeviceContextKey valueOfMethod(String methodName){
		
		String _methodName = methodName.replaceAll("get", "");
		String _eachToken = "";
		List<String> tokens = new LinkedList<String>();
		
		for (int i = 0, len = _methodName.length(); i < len; ++i) {
			char ch = _methodName.charAt(i);			
			
			if(i < len-1 && Character.isLowerCase(ch) && Character.isUpperCase(_methodName.charAt(i+1))){
				tokens.add(_eachToken + ch);
				_eachToken = "";
			}else{				
				_eachToken = _eachToken + ch;
			}
		}

		// Adds the last run, which no following capital closes.
		tokens.add(_eachToken);
		
		String key = "";
		
		for (String each : tokens) {
			key = key + each.toUpperCase() + "_";
		}

		DeviceContextKey result = null; 
		
		// valueOf throws IllegalArgumentException for an unknown name, and swallowing it is what
		// produces the null result.
		try { 
			result = DeviceContextKey.valueOf(key.substring(0, key.length() - 1)); 
		} catch (Throwable e) {
		
		}
		
		return result;
	}



}
