/*
 * A single-method callback that is handed each new location fix as a GeoInformation.
 */
package com.evberen.analytics.plugin.intf;

/**
 * Receives each new location fix.
 */
public interface GeoTracer {

	void onChange(GeoInformation newGeoInformation);
}
