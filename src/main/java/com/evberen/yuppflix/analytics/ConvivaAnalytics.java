/*
 * The constructor binds the process-wide StateMachine and names the player on it.
 * setInternalAnalyticsMetadata must come before handleSessionInit, which builds a new plugin from
 * whatever map is held at that moment. Play end, user end and destroy go straight to the machine
 * rather than to the plugin object. The callback reads the preferences on every call instead of
 * caching them, so a changed collector or key applies without rebuilding this object.
 */
package com.evberen.yuppflix.analytics;

import android.content.Context;
import android.net.Uri;

import com.evberen.analytics.plugin.impl.AndroidImplFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the player to the playback analytics plugin. Each session gets a plugin made with the
 * metadata of its item; the player's states reach it through the shared StateMachine. Events go
 * to the collector, auth key and heartbeat rate that the location answer gave.
 */
public class ConvivaAnalytics {

    private static final String TAG = "[YuppFlix_TV] : " + ConvivaAnalytics.class.getSimpleName();

    /**
     * Static and replaced by every constructor call, so getPlayStateMachine returns the machine of
     * the newest instance, and null until one is made.
     */
    private static StateMachine playStateMachine;

    private final Context context;
    private final PreferenceUtils preferenceUtils;
    /**
     * Starts empty, so a session begun without the setter carries no item metadata; the setter
     * keeps the caller's map itself.
     */
    private Map<String, String> internalAnalyticsMetadata = new HashMap<String, String>();
    private VideoAnalyticsPlugin<String, String> videoAnalyticsPlugin;

    private final ConfigCallBack configCallBack = new ConfigCallBack() {
        @Override
        public String getAuthKey() {
            return preferenceUtils.getStringPreference("pref_key_auth_key");
        }

        @Override
        public String getCollectorIP() {
            return preferenceUtils.getStringPreference("pref_key_collector_api");
        }

        /**
         * Null, so the plugin's default applies, when the location answer gave no number.
         */
        @Override
        public Long getHeartBeatRate() {
            try {
                // Example: a stored "30" gives 30; "abc" throws NumberFormatException and gives
                // null, as does a null string, which Long.valueOf also rejects with that
                // exception.
                return Long.valueOf(preferenceUtils.getStringPreference("pref_key_hb_rate"));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    /**
     * The device and user values are logged; the session metadata carries them to the plugin.
     */
    public ConvivaAnalytics(Context context, String playerName, String deviceTypeCode, String deviceType, String userId, String countryCode) {
        YuppLog.d(TAG, playerName + " on " + deviceType + " (" + deviceTypeCode + "), user " + userId + ", " + countryCode);
        this.context = context;
        preferenceUtils = PreferenceUtils.instance(context);
        // Fetched here, so the forwarding methods such as handlePlayEnd reach a machine even
        // before handleSessionInit has made a plugin.
        playStateMachine = StateMachine.instance();
        playStateMachine.setPlayerName(playerName);
    }

    public static StateMachine getPlayStateMachine() {
        return playStateMachine;
    }

    public void setInternalAnalyticsMetadata(Map<String, String> internalAnalyticsMetadata) {
        this.internalAnalyticsMetadata = internalAnalyticsMetadata;
    }

    public void handleSessionInit() {
        // Each call builds a fresh plugin from the map held now and the same machine, replacing
        // the previous reference, then starts its session.
        videoAnalyticsPlugin = AndroidImplFactory.createVideoAnalyticsPlugin(context, internalAnalyticsMetadata, configCallBack, playStateMachine);
        videoAnalyticsPlugin.handleSessionInit();
    }

    /**
     * The player is going away, so the session's end reports it stopped.
     */
    public void handleDestroy() {
        playStateMachine.setPlayerState(StateMachine.PlayerState.STOPPED);
    }

    public void handlePlayEnd() {
        playStateMachine.handlePlayEnd();
    }

    public void handlePlayEndedByUser() {
        playStateMachine.handlePlayEndedByUser();
    }

    public void releasePlayerStateManager() {
        // Detaches the plugin from the shared machine by passing null; the plugin object stays
        // referenced here until deinitClient.
        playStateMachine.setAbstractVideoPlugin(null);
    }

    public void deinitClient() {
        // Only drops the reference and sends nothing; ending the session is left to handlePlayEnd
        // or handlePlayEndedByUser.
        videoAnalyticsPlugin = null;
    }

    /**
     * The host that serves the stream, or "-1" when the URL names none.
     */
    public String getCDNName(String url) {
        String host = Uri.parse(url).getHost();
        // Example: a relative string such as "live/index.m3u8" parses with no host, so the answer
        // is "-1"; an absolute URL yields only its host name, without port or path.
        return host == null ? "-1" : host;
    }
}
