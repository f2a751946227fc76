/*
 * Maps geolocation attributes (country, region, city, language, latitude, longitude and IP) to the
 * short JSON parameter names returned by getParamKey.
 */
package com.evberen.plugin.vplayer.events;

import com.evberen.analytics.plugin.intf.JSONKey;

public enum DemographicsContextKey implements JSONKey {

	
	GEO_COUNTRY("gcon"),
	GEO_REGION("gren"),
	GEO_CITY("gcity"),
	GEO_LANG("glang"),	
	GEO_LAT("glat"),
	GEO_LON("glon"),
	GEO_IP("gip");
	
	private final String paramKey;
	
	private DemographicsContextKey(String paramKey) {
		this.paramKey = paramKey;
	}


	@Override
	public String getParamKey() {
		return paramKey;
	}

}
