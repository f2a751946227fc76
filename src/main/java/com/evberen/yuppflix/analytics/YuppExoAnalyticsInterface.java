/*
 * Turns ExoPlayer playback states, error names, bitrate values and seek gestures into calls on an
 * analytics StateMachine. The owner forwards player callbacks to onPlayerStateChanged, updateError
 * and updateBitrate, and reports seeks through either the SeekBar listener from getmSeekListener
 * or the onSeekStartTracking and onSeekStopTracking pair; both seek paths read the position from
 * the player. The flags initPlay, isbufferStarted and isContentSet carry state between callbacks:
 * whether playback has started, whether a buffering period is open, and whether the total duration
 * was sent. After cleanup both references are null, so later calls do nothing.
 */
package com.evberen.yuppflix.analytics;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.base.util.YuppLog;

public class YuppExoAnalyticsInterface {
    private SimpleExoPlayer mPlayer = null;
    private final String TAG = "[YuppFlix_TV] : " + YuppExoAnalyticsInterface.class.getSimpleName();
    private StateMachine mStateManager = null;
    private boolean isContentSet = false;

    /**
     * If either argument is null both fields stay null, and later calls to the state machine throw
     * NullPointerException that the try blocks swallow. A player that is not a SimpleExoPlayer
     * makes the cast throw here.
     */
    public YuppExoAnalyticsInterface(StateMachine stateManager, Object player) {

        if (stateManager == null || player == null)
            return;

        mPlayer = (SimpleExoPlayer) player;
        mStateManager = stateManager;
    }

    /**
     * The body is empty, so every caught exception is discarded.
     */
    private void Log(String str) {

    }

    public void updateBitrate(int rate) {
        try {
            this.mStateManager.setBitrateKbps(rate);
        } catch (Exception e) {
            Log(e.toString());
        }

    }

    private final String LOAD_ERROR = "Load Error";
    private final String CRYPTO_ERROR = "Crypto Error";
    private final String RENDERER_INIT_ERROR = "Render Initialization Error";
    private final String DECODER_INIT_ERROR = "Decoder Initialization Error";
    private final String PLAYER_ERROR = "Player Error";
    private final String DRM_SESSION_MANAGER_ERROR = "Drm Session Manager Error";
    private final String AUDIO_TRACK_WRITE_ERROR = "Audio Track Write Error";

    private final String AUDIO_TRACK_INIT_ERROR = "Audio Track Initialization Error";

    /**
     * Matching ignores case, so "load error" also stops the player state. Player, renderer and
     * load errors set STOPPED before the error is sent; every other name, including both audio
     * track errors, is only sent. A null name throws inside the try and is swallowed.
     */
    public void updateError(String name) {
        try {
            if (name.equalsIgnoreCase(AUDIO_TRACK_INIT_ERROR) || name.equalsIgnoreCase(AUDIO_TRACK_WRITE_ERROR)) {

                this.mStateManager.sendError(name);
            } else if (name.equalsIgnoreCase(PLAYER_ERROR)
                    || name.equalsIgnoreCase(RENDERER_INIT_ERROR) || name.equalsIgnoreCase(LOAD_ERROR)) {
                this.mStateManager.setPlayerState(StateMachine.PlayerState.STOPPED);
                this.mStateManager.sendError(name);
            } else {
                this.mStateManager.sendError(name);
            }
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    /**
     * The constructor sets both references or neither, so the state machine ends null here as
     * well. initPlay and isbufferStarted are not reset.
     */
    public void cleanup() {
        YuppLog.e("PlayerAnalyticsInterface", "Cleanup()");
        isContentSet = false;
        if (mPlayer != null) {
            mStateManager = null;
        }

        this.mPlayer = null;

    }

    public SeekBar.OnSeekBarChangeListener getmSeekListener() {
        return mSeekListener;
    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        try {
            YuppLog.d("Play state", "play state" + playbackState);

            // Until the total duration has been sent, each state change also reports the current
            // position.
            if (mStateManager != null && !isContentSet) {
                mStateManager.setCurrentDuration(getPHT());
            }

            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:

                    // Opens a buffering period so that the next READY state closes it with
                    // BUFFEREND.
                    isbufferStarted = true;
                    mStateManager.setPlayerState(StateMachine.PlayerState.BUFFERSTART);
                    break;
                case ExoPlayer.STATE_ENDED:
                    mStateManager.setPlayerState(StateMachine.PlayerState.STOPPED);
                    break;
                case ExoPlayer.STATE_IDLE:
                    mStateManager.setPlayerState(StateMachine.PlayerState.LOAD);
                    break;
                case ExoPlayer.STATE_READY:
                    // Trace: buffering then the first READY sends BUFFEREND, CONTINUE_PLAYING,
                    // PLAYING and CONTINUE_PLAYING, then the total duration. Buffering during
                    // playback sends only BUFFEREND and CONTINUE_PLAYING. READY after a pause with
                    // no buffering sends RESUMED and CONTINUE_PLAYING.
                    if (playWhenReady) {
                        if (isbufferStarted) {
                            isbufferStarted = false;
                            mStateManager.setPlayerState(StateMachine.PlayerState.BUFFEREND);
                            mStateManager.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);
                            if (initPlay) {
                                break;
                            }
                        }

                        if (!initPlay) {
                            mStateManager.setPlayerState(StateMachine.PlayerState.PLAYING);
                            initPlay = true;
                        } else {
                            mStateManager.setPlayerState(StateMachine.PlayerState.RESUMED);
                        }
                        mStateManager.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);

                        if (!isContentSet) {
                            // Sent once per content; cleanup clears isContentSet.
                            mStateManager.setTotalDuration(mPlayer.getDuration());
                            isContentSet = true;
                        }
                    } else {
                        YuppLog.d("Play state", "play state pause" + playbackState);
                        mStateManager.setPlayerState(StateMachine.PlayerState.PAUSED);

                        // A pause that arrives during buffering closes the open period after
                        // PAUSED is sent.
                        if (isbufferStarted) {
                            isbufferStarted = false;
                            mStateManager.setPlayerState(StateMachine.PlayerState.BUFFEREND);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

            Log("Player state exception");
        }
    }

    /**
     * Package-private, unlike the other flags, so code in this package can read or change them.
     */
    boolean initPlay = false;
    boolean isbufferStarted = false;
    private boolean mTrackProgressing = false;

    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            YuppLog.d(TAG, "onProgressChanged : fromuser: "
                    + String.valueOf(fromUser));

            // Position is reported for progress changes not made by the user, or for any change
            // during a drag; a single user tap outside a drag is ignored.
            if (!fromUser || mTrackProgressing) {
                if (mStateManager != null) {
                    YuppLog.d(TAG, "onProgressChanged : curr dur : "
                            + getPHT());
                    mStateManager.setCurrentDuration(getPHT());
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("onStartTrackingTouch");
            mTrackProgressing = true;
            if (mStateManager != null) {

                YuppLog.d(TAG, "onStartTrackingTouch : start dur : "
                        + getPHT());
                // The current position is recorded as both the current duration and the seek
                // start.
                mStateManager.setCurrentDuration(getPHT());
                mStateManager.setSeekStartDuration(getPHT());
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("onStopTrackingTouch");
            mTrackProgressing = false;
            if (mStateManager != null) {
                YuppLog.d(TAG, "onStopTrackingTouch : end dur : "
                        + getPHT());
                // The seek end is stored before SEEK is set, so the state machine has both points
                // when the state changes.
                mStateManager.setSeekEndDuration(getPHT());
                mStateManager.setPlayerState(StateMachine.PlayerState.SEEK);
            }
        }
    };

    private long getPHT() {
        // Returns 0 once cleanup has dropped the player.
        return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Does the same as onStartTrackingTouch for seeks that do not come through the SeekBar
     * listener.
     */
    public void onSeekStartTracking() {
        mTrackProgressing = true;

        if (mStateManager != null) {
            YuppLog.d(TAG, "onSeekStartTracking : start dur : "
                    + getPHT());
            mStateManager.setCurrentDuration(getPHT());
            mStateManager.setSeekStartDuration(getPHT());
        }
    }

    /**
     * Counterpart of onSeekStartTracking; call it after that method so the seek has a start point.
     */
    public void onSeekStopTracking() {
        mTrackProgressing = false;
        if (mStateManager != null) {
            YuppLog.d(TAG, "onSeekStopTracking : end dur : "
                    + getPHT());
            mStateManager.setSeekEndDuration(getPHT());
            mStateManager.setPlayerState(StateMachine.PlayerState.SEEK);
        }
    }

}
