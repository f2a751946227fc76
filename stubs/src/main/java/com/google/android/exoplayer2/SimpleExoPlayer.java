// Stand-in for ExoPlayer 2 (r2.1-r2.3 API, not served): only the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player that plays on the Android clock and decodes nothing. prepare() loads the media source
 * on a loading thread (BUFFERING), then goes READY with the loaded duration, or reports a source
 * error and goes IDLE. While READY with playWhenReady set, the position advances with
 * SystemClock.elapsedRealtime(); at the duration the player goes ENDED. A seek buffers again, then
 * goes READY. Listeners are called on the looper of the thread that created the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler();
    private final TrackSelector trackSelector;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    /** The position at positionClockMs; it advances from there while playing. */
    private long positionMs;
    private long positionClockMs;
    /** Counts prepares and releases, so that a load finishing for an older one is dropped. */
    private int generation;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    /**
     * The context is ignored here, while the library's player uses it to build its audio and video
     * renderers.
     */
    protected SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        final int preparing = ++generation;
        durationMs = C.TIME_UNSET;
        fixPosition(0);
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long loadedDurationMs = C.TIME_UNSET;
                IOException loadError = null;
                try {
                    loadedDurationMs = mediaSource.load();
                } catch (IOException e) {
                    loadError = e;
                }
                final long duration = loadedDurationMs;
                final IOException error = loadError;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparing == generation) {
                            onLoaded(duration, error);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer:Loader").start();
    }

    private void onLoaded(long loadedDurationMs, IOException error) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (error != null) {
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            setState(STATE_IDLE);
            return;
        }
        durationMs = loadedDurationMs;
        Timeline timeline = new Timeline();
        // The track groups are always empty here, while the library fills them with the tracks
        // found in the media.
        TrackGroupArray trackGroups = new TrackGroupArray();
        TrackSelectionArray trackSelections = trackSelector.selectTracks(trackGroups);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
            listener.onTracksChanged(trackGroups, trackSelections);
        }
        setState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            fixPosition(getCurrentPosition());
            this.playWhenReady = playWhenReady;
            setState(playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (playbackState == STATE_IDLE) {
            return;
        }
        fixPosition(Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs)));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState != STATE_BUFFERING) {
            // The media is already loaded, so the player is ready again on the next loop.
            setState(STATE_BUFFERING);
            final int seeking = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seeking == generation && playbackState == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - positionClockMs);
        }
        return positionMs;
    }

    /** The whole playlist is loaded at prepare, so once known the duration is buffered. */
    @Override
    public long getBufferedPosition() {
        return durationMs == C.TIME_UNSET ? 0 : durationMs;
    }

    private void fixPosition(long position) {
        positionMs = position;
        positionClockMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        fixPosition(getCurrentPosition());
        playbackState = state;
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady) {
            // The end comes from this wall-clock timer, not from the renderers reaching the end of
            // the stream as in the library; for example, a duration of 60000 and a position of
            // 15000 give ENDED 45000 ms later.
            handler.postDelayed(endRunnable, durationMs - positionMs);
        } else if (state == STATE_ENDED) {
            positionMs = durationMs;
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
