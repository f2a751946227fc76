/*
 * Supplies a device identifier: the Android ID from secure settings, or the fixed fallback string
 * when that lookup throws.
 */
package com.evberen.yuppflix.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfiguration {

    public static final String DEVICE_ID = "43";

    public static String getBoxId(Context mContext) {
        String deviceBoxId = "testaccount";
        try {
            deviceBoxId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {}
        return deviceBoxId;
    }
}
