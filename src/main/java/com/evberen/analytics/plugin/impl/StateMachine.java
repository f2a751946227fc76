/*
 * Holds the playback state in a single shared instance and converts player-side changes into calls
 * on the registered VideoAnalyticsPlugin. Callers record positions, durations and bitrate through
 * setters, then call setPlayerState or an ad or end handler. Each of these builds a tag map from
 * the stored values and forwards it to the plugin's matching handleX method. The end handlers call
 * reset afterwards, so tags are built before the durations return to -1. The plugin must be
 * registered through setAbstractVideoPlugin before setPlayerState or sendError, which call it
 * without a null check.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.events.Event;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks the player state and forwards player events to the analytics plugin.
 */
public final class StateMachine {

    public enum PlayerState {
        STOPPED, PLAYING, CONTINUE_PLAYING, BUFFERSTART, BUFFEREND, PAUSED, RESUMED, SEEK, LOAD, UNKNOWN
    }

    private PlayerState currentPlayState;
    /**
     * Used only to suppress repeated pause events.
     */
    private PlayerState previousPlayState;

    private Long currentDuration;
    private Long totalDuration;
    /**
     * True between an ad start and its end, skip or user end; it lets end events fire once per ad.
     */
    private boolean adStarted;
    /**
     * Last started ad type, reused when the user ends playback during an ad.
     */
    private String adType;
    private Long seekStartDuration;
    private Long seekEndDuration;
    private int bitRate;


    /**
     * Eagerly created singleton returned by instance().
     */
    private static final StateMachine STATE_MACHINE = new StateMachine();
    private VideoAnalyticsPlugin mAbstractVideoPlugin;

    public Long getSeekStartDuration() {
        return seekStartDuration;
    }

    public void setSeekStartDuration(Long seekStartDuration) {
        this.seekStartDuration = seekStartDuration;
    }

    public Long getSeekEndDuration() {
        return seekEndDuration;
    }

    public void setSeekEndDuration(Long seekEndDuration) {
        this.seekEndDuration = seekEndDuration;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public Long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(Long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setAbstractVideoPlugin(VideoAnalyticsPlugin mAbstractVideoPlugin) {
        this.mAbstractVideoPlugin = mAbstractVideoPlugin;
    }

    /**
     * Uses the stored bitrate; VIDEO_LENGTH is totalDuration, which is -1 after reset.
     */
    public Map<String, String> getPlayerTags(long pp, long position, long endPosition) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        map.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(pp));
        map.put(ContextKeys.START_TIME_POSITION.getParamKey(), String.valueOf(position));
        map.put(ContextKeys.END_TIME_POSITION.getParamKey(), String.valueOf(endPosition));
        map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
        map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        map.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(getBitRate()));
        map.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getTotalDuration()));
        return map;
    }

    /**
     * Same as the first overload, but with the bitrate passed in.
     */
    public Map<String, String> getPlayerTags(long pp, long position, long endPosition, int bitrate) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        map.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(pp));
        map.put(ContextKeys.START_TIME_POSITION.getParamKey(), String.valueOf(position));
        map.put(ContextKeys.END_TIME_POSITION.getParamKey(), String.valueOf(endPosition));
        map.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(bitrate));
        map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
        map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        map.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getTotalDuration()));
        return map;
    }


    /**
     * Error tags: only position, length and the error message carry data, and the other fields are
     * -1.
     */
    public Map<String, String> getPlayerTags(long pp, String error) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        map.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(pp));
        map.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        map.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
        map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), error);
        map.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getTotalDuration()));
        return map;
    }

    /**
     * Ad tags carry the ad type; position fields other than the player position are -1.
     */
    public Map<String, String> getPlayerAdTags(long pp, String adType) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
        map.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(pp));
        map.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
        map.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
        map.put(ContextKeys.AD_TYPE.getParamKey(), adType);
        map.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
        map.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getTotalDuration()));
        return map;
    }

    /**
     * Maps to the reported state string: SEEK counts as playing, and STOPPED, LOAD and UNKNOWN
     * fall through to "idle".
     */
    public String getCurrentPlayState() {
        String s = "idle";
        switch (currentPlayState) {
            case PLAYING:
            case RESUMED:
            case CONTINUE_PLAYING:
            case SEEK:
                s = "playing";
                break;
            case BUFFERSTART:
            case BUFFEREND:
                s = "buffering";
                break;
            case PAUSED:
                s = "paused";
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * The state is stored before the plugin call, so the handler sees it through
     * getCurrentPlayState. STOPPED, CONTINUE_PLAYING and UNKNOWN send nothing.
     */
    public void setPlayerState(PlayerState playerState) {
        this.currentPlayState = playerState;
        switch (playerState) {
            case PLAYING:
                // getCurrentDuration is unboxed here, so currentDuration must not be null.
                mAbstractVideoPlugin.handlePlayStart(getPlayerTags(getCurrentDuration(), -1, -1));
                break;
            case RESUMED:
                mAbstractVideoPlugin.handleResume(getPlayerTags(getCurrentDuration(), -1, -1));
                break;
            case SEEK:
                mAbstractVideoPlugin.handleSeek(getPlayerTags(getCurrentDuration(), getSeekStartDuration(), getSeekEndDuration()));
                break;
            case BUFFERSTART:
                mAbstractVideoPlugin.handleBufferStart(getPlayerTags(getCurrentDuration(), -1, -1));
                break;
            case BUFFEREND:
                mAbstractVideoPlugin.handleBufferEnd(getPlayerTags(getCurrentDuration(), -1, -1));
                break;
            case PAUSED:
                // Two PAUSED calls in a row send one pause event; any other state between them
                // re-arms it.
                if (previousPlayState != PlayerState.PAUSED) {
                    mAbstractVideoPlugin.handlePause(getPlayerTags(getCurrentDuration(), -1, -1));
                }
                break;
            case LOAD:
                mAbstractVideoPlugin.handlePlayerLoad(getPlayerTags(getCurrentDuration(), -1, -1));
                break;
            default:
                break;
        }
        // Updated after the plugin call, so the pause check compares against the state before this
        // one.
        this.previousPlayState = playerState;
    }

    public void setBitrateKbps(int bitrate) {
        // Values below -1 are ignored and the old bitrate is kept; -5, for example, changes
        // nothing. -1 marks unknown, as in the constructor.
        if (bitrate >= -1) {
            setBitRate(bitrate);
        }
    }

    /**
     * Reports the error through the plugin's ad-error handler with the message in EVENT_MESSAGE,
     * then closes playback; the tags are built before handlePlayEnd resets the durations.
     */
    public void sendError(String error) {
        mAbstractVideoPlugin.handleAdError(getPlayerTags(getCurrentDuration(), error));
        handlePlayEnd();
    }

    public void handleAdStart(String adType) {
        if (mAbstractVideoPlugin != null) {
            mAbstractVideoPlugin.handleAdStart(getPlayerAdTags(getCurrentDuration(), adType));
        }
        // The flag is set even with no plugin registered, so a later end handler can still fire
        // once.
        this.adStarted = true;
        this.adType = adType;
    }

    public void handleAdEnd(String adType) {
        // Clearing the flag before the call means a second end for the same ad sends nothing.
        if (this.adStarted && mAbstractVideoPlugin != null) {
            this.adStarted = false;
            mAbstractVideoPlugin.handleAdEnd(getPlayerAdTags(getCurrentDuration(), adType));

        }
    }

    public void handleAdSkip(String adType) {
        if (mAbstractVideoPlugin != null) {
            mAbstractVideoPlugin.handleAdSkip(getPlayerAdTags(getCurrentDuration(), adType));
        }
        // A skip always clears the flag, so no end event follows it.
        this.adStarted = false;
    }

    public void handleAdEndedByUser(String adType) {
        if (this.adStarted && mAbstractVideoPlugin != null) {
            this.adStarted = false;
            mAbstractVideoPlugin.handleAdEndByUser(getPlayerAdTags(getCurrentDuration(), adType));
        }
    }

    public void handlePlayEndedByUser() {
        // An ad still running is closed first with the stored ad type, so the ad end precedes the
        // play end.
        if (this.adStarted) {
            this.adStarted = false;
            if (mAbstractVideoPlugin != null) {
                mAbstractVideoPlugin.handleAdEndByUser(getPlayerAdTags(getCurrentDuration(), adType));
            }
        }
        if (mAbstractVideoPlugin != null) {
            mAbstractVideoPlugin.handlePlayEndByUser(getPlayerTags(getCurrentDuration(), -1, -1));
        }
        // reset runs after the plugin calls, so their tags carry the final position.
        reset();
    }

    public void handlePlayEnd() {
        if (mAbstractVideoPlugin != null) {
            mAbstractVideoPlugin.handlePlayEnd(getPlayerTags(getCurrentDuration(), -1, -1));
        }
        reset();
    }


    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    private String playerName;

    private String playerVersion;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    /**
     * Seek positions start at 0 here, while reset sets them to -1.
     */
    private StateMachine() {
        currentPlayState = PlayerState.UNKNOWN;
        currentDuration = -1L;
        totalDuration = -1L;
        adStarted = false;
        adType = "0";
        bitRate = -1;
        seekStartDuration = 0L;
        seekEndDuration = 0L;
    }

    public static StateMachine instance() {
        return STATE_MACHINE;
    }

    /**
     * Alias of reset.
     */
    public StateMachine load() {
        return reset();
    }

    public StateMachine reset() {
        // Bitrate, ad flag and type, player name and version, and previousPlayState are not cleared
        // here.
        currentDuration = -1L;
        totalDuration = -1L;
        seekStartDuration = -1L;
        seekEndDuration = -1L;
        currentPlayState = PlayerState.UNKNOWN;
        return this;
    }

    public void handle(final Event event) {
        EventContextKeys.parse(event.getParameterMap().get(EventContextKeys.EVENT_TYPE.getParamKey()));
    }
}
