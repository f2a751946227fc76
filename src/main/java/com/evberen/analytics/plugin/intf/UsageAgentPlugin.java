/*
 * Declares a usage-reporting agent. It covers configuration (logging, HTTPS, location reporting,
 * session continuation, exception capture, origins), session start and end tied to a
 * DeviceContext, page views, plain and timed events, and user profile fields. Several settings
 * come as a primitive and a boxed pair. The boxed getters can return null for an unset value,
 * which the primitive forms cannot express.
 */
package com.evberen.analytics.plugin.intf;

import java.util.Map;

/**
 * Records usage events (sessions, timed events) with the user's, device's and location data.
 */
public interface UsageAgentPlugin {

	void setVersionName(String versionName);

	int getAgentVersion();

	String getReleaseVersion();

	/**
	 * Overloaded with a Boolean form further down. A literal true or false picks this primitive
	 * overload, a Boolean variable picks the boxed one, and null fits only the boxed one. The same
	 * resolution applies to setLogEnabled, setLogEvents, setLogLevel and setUseHttps.
	 */
	void setReportLocation(boolean report);

	void setLogEnabled(boolean enableLogging);

	void setLogLevel(int level);

	void setContinueSessionMillis(long milliSeconds);

	void setLogEvents(boolean logEvents);

	void setUseHttps(boolean useHttps);

	void setCaptureUncaughtExceptions(boolean captureExceptions);

	void addOrigin(String originName, String originVersion);

	void addOrigin(String originName, String originVersion, Map<String, String> originData);

	void onError(String errorID, String errorMessage, Throwable error);

	void onStartSession(DeviceContext context);

	void onEndSession(DeviceContext context);

	void onPageView();

	void logEvent(String eventKey);

	void logEvent(String eventKey, Map<String, String> eventMap);

	void logEvent(String eventKey, boolean timed);

	void logEvent(String eventKey, Map<String, String> eventMap, boolean timed);

	void endTimedEvent(String eventKey);

	void endTimedEvent(String eventKey, Map<String, String> eventMap);

	void setReportUrl(String url);

	void setGeoInformation(GeoInformation geoInformation);

	void setAge(int age);

	void setGender(int gender);

	void setUserId(String userId);

	Boolean getReportLocation();

	void setReportLocation(Boolean reportLocation);

	Double getLongitude();

	Double getLatitude();

	Integer getLogLevel();

	/**
	 * Integer, so passing an int literal still resolves to setLogLevel(int) above.
	 */
	void setLogLevel(Integer logLevel);

	Boolean getLogEnabled();

	void setLogEnabled(Boolean logEnabled);

	Long getContinueSessionForTime();

	void setContinueSessionForTime(Long continueSessionForTime);

	Boolean getLogEvents();

	void setLogEvents(Boolean logEvents);

	Boolean getCaptureExceptions();

	void setCaptureExceptions(Boolean captureExceptions);

	String getOriginName();

	void setOriginName(String originName);

	String getOriginVersion();

	void setOriginVersion(String originVersion);

	Integer getGenderId();

	void setGenderId(Integer genderId);

	String getVersionName();

	String getUserId();

	void setAgentVersion(Integer agentVersion);

	void setReleaseVersion(String releaseVersion);

	void setUseHttps(Boolean useHttps);

	int getAge();

	int getGender();

	GeoInformation getGeoInformation();

	DeviceContext getDeviceContext();

	boolean getUseHttps();

	void clearLocation();
}
