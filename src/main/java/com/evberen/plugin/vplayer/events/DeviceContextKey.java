/*
 * Maps device hardware, build, SIM, network and application attributes to the short JSON parameter
 * names returned by getParamKey. valueOfMethod resolves a camel-case accessor name to one of these
 * constants, and returns null when none matches.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

import java.util.LinkedList;
import java.util.List;

public enum DeviceContextKey implements JSONKey {
	

	VENDOR_ID("vi"),
	VIEWER_ID("dvwi"),
	VIEWER_DIAGNOSTICS_ID("dvdi"),
	
	TITLE("dti"),
	SUB_CATEGORY("dscat"),
	DEVICE_ID("di"),
	DEVICE_TYPE("dt"),
	VERSION("dver"),
	USER_ID("ui"),
	PLAYER_ID("dpi"),
	SIM_NUMBER("dsn"),
	SIM_SERIAL_NUMBER("dssn"),
	PLATFORM_OS_ID("dpoi"),
	DEVICE_SOFTWARE_VERSION("dsv"),
	
	NETWORK_COUNTRY_ISO("dnci"),
	NETWORK_OPERATOR("dno"),
	NETWORK_OPERATOR_NAME("dnom"),
	SIM_COUNTRY_ISO("dsci"),
	SIM_OPERATOR("dso"),
	SIM_OPERATOR_NAME("dson"),
	SUBSCRIBER_ID("dsbi"),
	
	NETWORK_TYPE("dnt"),
	IP_ADDRESS("dip"),
	PHONE_TYPE("dpt"),
	
	BACK_UP_AGENT_NAME("dbua"),
	APPLICATION_CLASS_NAME("dacn"),
	APPLICATION_NAME("dan"),
	PACKAGE_NAME("dpan"),

	BOARD("dbo"),
	BOOTLOADER("dboot"),
	BRAND("dban"),
	DEVICE("dd"),
	FINGER_PRINT("dfp"),
	HARDWARE("dhd"),
	HOST("dhost"),
	ID("did"),
	MANUFACTURER("dmanu"),
	MODEL("dmod"),
	PRODUCT("dpro"),
	SERIAL("dser"),
	BUILD_TAGS("dtag"),
	BUILD_TYPE("dtype"),
	BUILD_USER("dusr"),
	
	DEVICE_CODE_NAME("dcan"),
	DEVICE_ENGINE_CODE("deng"),
	
	DEVICE_COOKIES("dcok"),
	DEVICE_USER_AGENT("dua"),
	DEVICE_LANG("dlang");

	private final String paramKey;
	
	private DeviceContextKey(String paramKey) {
		this.paramKey = paramKey;
	}
	@Override
	public String getParamKey() {
		return paramKey;
	}
	
	/**
	 * A run of capitals is not split: "getSIMSerialNumber" becomes "SIMSerial" and "Number". The
	 * lookup is then SIMSERIAL_NUMBER, which finds nothing and returns null, while
	 * "getSimSerialNumber" reaches SIM_SERIAL_NUMBER.
	 */
	public static DeviceContextKey valueOfMethod(String methodName){
		
		String _methodName = methodName.replaceAll("get", "");
		String _eachToken = "";
		List<String> tokens = new LinkedList<String>();
		
		for (int i = 0, len = _methodName.length(); i < len; ++i) {
			char ch = _methodName.charAt(i);			
			
			// The i < len-1 check keeps charAt(i+1) inside the string, so the final character
			// always lands in the else branch.
			if(i < len-1 && Character.isLowerCase(ch) && Character.isUpperCase(_methodName.charAt(i+1))){
				tokens.add(_eachToken + ch);
				_eachToken = "";
			}else{				
				_eachToken = _eachToken + ch;
			}
		}

		tokens.add(_eachToken);
		
		String key = "";
		
		for (String each : tokens) {
			key = key + each.toUpperCase() + "_";
		}

		DeviceContextKey result = null; 
		
		try { 
			// Drops the trailing underscore. The key holds at least one underscore, even for an
			// empty name, so the index is never negative.
			result = DeviceContextKey.valueOf(key.substring(0, key.length() - 1)); 
		} catch (Throwable e) {
		
		}
		
		return result;
	}
}
