package com.evberen.analytics.plugin.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.analytics.plugin.intf.GeoTracer;
import com.evberen.analytics.plugin.intf.UsageAgentPlugin;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds device context, location data and plugins from an Android Context.
 */
public final class AndroidImplFactory {

	private static final Logger LOG = Logger
			.getLogger(AndroidImplFactory.class.getSimpleName());

	private static final String DHCP = "dhcp";

	private static final String TAG = "TAG : ";

	/**
	 * If the application context is null, this returns an empty context from Factory rather than
	 * null.
	 */
	public static final DeviceContext createDeviceContext(Context context) {
		DeviceContext wrapperContext = Factory.createDeviceContext();
		Context app = context.getApplicationContext();
		if (app != null) {
			// Telephony getters such as getDeviceId throw SecurityException without phone-state
			// permission. One throw skips every later telephony and Wi-Fi field, including the
			// platform OS id, but hardware fields are still filled because they sit outside this
			// try.
			try {
				TelephonyManager teleManager = (TelephonyManager) app
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (teleManager != null) {
					wrapperContext.setDeviceId(teleManager.getDeviceId());
					wrapperContext.setSimNumber(teleManager
							.getSimSerialNumber());
					wrapperContext.setPlatformOsId(AndroidHelper
							.extractAndriodVersion());
					wrapperContext.setDeviceSoftwareVersion(teleManager
							.getDeviceSoftwareVersion());
					wrapperContext.setNetworkCountryIso(teleManager
							.getNetworkCountryIso());
					wrapperContext.setNetworkOperator(teleManager
							.getNetworkOperator());
					wrapperContext.setNetworkOperatorName(teleManager
							.getNetworkOperatorName());
					wrapperContext.setSimCountryIso(teleManager
							.getSimCountryIso());
					wrapperContext
							.setSimOperator(teleManager.getSimOperator());
					wrapperContext.setSimOperatorName(teleManager
							.getSimOperatorName());
					wrapperContext.setSubscriberId(teleManager
							.getSubscriberId());
					// The network type is stored as its decimal int string, not a name.
					wrapperContext.setNetworkType(String.valueOf(teleManager
							.getNetworkType()));
					wrapperContext.setPhoneType(AndroidHelper
							.extractPhoneType(teleManager.getPhoneType()));
				}

				WifiManager wimgr = (WifiManager) app
						.getSystemService(Context.WIFI_SERVICE);
				if (wimgr != null) {
					// Stored under the "dhcp" key through String.valueOf, so a null DhcpInfo
					// becomes the text "null".
					wrapperContext.setData(DHCP, String.valueOf(wimgr.getDhcpInfo()));
				}
			} catch (Throwable cause) {
				LOG.log(Level.SEVERE,
						TAG + "Could not extract information from telephony manager.", cause);
			}

			// Hardware fields come from Build and do not depend on the telephony or Wi-Fi calls
			// above succeeding.
			AndroidInfo extractedHardwareInfo = AndroidHelper
					.extractHardwareInfo();
			if (extractedHardwareInfo != null) {
				wrapperContext.setBootloader(extractedHardwareInfo
						.getBootloader());
				wrapperContext.setBoard(extractedHardwareInfo.getBoard());
				wrapperContext
						.setDeviceType(extractedHardwareInfo.getPlayer());
				wrapperContext.setBrand(extractedHardwareInfo.getBrand());
				wrapperContext.setDevice(extractedHardwareInfo.getDevice());
				wrapperContext.setFingerPrint(extractedHardwareInfo
						.getFingerPrint());
				wrapperContext
						.setHardware(extractedHardwareInfo.getHardware());
				wrapperContext.setHost(extractedHardwareInfo.getHost());
				wrapperContext.setId(extractedHardwareInfo.getId());
				wrapperContext.setManufacturer(extractedHardwareInfo
						.getManufacturer());
				wrapperContext.setModel(extractedHardwareInfo.getModel());
				wrapperContext.setProduct(extractedHardwareInfo.getProduct());
				wrapperContext.setSerial(extractedHardwareInfo.getSerial());
				wrapperContext
						.setBuildTags(extractedHardwareInfo.getBuildTags());
				wrapperContext
						.setBuildType(extractedHardwareInfo.getBuildType());
				wrapperContext
						.setBuildUser(extractedHardwareInfo.getBuildUser());
			}

			// Application fields are only filled when the caller passes a FragmentActivity or a
			// subclass of it. A plain Context or a Service leaves them unset.
			if (FragmentActivity.class.isAssignableFrom(context.getClass())) {
				FragmentActivity activity = (FragmentActivity) context;
				ApplicationInfo applicationInfo = activity.getApplication()
						.getApplicationInfo();
				wrapperContext
						.setBackUpAgentName(applicationInfo.backupAgentName);
				wrapperContext
						.setApplicationClassName(applicationInfo.className);
				wrapperContext.setApplicationName(applicationInfo.name);
				wrapperContext.setPackageName(applicationInfo.packageName);
			}

		}
		return wrapperContext;
	}

	/**
	 * Returns null when there is no application context, no provider or any failure.
	 * getBestProvider with false also considers disabled providers.
	 */
	public static final GeoInformation createGeoInformation(Context context) {
		Context app = context.getApplicationContext();
		if (app != null) {
			try {
				LocationManager locationManager = (LocationManager) app
						.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				String provider = locationManager
						.getBestProvider(criteria, false);
				if (provider != null) {
					Location location = locationManager
							.getLastKnownLocation(provider);
					GeoInformation geoInformation = createGeoInformation(location);
					// Asks for updates at most every 10000 ms and only after 1000 m of movement.
					// Without a Looper on the calling thread this throws, and the method then
					// returns null even though a last known location was read.
					locationManager.requestLocationUpdates(provider, 10000,
							1000, createLocationListener(geoInformation
									.getGeoTracer()));
					return geoInformation;
				}
			} catch (Throwable cause) {
				LOG.log(Level.SEVERE,
						TAG + "Could not extract information from location manager.",
						cause);
			}

		}
		return null;
	}

	/**
	 * Each update builds a fresh GeoInformation and passes it to the tracer taken from the first
	 * one.
	 */
	private static final LocationListener createLocationListener(
			final GeoTracer geoTracer) {
		return new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				geoTracer.onChange(createGeoInformation(location));
			}
		};
	}

	/**
	 * A null location, such as no last known fix, gives an empty GeoInformation instead of null.
	 */
	private static final GeoInformation createGeoInformation(Location location) {
		GeoInformation geoInformation = Factory.createEmptyGeoInformation();
		if (location != null) {
			geoInformation.setAccuracy(location.getAccuracy());
			geoInformation.setAltitude(location.getAltitude());
			geoInformation.setBearing(location.getBearing());
			geoInformation
					.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
			geoInformation.setLatitude(location.getLatitude());
			geoInformation.setLongitude(location.getLongitude());
			geoInformation.setProvider(location.getProvider());
			geoInformation.setSpeed(location.getSpeed());
			geoInformation.setTime(location.getTime());
		}
		return geoInformation;
	}

	public static final VideoAnalyticsPlugin<String, String> createVideoAnalyticsPlugin(
			Context context, Map<String, String> customTags, ConfigCallBack mConfigCallBack, StateMachine machine) {
		return Factory.createVideoAnalyticsPlugin(context, customTags, mConfigCallBack, machine);
	}

	/**
	 * Device context and geo information are built from the same Context. The geo part can be
	 * null.
	 */
	public static final UsageAgentPlugin createUsageAgentPlugin(Context context) {
		return Factory.createUsageAgentPlugin(
				AndroidImplFactory.createDeviceContext(context),
				AndroidImplFactory.createGeoInformation(context));
	}

}
