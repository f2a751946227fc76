package com.evberen.analytics.plugin.impl;

import android.content.Context;

import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.analytics.plugin.intf.UsageAgentPlugin;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;

import java.util.Map;

/**
 * A factory to create new instances of the analytics plugins.
 */
public class Factory {
    
    /**
     * Holds only static factory methods, so no instance is ever created.
     */
    private Factory () {
    }
    
    
    /**
     * Creates a new analytics plugin and initializes it with the given configuration.
     *           
     * @param mContext application context
     * @param configuration configuration map
     * @param callback a configuration call back. 
     * @param stateMachine a state machine defined by the user
     * @return an instance of the VideoAnalyticsPlugin
     */
     public final static VideoAnalyticsPlugin<String,String> createVideoAnalyticsPlugin(Context mContext, Map<String, String> configuration,ConfigCallBack callback, StateMachine stateMachine){
        // Construction and init happen in one call. The configuration and callback are therefore
        // applied before the plugin reaches the caller.
        return new PlayerAnalytics(mContext, stateMachine).init(configuration,callback);
    }
    
    
    /**
     * Each call returns a new, empty context, and nothing is shared between calls.
     */
    public final static DeviceContext createDeviceContext () {
        return new DeviceContextImpl();
    }
    
    
    
    public static UsageAgentPlugin createUsageAgentPlugin (DeviceContext context, GeoInformation geoInformation) {
        // Delegates to UsageAgentPluginImpl.instance instead of a constructor, unlike the other
        // factory methods.
        return UsageAgentPluginImpl.instance(context, geoInformation);
    }  
    
    /**
     * All fields start as null, which differs from the -1 values left by clearLocation.
     */
    public static GeoInformation createEmptyGeoInformation () {
        return new GeoInformationImpl();
    }
    
}
