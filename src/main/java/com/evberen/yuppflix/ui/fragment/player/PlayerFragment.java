/*
 * setupPlayer stores the play item and prepares an HLS source for it, and playerNeedsSource
 * records whether the current player still needs one. The player is created lazily in
 * initializePlayer, reused across items and released in onStop; onStart rebuilds it for the stored
 * item. The host activity must be a PlayerActivity that also implements ExoPlayer.EventListener,
 * because both casts are unchecked. The control and query methods do nothing, or return 0, while
 * no player exists.
 */
package com.evberen.yuppflix.ui.fragment.player;

import android.app.Fragment;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.ui.activity.PlayerActivity;

/**
 * Holds the player of PlayerActivity, the static fragment of its layout. The player reports its
 * events to the activity and to an EventLogger, and is released in onStop.
 */
public class PlayerFragment extends Fragment {
    private static final String TAG = "[YuppFlix_TV] : " + PlayerFragment.class.getSimpleName();

    private SimpleExoPlayer player;
    private MappingTrackSelector trackSelector;
    private EventLogger eventLogger;
    private PlayItem playItem;
    /**
     * Set by an item switch, a restart or an error; prepare runs only while it is true, and the
     * flag is cleared right after.
     */
    private boolean playerNeedsSource;

    public PlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The video surface: nothing is decoded, so it stays black.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back after onStop released the player: a new one plays the same item.
        if (playItem != null && player == null) {
            ((PlayerActivity) getActivity()).reInitializePlayer();
            // The rebuilt player has no source, so it must be prepared again.
            playerNeedsSource = true;
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Plays the stream of the play item. With a player already running, the activity first ends
     * that item's session and starts the new item on its next READY.
     */
    public void setupPlayer(PlayItem playItem) {
        YuppLog.d(TAG, "#setupPlayer :: " + playItem.getStream().getUrl());
        this.playItem = playItem;
        if (player != null) {
            ((PlayerActivity) getActivity()).reInitializePlayer();
        }
        playerNeedsSource = true;
        initializePlayer();
    }

    private void initializePlayer() {
        // Creation happens once per player lifetime; with a player already present only the source
        // step below runs.
        if (player == null) {
            trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
            player.setPlayWhenReady(true);
            eventLogger = new EventLogger();
            player.addListener(eventLogger);
            // Throws ClassCastException unless the host activity implements
            // ExoPlayer.EventListener.
            player.addListener((ExoPlayer.EventListener) getActivity());
        }
        if (playerNeedsSource) {
            // The analytics session of the item starts before the player reports on it.
            ((PlayerActivity) getActivity()).initAnalytics(eventLogger);
            // Only HLS playlists play here; prepare on an existing player replaces its previous
            // source.
            player.prepare(new HlsMediaSource(Uri.parse(playItem.getStream().getUrl())));
            // Cleared so that a later call without a new item does not reload the same stream.
            playerNeedsSource = false;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Releasing frees the decoders; the nulls let onStart and setupPlayer see that a fresh
            // player is needed, while playItem is kept for that rebuild.
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Example: paused by the user gives false even when READY, and ENDED or IDLE give false even
     * with playWhenReady set; buffering while meant to play counts as playing.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && (player.getPlaybackState() == ExoPlayer.STATE_READY || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING);
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public long getPlayerCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getPlayerDuration() {
        // TIME_UNSET, reported while the duration is still unknown, maps to 0, the same as a
        // released player.
        return player == null || player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public MappingTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * After an error the source is loaded again when the player is next initialized.
     */
    public void setPlayerNeedsSource(boolean playerNeedsSource) {
        this.playerNeedsSource = playerNeedsSource;
    }
}
