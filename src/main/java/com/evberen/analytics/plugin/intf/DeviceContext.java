/*
 * Holds device, SIM, network, application and build details as string properties with getters and
 * setters, plus a keyed store reached through setData and getData. DeviceUtils.collateDeviceData
 * reads an instance by reflection. Every public getter that takes no arguments and returns String,
 * and whose name DeviceContextKey.valueOfMethod recognises, becomes an entry, followed by
 * everything in getAllExtraInformation. Adding, renaming or retyping a getter therefore changes
 * the collated payload without any other code change.
 */
package com.evberen.analytics.plugin.intf;

import com.evberen.plugin.vplayer.events.DeviceContextKey;

import java.util.Map;

/**
 * Device, network and build details, sent with usage events.
 */
public interface DeviceContext {

	/**
	 * collateDeviceData drops a getter whose value is null, so a null from any getter here leaves
	 * that field out of the payload rather than sending it empty.
	 */
	String getVendorId();

	String getViewerId();

	String getViewerDiagnosticsId();

	String getDeviceId();

	String getVersion();

	String getUserId();

	String getPlayerId();

	String getSimNumber();

	String getSimSerialNumber();

	String getPlatformOsId();

	String getDeviceSoftwareVersion();

	String getNetworkCountryIso();

	String getNetworkOperator();

	String getNetworkOperatorName();

	String getSimCountryIso();

	String getSimOperator();

	String getSimOperatorName();

	String getSubscriberId();

	String getNetworkType();

	String getPhoneType();

	void setData(DeviceContextKey key, String value);

	void setData(String key, String value);

	void setVendorId(String vendorId);

	void setViewerId(String viewerId);

	void setViewerDiagnosticsId(String viewerDiagnosticsId);

	void setDeviceId(String deviceId);

	void setVersion(String version);

	void setUserId(String userId);

	void setPlayerId(String playerId);

	void setSimNumber(String simNumber);

	void setSimSerialNumber(String simSerialNumber);

	void setPlatformOsId(String androidId);

	void setDeviceSoftwareVersion(String deviceSoftwareVersion);

	void setNetworkCountryIso(String networkCountryIso);

	void setNetworkOperator(String networkOperator);

	void setNetworkOperatorName(String networkOperatorName);

	void setSimCountryIso(String simCountryIso);

	void setSimOperator(String simOperator);

	void setSimOperatorName(String simOperatorName);

	void setSubscriberId(String subsciberId);

	void setNetworkType(String networkType);

	void setPhoneType(String phoneType);

	/**
	 * Takes a parameter, so collateDeviceData's reflection skips it even though it returns String;
	 * the same holds for the DeviceContextKey overload.
	 */
	String getData(String key);

	String getData(DeviceContextKey key);

	/**
	 * A no-argument String getter, so collateDeviceData includes it whenever
	 * DeviceContextKey.valueOfMethod maps the name getIPAddress.
	 */
	String getIPAddress();

	void setIPAddress(String ipAddress);

	String getBackUpAgentName();

	String getApplicationClassName();

	String getApplicationName();

	String getPackageName();

	String getBoard();

	String getBootloader();

	String getBrand();

	String getDevice();

	String getFingerPrint();

	String getHardware();

	String getHost();

	String getId();

	String getManufacturer();

	String getModel();

	String getProduct();

	String getSerial();

	String getBuildTags();

	String getBuildType();

	String getBuildUser();

	void setBackUpAgentName(String backUpAgentName);

	void setApplicationClassName(String className);

	void setApplicationName(String name);

	void setPackageName(String packageName);

	void setBoard(String board);

	void setBootloader(String bootloader);

	void setBrand(String brand);

	void setDevice(String device);

	void setFingerPrint(String fingerPrint);

	void setHardware(String hardwareDesc);

	void setHost(String hostDesc);

	void setId(String id);

	void setManufacturer(String manufacturer);

	void setModel(String model);

	void setProduct(String product);

	void setSerial(String serial);

	void setBuildTags(String tags);

	void setBuildType(String buildType);

	void setBuildUser(String buildUser);

	/**
	 * collateDeviceData copies this map last with putAll, outside its try block. An entry here
	 * therefore replaces a getter value with the same key, and a null map would throw.
	 */
	Map<String, String> getAllExtraInformation();

	String getDeviceType();

	void setDeviceType(String playerName);
}
