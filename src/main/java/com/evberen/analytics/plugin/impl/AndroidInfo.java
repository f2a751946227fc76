/*
 * Declares read-only accessors for device build details, one string each, plus the player platform
 * name, with no setters.
 */
package com.evberen.analytics.plugin.impl;

/**
 * Hardware and build details of the device, read from android.os.Build.
 */
interface AndroidInfo {

	String getSerial();

	String getProduct();

	String getModel();

	String getManufacturer();

	String getId();

	String getHost();

	String getHardware();

	String getFingerPrint();

	String getDevice();

	String getBuildUser();

	String getBuildType();

	String getBuildTags();

	String getBrand();

	String getBootloader();

	String getBoard();

	/**
	 * The player platform, stored as the device type.
	 */
	String getPlayer();
}
