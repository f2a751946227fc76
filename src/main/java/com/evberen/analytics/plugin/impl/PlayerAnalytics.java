/*
 * Turns player callbacks into analytics events for one playback session at a time. init stores the
 * collector settings, custom tags and callback, and starts the event queue. handleSessionInit then
 * opens a session keyed by the current time, emits the session-init event and schedules the
 * heartbeat. Each handleX method funnels through handleEvent, which stamps shared tags onto the
 * caller's map and enqueues it only while a session identifier exists. The StateMachine is given
 * this plugin as its target, so its state changes call back into these methods, and the two
 * play-end handlers stop the heartbeat and close the session.
 */
package com.evberen.analytics.plugin.impl;

import android.content.Context;

import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.events.DaemonThreadFactory;
import com.evberen.analytics.plugin.events.EventQueueManager;
import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.evberen.analytics.plugin.utils.HeartbeatManager;
import com.evberen.analytics.plugin.utils.Utils;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PlayerAnalytics extends AbstractVideoPlugin {

    private EventQueueManager manager;
    private StateMachine machine;
    private Context mContext;
    VideoAnalyticsPlugin mVideoAnalyticsPlugin;
    private Map<String, String> customTags;
    /**
     * Millisecond timestamp of the current session's start, or null between sessions; while it is
     * null, handleEvent drops events and the heartbeat runnable does nothing.
     */
    private Long pSessionIdentifier = null;
    private ConfigCallBack mConfigCallBack;
    /**
     * Scheduler with a single daemon thread, used for the one-shot delayed heartbeat start.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1, new DaemonThreadFactory());
    /**
     * Pending heartbeat start, kept so that a new session can cancel it.
     */
    private ScheduledFuture<?> heartBeatStart;
    private final HeartbeatManager heartbeatManager = HeartbeatManager.instance();

    public PlayerAnalytics(Context mContext, StateMachine machine) {
        this.mContext = mContext;
        this.machine = machine;
    }

    @Override
    public VideoAnalyticsPlugin<String, String> init(Map<String, String> customTags, ConfigCallBack mConfigCallBack) {
        // Collector address and token go into the static Configuration before the queue starts.
        // init must run before handleSessionInit, which relies on the manager, customTags and
        // mConfigCallBack set here.
        Configuration.setServerURL(mConfigCallBack.getCollectorIP());
        Configuration.setAgentToken(mConfigCallBack.getAuthKey());
        this.manager = EventQueueManager.instance().start();
        this.machine.reset();
        this.customTags = customTags;
        this.mConfigCallBack = mConfigCallBack;
        mVideoAnalyticsPlugin = this;
        return this;
    }

    @Override
    public void handleSessionInit() {

        //reset
        machine.reset();
        // Registering this plugin makes the state machine's setPlayerState and end handlers route
        // back into the handleX methods below.
        machine.setAbstractVideoPlugin(mVideoAnalyticsPlugin);
        manager.start();

        Map<String, String> dataMap = new LinkedHashMap<>();
        // The identifier must be set before handleEvent below, or the session-init event would be
        // dropped and would carry no play-session key.
        pSessionIdentifier = System.currentTimeMillis();
        dataMap.putAll(customTags);
        addCommonData(dataMap);
        handleEvent(EventContextKeys.SESSION_INIT, dataMap);

        //heartbeat
        final Map<String, String> heartBeat = machine.getPlayerTags(-1L, -1L, -1L);
        addSessionTags(heartBeat);
        addProgramData(heartBeat);
        addAnalyticsVersion(heartBeat);
        Runnable heartBeatSchedudle = new Runnable() {
            public void run() {
                try {
                    if (pSessionIdentifier != null && !"".equals(pSessionIdentifier)) {
                        heartbeatManager.startPulse(mConfigCallBack, machine, pSessionIdentifier, heartBeat);
                    }
                } catch (Throwable e) {
                }
            }
        };
        // Delay in seconds: a null rate gives 120, and a rate of 30 gives 30.
        long heartBeatDelay = mConfigCallBack.getHeartBeatRate() == null ? 120 : mConfigCallBack.getHeartBeatRate();
        // A start still pending from an earlier session on this plugin would pulse with its tags.
        if (heartBeatStart != null) {
            heartBeatStart.cancel(false);
        }
        // One-shot start; the runnable rechecks the session, so a session that ends before the
        // delay passes starts no pulse.
        heartBeatStart = executorService.schedule(heartBeatSchedudle, heartBeatDelay, TimeUnit.SECONDS);
    }

    @Override
    public void handlePlayerLoad(Map<String, String> map) {
        handleEvent(EventContextKeys.PLAYERLOAD, map);
    }

    @Override
    public void handleAdStart(Map<String, String> map) {
        handleEvent(EventContextKeys.ADSTARTED, map);
    }

    @Override
    public void handleAdSkip(Map<String, String> map) {
        handleEvent(EventContextKeys.ADSKIPED, map);
    }

    @Override
    public void handleAdEndByUser(Map<String, String> map) {
        handleEvent(EventContextKeys.ADENDEDUSER, map);
    }

    @Override
    public void handleAdEnd(Map<String, String> map) {
        handleEvent(EventContextKeys.ADENDED, map);
    }

    @Override
    public void handlePlayStart(Map<String, String> map) {
        handleEvent(EventContextKeys.PLAYBACK_STARTED, map);
    }

    @Override
    public void handlePlayEndByUser(Map<String, String> map) {
        handleEvent(EventContextKeys.PLAYBACK_ENDUSER, map);
        // Stopping the pulse and clearing the identifier ends the session, and later events are
        // dropped until the next handleSessionInit.
        heartbeatManager.stopPulse();
        pSessionIdentifier = null;
    }

    @Override
    public void handlePlayEnd(Map<String, String> map) {
        handleEvent(EventContextKeys.PLAYBACK_END, map);
        // Same session teardown as a playback ended by the user.
        heartbeatManager.stopPulse();
        pSessionIdentifier = null;
    }

    @Override
    public void handleBufferStart(Map<String, String> map) {
        handleEvent(EventContextKeys.BUFFER_START, map);
    }

    @Override
    public void handleBufferEnd(Map<String, String> map) {
        handleEvent(EventContextKeys.BUFFER_END, map);
    }

    @Override
    public void handleResume(Map<String, String> map) {
        handleEvent(EventContextKeys.PLAYBACK_RESUME, map);
    }

    @Override
    public void handlePause(Map<String, String>  map) {
        handleEvent(EventContextKeys.PLAYBACK_PAUSE, map);
    }

    @Override
    public void handleUpdateBitrate(Map<String, String>  map) {
        handleEvent(EventContextKeys.BITRATE, map);
    }

    @Override
    public void handleSeek(Map<String, String>  map) {
        handleEvent(EventContextKeys.SEEK, map);
    }


    /**
     * Mutates the caller's map in place, adding event type, session tags, version, play state,
     * counter and program tags. Any keys already present are overwritten, such as the timestamp
     * from getPlayerTags. The counter advances even when no session is open, although the event is
     * then not queued.
     */
    private void handleEvent(EventContextKeys key, Map<String, String>  eventInfo) {
        eventInfo.put(EventContextKeys.EVENT_TYPE.getParamKey(), key.getParamKey());
        addSessionTags(eventInfo);
        addAnalyticsVersion(eventInfo);
        addPlayState(eventInfo);
        // event type "1" restarts the event counter
        if (key.getParamKey().equalsIgnoreCase("1")) {
            addEventCounetr(eventInfo, true);
        } else {
            addEventCounetr(eventInfo, false);
        }
        addProgramData(eventInfo);
        if (pSessionIdentifier != null) {
            // The queue turns the map into an Event, which is then handed back to the state
            // machine.
            machine.handle(manager.handleEvent(eventInfo));
        }
    }

    private void addSessionTags(Map<String, String>  dataMap) {
        // The play-session key is added only while a session is open; the timestamp and auth key
        // are added regardless.
        if (pSessionIdentifier != null && !"".equals(pSessionIdentifier)) {
            dataMap.put(ContextKeys.PLAY_SESSION_KEY.getParamKey(), String.valueOf(pSessionIdentifier));
        }
        dataMap.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        if (mConfigCallBack != null) {
            dataMap.put(ContextKeys.SESSION_KEY.getParamKey(), String.valueOf(mConfigCallBack.getAuthKey()));

        }
    }

    /**
     * Fields unknown at session start are filled with -1, while network class, carrier, player
     * name and version are read at call time.
     */
    private void addCommonData(Map<String, String> dataMap) {
        dataMap.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), Configuration.VERSION);
        dataMap.put(ContextKeys.DEVICE_OS.getParamKey(), Configuration.OS);
        dataMap.put(ContextKeys.CONNECTION_TYPE.getParamKey(), Utils.getNetworkClass(mContext));
        dataMap.put(ContextKeys.VIDEO_LENGTH.getParamKey(), "-1");
        dataMap.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        dataMap.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        dataMap.put(ContextKeys.PLAYER_POSITION.getParamKey(), "-1");
        dataMap.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        dataMap.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        dataMap.put(ContextKeys.CARRIER.getParamKey(), Utils.getSimOperatorName(mContext));
        dataMap.put(ContextKeys.PLAYER_NAME.getParamKey(), machine.getPlayerName());
        dataMap.put(ContextKeys.PLAYER_VERSION.getParamKey(), machine.getPlayerVersion());
    }

    /**
     * Copies six program keys from the custom tags; a key absent from them is stored with a null
     * value.
     */
    private void addProgramData(Map<String, String> dataMap) {
        dataMap.put(ContextKeys.PRODUCT_NAME.getParamKey(), customTags.get(ContextKeys.PRODUCT_NAME.getParamKey()));
        dataMap.put(ContextKeys.VENDOR_ID.getParamKey(), customTags.get(ContextKeys.VENDOR_ID.getParamKey()));
        dataMap.put(ContextKeys.USER_ID.getParamKey(), customTags.get(ContextKeys.USER_ID.getParamKey()));
        dataMap.put(ContextKeys.CONTENT_TYPE.getParamKey(), customTags.get(ContextKeys.CONTENT_TYPE.getParamKey()));
        dataMap.put(ContextKeys.CHANNEL_ID.getParamKey(), customTags.get(ContextKeys.CHANNEL_ID.getParamKey()));
        dataMap.put(ContextKeys.PROGRAM_ID.getParamKey(), customTags.get(ContextKeys.PROGRAM_ID.getParamKey()));
    }

    private void addAnalyticsVersion(Map<String, String> dataMap) {
        dataMap.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), Configuration.VERSION);
    }

    private void addPlayState(Map<String, String> dataMap) {
        dataMap.put(ContextKeys.PLAYER_STATE.getParamKey(), machine.getCurrentPlayState());
    }

    /**
     * The counter object comes from HeartbeatManager and so is shared with it. Example: event type
     * "1" sets it to 0 and then increments it, giving "1"; the next event gets "2".
     */
    private void addEventCounetr(Map<String, String> dataMap, boolean resetCounter) {
        if (resetCounter) {
            heartbeatManager.getHbCount().set(0);
        }
        dataMap.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(heartbeatManager.getHbCount().incrementAndGet()));
    }
}
