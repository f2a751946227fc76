/*
 * Flattens a DeviceContext into an ordered string map by reflecting over its getters and then
 * adding its extra information.
 */
package com.evberen.analytics.plugin.utils;

import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.plugin.vplayer.events.DeviceContextKey;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * Every set value of the context's getters, under the key DeviceContextKey.valueOfMethod gives
	 * the getter's name (getters without a matching key are left out), then the extra information.
	 * A null context gives an empty map.
	 */
	public static Map<String, String> collateDeviceData(DeviceContext context) {
		// LinkedHashMap keeps insertion order, but getMethods returns methods in no fixed order,
		// so getter entries may come in any order.
		Map<String, String> deviceData = new LinkedHashMap<String, String>();
		if (context == null) {
			return deviceData;
		}
		for (Method method : DeviceContext.class.getMethods()) {
			// Setters, the keyed getData overloads and getAllExtraInformation all fail this test
			// and are skipped.
			if (!method.getName().startsWith("get") || method.getParameterTypes().length != 0
					|| method.getReturnType() != String.class) {
				continue;
			}
			DeviceContextKey key = DeviceContextKey.valueOfMethod(method.getName());
			if (key == null) {
				continue;
			}
			// A getter that throws arrives wrapped in InvocationTargetException and is skipped
			// quietly, so the rest of the map is still built.
			try {
				String value = (String) method.invoke(context);
				if (value != null) {
					deviceData.put(key.getParamKey(), value);
				}
			} catch (Exception ignore) {
			}
		}
		// Runs after the getters, so an extra entry overwrites a getter entry that has the same
		// key.
		deviceData.putAll(context.getAllExtraInformation());
		return deviceData;
	}
}
