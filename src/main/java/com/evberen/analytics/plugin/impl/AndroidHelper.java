package com.evberen.analytics.plugin.impl;

import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Static helpers that turn Android build and telephony values into short strings.
 */
final class AndroidHelper {

	private AndroidHelper() {
		super();
	}

	/**
	 * Maps SDK levels 1 to 21 and CUR_DEVELOPMENT to short codes. Any other level comes back as
	 * its decimal number, for example 23 gives "23".
	 */
	public static String extractAndriodVersion() {
		String version = null;
		int sdkInt = Build.VERSION.SDK_INT;
		switch (sdkInt) {
		case 1:
			version = "b";
			break;
		case 2:
			version = "b_1_1";
			break;
		case 3:
			version = "c";
			break;
		case 4:
			version = "dn";
			break;
		case 5:
			version = "ec";
			break;
		case 6:
			version = "ec_0_1";
			break;
		case 7:
			version = "ec_mr1";
			break;
		case 8:
			version = "fy";
			break;
		case 9:
			version = "gb";
			break;
		case 10:
			version = "gbs_mr1";
			break;
		case 11:
			version = "hc";
			break;
		case 12:
			version = "hc_mr1";
			break;
		case 13:
			version = "hc_mr2";
			break;
		case 14:
			version = "ics";
			break;
		case 15:
			version = "ics_mr1";
			break;
		case 16:
			version = "jb";
			break;
		case 17:
			version = "jb_mr1";
			break;
		case 18:
			version = "jb_mr2";
			break;
		case 19:
			version = "kk";
			break;
		case 20:
			version = "kkw";
			break;
		case 21:
			version = "llp";
			break;
		// Placed after the numbered cases. It only matches the development build value, which no
		// numbered case reaches.
		case Build.VERSION_CODES.CUR_DEVELOPMENT:
			version = "cd";
			break;
		default:
			version = String.valueOf(sdkInt);
			break;
		}
		return version;

	}

	/**
	 * An unrecognised phone type gives an empty string, never null.
	 */
	public static String extractPhoneType(int phoneType) {
		String _phoneType = "";
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			_phoneType = "none";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			_phoneType = "gsm";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			_phoneType = "cdma";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			_phoneType = "sip";
			break;
		default:
			break;
		}
		return _phoneType;

	}

	/**
	 * Each getter reads the Build field at call time. getPlayer always returns the fixed string
	 * "Android".
	 */
	public static final AndroidInfo extractHardwareInfo() {
		return new AndroidInfo() {

			@Override
			public String getSerial() {
				return Build.SERIAL;
			}

			@Override
			public String getProduct() {
				return Build.PRODUCT;
			}

			@Override
			public String getModel() {
				return Build.MODEL;
			}

			@Override
			public String getManufacturer() {
				return Build.MANUFACTURER;
			}

			@Override
			public String getId() {
				return Build.ID;
			}

			@Override
			public String getHost() {
				return Build.HOST;
			}

			@Override
			public String getHardware() {
				return Build.HARDWARE;
			}

			@Override
			public String getFingerPrint() {
				return Build.FINGERPRINT;
			}

			@Override
			public String getDevice() {
				return Build.DEVICE;
			}

			@Override
			public String getBuildUser() {
				return Build.USER;
			}

			@Override
			public String getBuildType() {
				return Build.TYPE;
			}

			@Override
			public String getBuildTags() {
				return Build.TAGS;
			}

			@Override
			public String getBrand() {
				return Build.BRAND;
			}

			@Override
			public String getBootloader() {
				return Build.BOOTLOADER;
			}

			@Override
			public String getBoard() {
				return Build.BOARD;
			}

			@Override
			public String getPlayer() {
				return "Android";
			}
		};
	}

}
