/*
 * Holds one device's descriptive values in memory as strings and keeps them in two separate maps.
 * Each typed setter stores its value in deviceData under the param key of its matching
 * DeviceContextKey, and the matching getter reads that same key back. Both setData overloads write
 * only to extraInformation, which is read back only as a whole copy through
 * getAllExtraInformation. Every setter drops null arguments, so a stored value can be replaced but
 * never removed. Getters return null for anything not yet set.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.plugin.vplayer.events.DeviceContextKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evberen.plugin.vplayer.events.DeviceContextKey.*;

/**
 * Package-private, so code outside this package gets instances only through
 * Factory.createDeviceContext, typed as the DeviceContext interface.
 */
class DeviceContextImpl implements DeviceContext{
    
    /**
     * Typed device values keyed by DeviceContextKey param-key strings. LinkedHashMap keeps the
     * order in which each key was first stored, and re-setting a key keeps its original position.
     */
    final Map<String,String> deviceData = new LinkedHashMap<>();
     /**
      * Free-form entries written by the two setData overloads, also in first-insertion order. The
      * same string key can exist here and in deviceData at once, holding different values, because
      * no method writes to both maps.
      */
     final Map<String,String> extraInformation = new LinkedHashMap<>() ;

    /**
     * Like every typed getter here, this does a single lookup by param key and returns null if the
     * matching setter was never called with a non-null value.
     */
    @Override
    public String getVendorId() {
        return deviceData.get(VENDOR_ID.getParamKey());
    }

    @Override
    public String getViewerId() {
        return deviceData.get(VIEWER_ID.getParamKey());
    }

    @Override
    public String getViewerDiagnosticsId() {
        return deviceData.get(VIEWER_DIAGNOSTICS_ID.getParamKey());
    }

    @Override
    public String getDeviceId() {
        return deviceData.get(DEVICE_ID.getParamKey());
    }

    @Override
    public String getVersion() {
        return deviceData.get(VERSION.getParamKey());
    }

    @Override
    public String getUserId() {
        return deviceData.get(USER_ID.getParamKey());
    }

    @Override
    public String getPlayerId() {
        return deviceData.get(PLAYER_ID.getParamKey());
    }

    @Override
    public String getSimNumber() {
        return deviceData.get(SIM_NUMBER.getParamKey());
    }

    @Override
    public String getSimSerialNumber() {
        return deviceData.get(SIM_SERIAL_NUMBER.getParamKey());
    }

    @Override
    public String getPlatformOsId() {
        return deviceData.get(PLATFORM_OS_ID.getParamKey());
    }

    @Override
    public String getDeviceSoftwareVersion() {
        return deviceData.get(DEVICE_SOFTWARE_VERSION.getParamKey());
    }

    @Override
    public String getNetworkCountryIso()  {
        return  deviceData.get(NETWORK_COUNTRY_ISO.getParamKey());
    }

    @Override
    public String getNetworkOperator()  {
        return  deviceData.get(NETWORK_OPERATOR.getParamKey());
    }
    @Override
    public String getNetworkOperatorName()  {
        return deviceData.get(NETWORK_OPERATOR_NAME.getParamKey());
    }

    @Override
    public String getSimCountryIso()  {
        return deviceData.get(SIM_COUNTRY_ISO.getParamKey());
    }

    @Override
    public String getSimOperator()  {
        return deviceData.get(SIM_OPERATOR.getParamKey());
    }

    @Override
    public String getSimOperatorName()  {
        return deviceData.get(SIM_OPERATOR_NAME.getParamKey());
    }

    @Override
    public String getSubscriberId()  {
        return deviceData.get(SUBSCRIBER_ID.getParamKey());
    }

    @Override
    public String getNetworkType()  {
        return deviceData.get(NETWORK_TYPE.getParamKey());
    }

    @Override
    public String getPhoneType()  {
        return deviceData.get(PHONE_TYPE.getParamKey());
    }
    
    /**
     * A null key or value leaves the map untouched. The entry is stored under key.getParamKey(),
     * so setData(k, v) and setData(k.getParamKey(), v) replace each other's entry.
     */
    @Override
    public void setData(DeviceContextKey key, String value) {
        if (key != null && value != null)
            extraInformation.put(key.getParamKey(), value);
    }

    /**
     * Stores any non-null string key in extraInformation, and a second call with the same key
     * overwrites the first. Passing a DeviceContextKey's param key here does not update the typed
     * value that getData or the typed getters return.
     */
    @Override
    public void setData(String key, String value) {
        if (key != null && value != null)
            extraInformation.put(key, value);
    }

    /**
     * Null is ignored rather than stored. For example, setVendorId("v1") followed by
     * setVendorId(null) leaves getVendorId() returning "v1". All the typed setters below follow
     * this same rule.
     */
    @Override
    public void setVendorId(String vendorId) {
        if (vendorId != null)
            deviceData.put(VENDOR_ID.getParamKey(), vendorId);
    }

    @Override
    public void setViewerId(String viewerId) {
        if (viewerId != null)
            deviceData.put(VIEWER_ID.getParamKey(), viewerId);
    }

    @Override
    public void setViewerDiagnosticsId(String viewerDiagnosticsId) {
        if (viewerDiagnosticsId != null)
            deviceData.put(VIEWER_DIAGNOSTICS_ID.getParamKey(), viewerDiagnosticsId);
    }

    @Override
    public void setDeviceId(String deviceId) {
        if (deviceId != null)
            deviceData.put(DEVICE_ID.getParamKey(), deviceId);
    }

    @Override
    public void setVersion(String version) {
        if (version != null)
            deviceData.put(VERSION.getParamKey(), version);
    }

    @Override
    public void setUserId(String userId) {
        if (userId != null)
            deviceData.put(USER_ID.getParamKey(), userId);
    }

    @Override
    public void setPlayerId(String playerId) {
        if (playerId != null)
            deviceData.put(PLAYER_ID.getParamKey(), playerId);
    }

    @Override
    public void setSimNumber(String simNumber) {
        if (simNumber != null)
            deviceData.put(SIM_NUMBER.getParamKey(), simNumber);
    }

    @Override
    public void setSimSerialNumber(String simSerialNumber) {
        if (simSerialNumber != null)
            deviceData.put(SIM_SERIAL_NUMBER.getParamKey(), simSerialNumber);
    }

    /**
     * The argument is stored under PLATFORM_OS_ID's param key, so getPlatformOsId() returns it.
     */
    @Override
    public void setPlatformOsId(String androidId) {
        if (androidId != null)
            deviceData.put(PLATFORM_OS_ID.getParamKey(), androidId);
    }

    @Override
    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        if (deviceSoftwareVersion != null)
            deviceData.put(DEVICE_SOFTWARE_VERSION.getParamKey(), deviceSoftwareVersion);
    }

    @Override
    public void setNetworkCountryIso(String networkCountryIso) {
        if (networkCountryIso != null)
            deviceData.put(NETWORK_COUNTRY_ISO.getParamKey(), networkCountryIso);
    }

    @Override
    public void setNetworkOperator(String networkOperator) {
        if (networkOperator != null)
            deviceData.put(NETWORK_OPERATOR.getParamKey(), networkOperator);
    }

    @Override
    public void setNetworkOperatorName(String networkOperatorName) {
        if (networkOperatorName != null)
            deviceData.put(NETWORK_OPERATOR_NAME.getParamKey(), networkOperatorName);
    }

    @Override
    public void setSimCountryIso(String simCountryIso) {
        if (simCountryIso != null)
            deviceData.put(SIM_COUNTRY_ISO.getParamKey(), simCountryIso);
    }

    @Override
    public void setSimOperator(String simOperator) {
        if (simOperator != null)
            deviceData.put(SIM_OPERATOR.getParamKey(), simOperator);
    }

    @Override
    public void setSimOperatorName(String simOperatorName) {
        if (simOperatorName != null)
            deviceData.put(SIM_OPERATOR_NAME.getParamKey(), simOperatorName);
    }

    @Override
    public void setSubscriberId(String subsciberId) {
        if (subsciberId != null)
            deviceData.put(SUBSCRIBER_ID.getParamKey(), subsciberId);
    }

    @Override
    public void setNetworkType(String networkType) {
        if (networkType != null)
            deviceData.put(NETWORK_TYPE.getParamKey(), networkType);
    }

    @Override
    public void setPhoneType(String phoneType) {
        if (phoneType != null)
            deviceData.put(PHONE_TYPE.getParamKey(), phoneType);
    }

    /**
     * Looks only in deviceData, so it returns values stored by the typed setters when given their
     * param-key strings. Values stored through setData are not found here.
     */
    @Override
    public String getData(String key) {
        return deviceData.get(key);
    }
    
    /**
     * Resolves the enum to its param key and reads deviceData. A null key throws
     * NullPointerException, because getParamKey() is called on it before the lookup.
     */
    @Override
    public String getData(DeviceContextKey key) {
        return  deviceData.get(key.getParamKey());
    }

    @Override
    public String getIPAddress() {
        return deviceData.get(IP_ADDRESS.getParamKey());
    }

    /**
     * Stored under IP_ADDRESS's param key. Like the other setters, null leaves any earlier address
     * in place.
     */
    @Override
    public void setIPAddress(String ipAddress) {
        if (ipAddress != null)
            deviceData.put(IP_ADDRESS.getParamKey(), ipAddress);
    }
    
    /**
     * The qualified DeviceContextKey.X references from here onward name the same constants as the
     * statically imported ones, so they resolve to the same map keys the setters use.
     */
    @Override
    public String getBackUpAgentName() {
        return deviceData.get(DeviceContextKey.BACK_UP_AGENT_NAME.getParamKey());
    }

    @Override
    public String getApplicationClassName() {
        return deviceData.get(DeviceContextKey.APPLICATION_CLASS_NAME.getParamKey());
    }

    @Override
    public String getApplicationName() {
        return deviceData.get(DeviceContextKey.APPLICATION_NAME.getParamKey());
    }

    @Override
    public String getPackageName() {
        return deviceData.get(DeviceContextKey.PACKAGE_NAME.getParamKey());
    }

    @Override
    public String getBoard() {
        return deviceData.get(DeviceContextKey.BOARD.getParamKey());
    }

    @Override
    public String getBootloader() {
        return deviceData.get(DeviceContextKey.BOOTLOADER.getParamKey());
    }

    @Override
    public String getBrand() {
        return deviceData.get(DeviceContextKey.BRAND.getParamKey());
    }

    @Override
    public String getDevice() {
        return deviceData.get(DeviceContextKey.DEVICE.getParamKey());
    }

    @Override
    public String getFingerPrint() {
        return deviceData.get(DeviceContextKey.FINGER_PRINT.getParamKey());
    }

    @Override
    public String getHardware() {
        return deviceData.get(DeviceContextKey.HARDWARE.getParamKey());
    }

    @Override
    public String getHost() {
        return deviceData.get(DeviceContextKey.HOST.getParamKey());
    }

    @Override
    public String getId() {
        return deviceData.get(DeviceContextKey.ID.getParamKey());
    }

    @Override
    public String getManufacturer() {
       return deviceData. get(DeviceContextKey.MANUFACTURER.getParamKey());
    }

    @Override
    public String getModel() {
        return deviceData.get(DeviceContextKey.MODEL.getParamKey());
    }

    @Override
    public String getProduct() {
        return deviceData.get(DeviceContextKey.PRODUCT.getParamKey());
    }

    @Override
    public String getSerial() {
        return deviceData.get(DeviceContextKey.SERIAL.getParamKey());
    }

    @Override
    public String getBuildTags() {
        return deviceData.get(DeviceContextKey.BUILD_TAGS.getParamKey());
    }

    @Override
    public String getBuildType() {
        return deviceData.get(DeviceContextKey.BUILD_TYPE.getParamKey());
    }

    @Override
    public String getBuildUser() {
        return deviceData.get(DeviceContextKey.BUILD_USER.getParamKey());
    }

    /**
     * These setters mirror the qualified getters above, using the static imports for the same
     * constants, so each pair reads and writes one shared key.
     */
    @Override
    public void setBackUpAgentName(String backUpAgentName) {
        if (backUpAgentName != null)
            deviceData.put(BACK_UP_AGENT_NAME.getParamKey(), backUpAgentName);
    }

    @Override
    public void setApplicationClassName(String className) {
        if (className != null)
            deviceData.put(APPLICATION_CLASS_NAME.getParamKey(), className);
    }

    @Override
    public void setApplicationName(String name) {
        if (name != null)
            deviceData.put(APPLICATION_NAME.getParamKey(), name);
    }

    @Override
    public void setPackageName(String packageName) {
        if (packageName != null)
            deviceData.put(PACKAGE_NAME.getParamKey(), packageName);
    }

    @Override
    public void setBoard(String board) {
        if (board != null)
            deviceData.put(BOARD.getParamKey(), board);
    }

    @Override
    public void setBootloader(String bootloader) {
        if (bootloader != null)
            deviceData.put(BOOTLOADER.getParamKey(), bootloader);
    }

    @Override
    public void setBrand(String brand) {
        if (brand != null)
            deviceData.put(BRAND.getParamKey(), brand);
    }

    @Override
    public void setDevice(String device) {
        if (device != null)
            deviceData.put(DEVICE.getParamKey(), device);
    }

    @Override
    public void setFingerPrint(String fingerPrint) {
        if (fingerPrint != null)
            deviceData.put(FINGER_PRINT.getParamKey(), fingerPrint);
    }

    @Override
    public void setHardware(String hardwareDesc) {
        if (hardwareDesc != null)
            deviceData.put(HARDWARE.getParamKey(), hardwareDesc);
    }

    @Override
    public void setHost(String hostDesc) {
        if (hostDesc != null)
            deviceData.put(HOST.getParamKey(), hostDesc);
    }

    @Override
    public void setId(String id) {
        if (id != null)
            deviceData.put(ID.getParamKey(), id);
    }

    @Override
    public void setManufacturer(String manufacturer) {
        if (manufacturer != null)
            deviceData.put(MANUFACTURER.getParamKey(), manufacturer);
    }

    @Override
    public void setModel(String model) {
        if (model != null)
            deviceData.put(MODEL.getParamKey(), model);
    }

    @Override
    public void setProduct(String product) {
        if (product != null)
            deviceData.put(PRODUCT.getParamKey(), product);
    }

    @Override
    public void setSerial(String serial) {
        if (serial != null)
            deviceData.put(SERIAL.getParamKey(), serial);
    }

    /**
     * Braces aside, this works the same as the other setters: skip null, otherwise overwrite.
     */
    @Override
    public void setBuildTags(String tags) {
        if (tags != null) {
            deviceData.put(BUILD_TAGS.getParamKey(), tags);
        }
    }

    @Override
    public void setBuildType(String buildType) {
        if (buildType != null) {
            deviceData.put(BUILD_TYPE.getParamKey(), buildType);
        }
    }

    @Override
    public void setBuildUser(String buildUser) {
        if (buildUser != null) {
            deviceData.put(BUILD_USER.getParamKey(), buildUser);
        }
    }

    /**
     * Returns a new HashMap filled from extraInformation on every call. Changes to the result do
     * not reach this object, later setData calls do not show up in earlier results, and the copy
     * does not keep insertion order. When nothing was set, it returns an empty map.
     */
    @Override
    public Map<String, String> getAllExtraInformation() {
       return new HashMap<>(extraInformation);
    }

    /**
     * Reads DEVICE_TYPE's param key, and returns null until setDeviceType is given a non-null
     * value.
     */
    @Override
    public String getDeviceType() {
        return deviceData.get(DEVICE_TYPE.getParamKey());
    }

    /**
     * Whatever string is passed is stored as the DEVICE_TYPE value, and null is ignored.
     */
    @Override
    public void setDeviceType(String playerName) {
        if(playerName != null)
            deviceData.put(DEVICE_TYPE.getParamKey(), playerName);
    }
}
