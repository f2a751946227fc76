/*
 * Holds one location fix in boxed, and so nullable, fields, each with a setter.
 */
package com.evberen.analytics.plugin.intf;

/**
 * One location fix.
 */
public interface GeoInformation {

	Float getAccuracy();

	Double getAltitude();

	Float getBearing();

	/**
	 * Boxed like the other numeric fields, so a fix can leave it unset; unbox it only after a null
	 * check.
	 */
	Long getElapsedRealtimeNanos();

	Double getLatitude();

	Double getLongitude();

	String getProvider();

	Float getSpeed();

	Long getTime();

	void setElapsedRealtimeNanos(Long elapsedRealtimeNanos);

	void setAccuracy(Float accuracy);

	void setAltitude(Double altitude);

	void setBearing(Float bearing);

	void setLatitude(Double latitude);

	void setLongitude(Double longitude);

	void setProvider(String provider);

	void setSpeed(Float speed);

	void setTime(Long time);

	void clearLocation();

	/**
	 * A tracer that copies each new fix into this one.
	 */
	GeoTracer getGeoTracer();
}
