/*
 * Reads the active network's class and the SIM operator name from Android system services. It
 * returns placeholder strings when a service or a connected network is missing.
 */
package com.evberen.analytics.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class Utils {

	private Utils() {
	}

	/**
	 * "WIFI", "ETHERNET", "2G", "3G", "4G", "-" when not connected, "?" when not known.
	 */
	public static String getNetworkClass(Context context) {
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission in the app manifest.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// A missing service and a network that exists but is not connected both give "-".
		if (info == null || !info.isConnected()) {
			return "-";
		}
		// Only mobile networks fall through to the subtype check; any other type, such as
		// Bluetooth or VPN, gives "?".
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ETHERNET";
		case ConnectivityManager.TYPE_MOBILE:
			break;
		default:
			return "?";
		}
		// Example: a mobile network with subtype NETWORK_TYPE_HSPAP returns "3G". A subtype not
		// listed here, including newer ones, returns "?".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "?";
		}
	}

	/**
	 * The SIM's operator name, "" when there is no telephony service.
	 */
	public static String getSimOperatorName(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? manager.getSimOperatorName() : "";
	}
}
