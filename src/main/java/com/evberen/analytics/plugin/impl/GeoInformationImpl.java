/*
 * Holds one location reading as nine nullable boxed fields with plain getters and setters, where
 * null means never set. clearLocation overwrites the numeric fields with -1 and the provider with
 * null. getGeoTracer hands out a listener that copies every field of an incoming GeoInformation
 * into this same instance, so updates pushed to the tracer change what this object's getters
 * return.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.analytics.plugin.intf.GeoTracer;

final class GeoInformationImpl implements GeoInformation {

    /**
     * Boxed types let each field start out as null, which is distinct from the -1 that
     * clearLocation writes.
     */
    private Float accuracy;
    private Double altitude;
    private Float bearing;
    private Long elapsedRealtimeNanos;
    private Double latitude;
    private Double longitude;
    private String provider;
    private Float speed;
    private Long time;
    
    @Override
    public Float getAccuracy() {
        return accuracy;
    }

    @Override
    public Double getAltitude() {
        return altitude;
    }

    @Override
    public Float getBearing() {
        return bearing;
    }

    @Override
    public Long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public Float getSpeed() {
        return speed;
    }

    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    @Override
    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    @Override
    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    @Override
    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * After this call, numeric getters return -1 rather than null, for example getLatitude()
     * returns -1.0. Callers therefore cannot tell a cleared reading from one that was never set
     * just by testing for null.
     */
    @Override
    public void clearLocation() {        
        accuracy = -1f;
        altitude = -1d;
        bearing  = -1f;
        elapsedRealtimeNanos = -1L;
        longitude = -1d; 
        latitude = -1d; 
        provider = null; 
        speed = -1f;
        time = -1L;
    }

    /**
     * Each call builds a new tracer, but every tracer writes into this one instance.
     */
    @Override
    public GeoTracer getGeoTracer() {
        // Captures the outer object, because inside the anonymous class `this` refers to the
        // GeoTracer.
        GeoInformationImpl impl = this;
        return new GeoTracer() {
            // Copies all nine fields one by one with no null check, so a null field in the update
            // overwrites the stored value, and a null newGeoInformation throws
            // NullPointerException at the first getter call.
            @Override
            public void onChange(GeoInformation newGeoInformation) {
                impl.setAccuracy(newGeoInformation.getAccuracy());
                impl.setAltitude(newGeoInformation.getAltitude());
                impl.setBearing(newGeoInformation.getBearing());
                impl.setElapsedRealtimeNanos(newGeoInformation.getElapsedRealtimeNanos());
                impl.setLatitude(newGeoInformation.getLatitude());
                impl.setLongitude(newGeoInformation.getLongitude());
                impl.setProvider(newGeoInformation.getProvider());
                impl.setSpeed(newGeoInformation.getSpeed());
                impl.setTime(newGeoInformation.getTime());
            }
        };
    }
}
