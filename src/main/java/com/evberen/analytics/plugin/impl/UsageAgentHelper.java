/*
 * Builds a flat string map from the agent plugin's user and location getters, leaving out each
 * value that is unset.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.plugin.vplayer.events.UsageContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper to collate usage information.
 * <p/>
 * Reads the information in the agent plugin and builds a new map with all the given usage information.
 * <p/>
 */
public final class UsageAgentHelper {

    private final UsageAgentPluginImpl agentPlugin;

    public UsageAgentHelper(final UsageAgentPluginImpl agentPlugin) {
        this.agentPlugin = agentPlugin;
    }

    /**
     * @return collation of usage information in the map.
     */
    public Map<String, String> collateUsageInformation() {
        // Insertion order is kept, so entries appear as user id, age, agent version, gender,
        // longitude, latitude.
        Map<String, String> usageInformation = new LinkedHashMap<>();
        String userId = agentPlugin.getUserId();
        if (userId != null && !"".equals(userId)) {
            usageInformation.put(UsageContextKeys.USER_ID.getParamKey(), userId);
        }
        int age = agentPlugin.getAge();
        // Zero and negative ints count as unset for age, agent version and gender; age 34 is
        // stored as "34", and age 0 is omitted.
        if (age > 0) {
            usageInformation.put(UsageContextKeys.AGE.getParamKey(), String.valueOf(age));
        }
        int agentVersion = agentPlugin.getAgentVersion();
        if (agentVersion > 0) {
            usageInformation.put(UsageContextKeys.AGENT_VERSION.getParamKey(), String.valueOf(agentVersion));
        }
        int gender = agentPlugin.getGender();
        if (gender > 0) {
            usageInformation.put(UsageContextKeys.GENDER.getParamKey(), String.valueOf(gender));
        }
        GeoInformation geoInformation = agentPlugin.getGeoInformation();
        // Without geo information both coordinates are omitted; each coordinate is also checked on
        // its own, so one can appear without the other.
        if (geoInformation != null) {
            Double longitude = geoInformation.getLongitude();
            if (longitude != null) {
                usageInformation.put(UsageContextKeys.LONGITUDE.getParamKey(), String.valueOf(longitude));
            }
            Double lattitude = geoInformation.getLatitude();
            if (lattitude != null) {
                usageInformation.put(UsageContextKeys.LATITUDE.getParamKey(), String.valueOf(lattitude));
            }
        }

        return usageInformation;
    }
}
