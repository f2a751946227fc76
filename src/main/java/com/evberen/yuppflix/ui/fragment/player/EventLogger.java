/*
 * Every player callback is written to the debug log, and only errors go further. Both analytics
 * interfaces are optional and set after construction. Each one that is present receives the same
 * error name, mPlayerAnalyticsInterface first. Nothing else is kept between callbacks.
 */
package com.evberen.yuppflix.ui.fragment.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.analytics.YuppExoAnalyticsInterface;

/**
 * Logs the player's events. It is registered before PlayerActivity, so a playback error reaches
 * the analytics interfaces first under the player error names they know: "Load Error" for a
 * source that cannot be loaded, "Player Error" otherwise.
 */
public class EventLogger implements ExoPlayer.EventListener {
    private static final String TAG = "[YuppFlix_TV] : " + EventLogger.class.getSimpleName();
    private static final String LOAD_ERROR = "Load Error";
    private static final String PLAYER_ERROR = "Player Error";

    /**
     * Either field may stay null; the error path checks each before use, so an unset interface
     * receives nothing.
     */
    private YuppExoAnalyticsInterface mPlayerAnalyticsInterface;
    private YuppExoAnalyticsInterface yuppExoPlayerAnalyticsInterface;

    public void setmPlayerAnalyticsInterface(YuppExoAnalyticsInterface playerAnalyticsInterface) {
        mPlayerAnalyticsInterface = playerAnalyticsInterface;
    }

    public void setYuppExoPlayerAnalyticsInterface(YuppExoAnalyticsInterface yuppExoPlayerAnalyticsInterface) {
        this.yuppExoPlayerAnalyticsInterface = yuppExoPlayerAnalyticsInterface;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        YuppLog.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The state is ExoPlayer's raw int constant, such as ExoPlayer.STATE_READY, logged as a
        // number.
        YuppLog.d(TAG, "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        YuppLog.d(TAG, "timelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        YuppLog.d(TAG, "tracksChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // getCause may be null, which string concatenation prints as "null".
        YuppLog.e(TAG, "playerFailed " + e.getCause());
        // Example: a playlist that cannot be fetched raises TYPE_SOURCE and becomes "Load Error";
        // a renderer or unexpected failure becomes "Player Error".
        String name = e.type == ExoPlaybackException.TYPE_SOURCE ? LOAD_ERROR : PLAYER_ERROR;
        if (mPlayerAnalyticsInterface != null) {
            mPlayerAnalyticsInterface.updateError(name);
        }
        if (yuppExoPlayerAnalyticsInterface != null) {
            yuppExoPlayerAnalyticsInterface.updateError(name);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        YuppLog.d(TAG, "positionDiscontinuity");
    }
}
