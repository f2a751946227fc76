/*
 * Turns usage calls into flat string maps of event data and hands them to EventQueueManager,
 * through one shared instance that instance() creates lazily. Settings arrive through setters and
 * are held as nullable fields, and the getters turn unset values into defaults. Every event path
 * ends in the private logEvent, which builds the map in a fixed order: agent context, event type,
 * caller data, helper usage data, device data and session id. onStartSession starts the queue
 * manager and a scheduler, sets a time-based session id and logs a session-init event.
 * onEndSession logs a session-end event, drops the id and discards timed events that were never
 * ended, whose start times live in eventTimes.
 */
package com.evberen.analytics.plugin.impl;

import android.util.Log;

import com.evberen.analytics.plugin.events.EventQueueManager;
import com.evberen.analytics.plugin.intf.DeviceContext;
import com.evberen.analytics.plugin.intf.GeoInformation;
import com.evberen.analytics.plugin.intf.UsageAgentPlugin;
import com.evberen.analytics.plugin.utils.DeviceUtils;
import com.evberen.analytics.plugin.utils.HttpUtils;
import com.evberen.plugin.vplayer.events.GlobalContextKeys;
import com.evberen.plugin.vplayer.events.PlayerContextKeys;
import com.evberen.plugin.vplayer.events.UsageContextKeys;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UsageAgentPluginImpl implements UsageAgentPlugin {
    /**
     * Passed as the response key only with the session-init event, so that event goes through the
     * two-argument handleEvent while the other events use the one-argument form.
     */
    private static final String SESSION_ID = "u_session_id";
    private static final Logger LOG = Logger.getLogger(UsageAgentPluginImpl.class.getSimpleName());
    /**
     * Set on the first instance() call; later calls return it and ignore their arguments.
     */
    private static UsageAgentPlugin AGENT_PLUGIN = null;
    /**
     * Start time in epoch milliseconds for each open timed event, keyed by event key. The timed
     * logEvent overloads add entries, endTimedEvent removes them and onEndSession clears them.
     */
    private final Map<String, Long> eventTimes = new HashMap<String, Long>();
    private final UsageAgentHelper agentHelper = new UsageAgentHelper(this);
    /**
     * Starts at -1, the same value getAge reports for an unset age.
     */
    private Integer age = -1;
    private Integer genderId;
    private Boolean reportLocation;
    private String userId;
    private String versionName;
    private String originName;
    private String originVersion;
    private Integer agentVersion;
    private String releaseVersion;
    private Boolean useHttps;
    private Boolean logEnabled;
    private Integer logLevel;
    private Long continueSessionForTime;
    private Boolean logEvents;
    private Boolean captureExceptions;
    private DeviceContext context;
    private GeoInformation geoInformation;
    private final EventQueueManager manager = EventQueueManager.instance();
    /**
     * Holds one worker thread, and onStartSession replaces it after a shutdown, because a
     * shut-down executor rejects scheduleAtFixedRate with RejectedExecutionException.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Decimal text of System.currentTimeMillis() taken at session start. It is null outside a
     * session, and then addSessionId adds nothing to the event.
     */
    private String sessionIdentifier;

    /**
     * Private, so instance() is the only way to create the plugin.
     */
    private UsageAgentPluginImpl(DeviceContext context, GeoInformation geoInformation) {
        this.context = context;
        this.geoInformation = geoInformation;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized UsageAgentPlugin instance(DeviceContext context, GeoInformation geoInformation){
        if(AGENT_PLUGIN == null){
            AGENT_PLUGIN = new UsageAgentPluginImpl(context, geoInformation);
        }
        return AGENT_PLUGIN;
    }

    @Override
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int getAgentVersion() {
        // Reports 0 while no agent version has been set.
        return (agentVersion != null) ? agentVersion : 0;
    }

    @Override
    public String getReleaseVersion() {
        return releaseVersion;
    }

    @Override
    public void setReportLocation(final boolean report) {
        this.reportLocation = report;
    }

    @Override
    public void setLogEnabled(final boolean enableLogging) {
        this.logEnabled = enableLogging;
    }

    @Override
    public void setLogLevel(final int level) {
        this.logLevel = level;
    }

    @Override
    public void setContinueSessionMillis(final long milliSeconds) {
        this.continueSessionForTime = milliSeconds;
    }

    @Override
    public void setLogEvents(final boolean logEvents) {
        this.logEvents = logEvents;
    }

    @Override
    public void setUseHttps(final boolean useHttps) {
        this.useHttps = useHttps;
    }

    @Override
    public void setCaptureUncaughtExceptions(final boolean captureExceptions) {
        this.captureExceptions = captureExceptions;
    }

    @Override
    public void addOrigin(final String originName, final String originVersion) {
        this.originName = originName;
        this.originVersion = originVersion;
    }

    @Override
    public void addOrigin(final String originName, final String originVersion, final Map<String, String> originData) {
        this.originName = originName;
        this.originVersion = originVersion;
    }

    @Override
    public void onError(final String errorID, final String errorMessage, final Throwable error) {
    }

    @Override
    public void onStartSession(final DeviceContext context) {
        // Later events collect their device data from this new context.
        this.context = context;
        // Started before the session-init event at the end of this method is queued.
        manager.start();
        // The executor is shut down at each session end, so a new session gets a new one.
        if (executorService.isShutdown()) {
            executorService = Executors.newScheduledThreadPool(1);
        }
        Runnable responseHandler = new Runnable() {
            @Override
            public void run() {
            }
        };

        // First run after 500 ms, then every 500 ms until onEndSession shuts the executor down.
        executorService.scheduleAtFixedRate(
                responseHandler, 500, 500, TimeUnit.MILLISECONDS);
        // Set before the init event is logged, so addSessionId already adds it to that event.
        sessionIdentifier = String.valueOf(System.currentTimeMillis());
        this.logEvent(UsageContextKeys.SESSION_INIT.getParamKey(), null, SESSION_ID);

    }

    @Override
    public void onEndSession(final DeviceContext context) {
        // A later onStartSession replaces the shut-down executor.
        executorService.shutdown();
        // Logged before sessionIdentifier is cleared, so the end event still carries the session
        // id. Shutting down the executor does not affect logging, because logEvent never uses it.
        this.logEvent(UsageContextKeys.SESSION_END.getParamKey(), null, null);
        sessionIdentifier = null;
        // Open timed events lose their start times here, so a later endTimedEvent for them carries
        // no end time or duration.
        if(!eventTimes.isEmpty()){
            LOG.log(Level.WARNING, "Session ended with out ending some of the timed events.");
            LOG.log(Level.WARNING, "Clearing the event track(s) now.");
            eventTimes.clear();
        }
    }

    @Override
    public void onPageView() {
    }

    @Override
    public void logEvent(final String eventKey) {
        this.logEvent(eventKey, null, null);
    }



    private void logEvent(final String eventKey, final Map<String, String> eventMap, final String responseKey){
        // A null key is logged and dropped, and nothing reaches the queue.
        if(eventKey == null){
            LOG.log(Level.SEVERE, "The 'eventKey' cannot be null, skipping the push to Event-Queque.");
            return;
        }
        // Insertion order is kept, and later entries replace earlier ones under the same key. So a
        // caller entry under the event-type key replaces eventKey, and device data replaces caller
        // data under the same key.
        final Map<String, String> dataMap = new LinkedHashMap<String, String>();
        dataMap.put(GlobalContextKeys.AGENT_CONTEXT.getParamKey(), GlobalContextKeys.USAGE_AGENT.getParamKey());
        dataMap.put(UsageContextKeys.EVENT_TYPE.getParamKey(), eventKey);
        if(eventMap != null && !eventMap.isEmpty()){
            dataMap.putAll(eventMap);
        }

        dataMap.putAll(agentHelper.collateUsageInformation());
        dataMap.putAll(DeviceUtils.collateDeviceData(context));
        addSessionId(dataMap);

        // An empty response key is treated like null.
        if(responseKey != null && !"".equals(responseKey)){
            manager.handleEvent(dataMap, responseKey);
        }else {
            manager.handleEvent(dataMap);
        }

        // An unset logEnabled or logLevel writes nothing, as do levels other than DEBUG, VERBOSE,
        // ERROR and WARN.
        if(Boolean.TRUE.equals(logEnabled) && logLevel != null){
            // logLevel is compared with Android log priority constants. DEBUG and VERBOSE map to
            // Level.ALL, ERROR to SEVERE and WARN to WARNING.
            if(Log.DEBUG == logLevel || Log.VERBOSE == logLevel){
                LOG.log(Level.ALL, "Event: " + HttpUtils.writeValueAsString(dataMap));
            }
            else if(Log.ERROR == logLevel){
                LOG.log(Level.SEVERE, "Event: " + HttpUtils.writeValueAsString(dataMap));
            }else if(Log.WARN == logLevel){
                LOG.log(Level.WARNING, "Event: " + HttpUtils.writeValueAsString(dataMap));
            }
        }
    }

    private void addSessionId(final Map<String, String> dataMap) {
        // An empty identifier is skipped the same way as null.
        if(sessionIdentifier != null && !"".equals(sessionIdentifier)){
            dataMap.put(PlayerContextKeys.SESSION_ID.getParamKey(), sessionIdentifier);
        }
    }

    @Override
    public void logEvent(final String eventKey, final Map<String, String> eventMap) {
        this.logEvent(eventKey, eventMap, null);
    }

    @Override
    public void logEvent(final String eventKey, final boolean timed) {
        // When timed is false the map stays empty, so the event carries only the base fields.
        final Map<String, String> dataMap = new LinkedHashMap<String, String>();
        if (timed) {
            long startTime = System.currentTimeMillis();
            // Logging the same key again as timed replaces its earlier start time.
            eventTimes.put(eventKey, startTime);
            dataMap.put(UsageContextKeys.EVENT_START_TIME.getParamKey(),
                    String.valueOf(startTime));
        }

        this.logEvent(eventKey, dataMap, null);
    }

    @Override
    public void logEvent(final String eventKey, final Map<String, String> eventMap,
                            final boolean timed) {
        final Map<String, String> dataMap = new LinkedHashMap<String, String>();
        // eventMap must not be null, because putAll throws NullPointerException. The start time is
        // added afterwards, so it replaces any caller value under that key.
        dataMap.putAll(eventMap);

        if (timed) {
            long startTime = System.currentTimeMillis();
            eventTimes.put(eventKey, startTime);
            dataMap.put(UsageContextKeys.EVENT_START_TIME.getParamKey(),
                    String.valueOf(startTime));
        }

        this.logEvent(eventKey, dataMap, null);
    }

    @Override
    public void endTimedEvent(final String eventKey) {
        final Map<String, String> dataMap = new LinkedHashMap<String, String>();
        // Names the event that ends. The private logEvent also records eventKey as the event type.
        dataMap.put(UsageContextKeys.EVENT_END.getParamKey(), eventKey);
        Long startTime = eventTimes.get(eventKey);

        // With no stored start, the event carries only EVENT_END. That happens when the event was
        // never started, was already ended or was cleared at session end. With a start of 1000 and
        // an end of 1250, the duration is "250".
        if (startTime != null) {
            long endTime = System.currentTimeMillis();

            dataMap.put(UsageContextKeys.EVENT_END_TIME.getParamKey(),
                    String.valueOf(endTime));
            dataMap.put(UsageContextKeys.EVENT_DURATION.getParamKey(),
                    String.valueOf(endTime - startTime));

            // Removed so that a second endTimedEvent for the same key reports no duration.
            eventTimes.remove(eventKey);
        }

        this.logEvent(eventKey, dataMap, null);
    }

    @Override
    public void endTimedEvent(final String eventKey,
                                 final Map<String, String> eventMap) {
        final Map<String, String> dataMap = new LinkedHashMap<String, String>();
        dataMap.put(UsageContextKeys.EVENT_END.getParamKey(), eventKey);
        // eventMap must not be null. Caller entries come after EVENT_END and can replace it, but
        // the end time and duration added below replace caller values under those keys.
        dataMap.putAll(eventMap);
        Long startTime = eventTimes.get(eventKey);

        if (startTime != null) {
            long endTime = System.currentTimeMillis();

            dataMap.put(UsageContextKeys.EVENT_END_TIME.getParamKey(),
                    String.valueOf(endTime));
            dataMap.put(UsageContextKeys.EVENT_DURATION.getParamKey(),
                    String.valueOf(endTime - startTime));
            eventTimes.remove(eventKey);
        }
        this.logEvent(eventKey, dataMap, null);
    }


    @Override
    public void setReportUrl(String url) {
    }


    @Override
    public void setGeoInformation(GeoInformation geoInformation) {
        this.geoInformation = geoInformation;
    }


    @Override
    public void setAge(int age) {
        this.age = age;
    }


    @Override
    public void setGender(int gender) {
        this.genderId = gender;
    }


    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Getter for the property "reportLocation".
     * @return the value of the property.
     */
    @Override
    public Boolean getReportLocation() {
        // An unset value is reported as false.
        return reportLocation != null ? reportLocation : false;
    }


    /**
     * Setter for the property "reportLocation".
     * @param reportLocation the value of the property.
     */
    @Override
    public void setReportLocation(Boolean reportLocation) {
        this.reportLocation = reportLocation;
    }


    /**
     * Getter for the property "longitude".
     * @return the value of the property.
     */
    @Override
    public Double getLongitude() {
        // Reads from the GeoInformation given at construction or by setGeoInformation, without a
        // null check.
        return geoInformation.getLongitude();
    }


    /**
     * Getter for the property "latitude".
     * @return the value of the property.
     */
    @Override
    public Double getLatitude() {
        return geoInformation.getLatitude();
    }

    @Override
    public Integer getLogLevel() {
        return logLevel;
    }

    @Override
    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Boolean getLogEnabled() {
        return logEnabled;
    }

    @Override
    public void setLogEnabled(Boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    @Override
    public Long getContinueSessionForTime() {
        return this.continueSessionForTime;
    }

    @Override
    public void setContinueSessionForTime(Long continueSessionForTime) {
        this.continueSessionForTime = continueSessionForTime;
    }

    @Override
    public Boolean getLogEvents() {
        return this.logEvents;
    }

    @Override
    public void setLogEvents(Boolean logEvents) {
        this.logEvents = logEvents;
    }

    @Override
    public Boolean getCaptureExceptions() {
        return this.captureExceptions;
    }

    @Override
    public void setCaptureExceptions(Boolean captureExceptions) {
        this.captureExceptions = captureExceptions;
    }

    @Override
    public String getOriginName() {
        return this.originName;
    }

    @Override
    public void setOriginName(String originName) {
        this.originName = originName;
    }

    @Override
    public String getOriginVersion() {
        return this.originVersion;
    }

    @Override
    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    @Override
    public Integer getGenderId() {
        return this.genderId;
    }

    @Override
    public void setGenderId(Integer genderId) {
        this.genderId = genderId;
    }

    @Override
    public String getVersionName() {
        return this.versionName;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public void setAgentVersion(Integer agentVersion) {
        this.agentVersion = agentVersion;
    }

    @Override
    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    @Override
    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    @Override
    public int getAge() {
        // Reports -1 when the age is unset.
        return age != null ? age : -1;
    }

    @Override
    public int getGender() {
        // genderId has no initial value, so an unset gender is reported as -1.
        return genderId != null ? genderId : -1;
    }

    @Override
    public GeoInformation getGeoInformation() {
        return geoInformation;
    }

    @Override
    public DeviceContext getDeviceContext() {
        return context;
    }

    @Override
    public boolean getUseHttps() {
        // An unset value is reported as false.
        return useHttps != null ? useHttps : false;
    }

    @Override
    public void clearLocation() {
        // Clearing is delegated to the current GeoInformation, and this class keeps no location of
        // its own.
        this.geoInformation.clearLocation();
    }
}
