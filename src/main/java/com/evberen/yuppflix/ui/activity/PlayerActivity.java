/*
 * Runs full-screen playback of a movie or TV episode on a TV device. A PlayerFragment holds the
 * ExoPlayer, and a PlaybackOverlayFragment shows the controls and the recommendation row. Startup
 * reads either a serialized play item from the intent or a "content_id" extra, which
 * YuppFlixRequest resolves into an Episode or Movie before the stream URL is fetched;
 * streamResponseListener then attaches the overlay and hands the stream to the player. Player
 * callbacks drive the spinner, first-play wiring, error dialogs and, when an episode ends, an
 * up-next countdown that loads the first recommended episode. Held rewind and fast-forward are
 * previewed on the seek bar by repeating runnables and applied on key release, while session
 * analytics go through ConvivaAnalytics and YuppExoAnalyticsInterface and are torn down on
 * destroy.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.leanback.widget.Presenter;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.MovieDetails;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.data.model.StreamResponse;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.yuppflix.BuildConfig;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.ConvivaAnalytics;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.analytics.YuppExoAnalyticsInterface;
import com.evberen.yuppflix.data.listener.OnBrowseRowListener;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.fragment.player.EventLogger;
import com.evberen.yuppflix.ui.fragment.player.PlaybackOverlayFragment;
import com.evberen.yuppflix.ui.fragment.player.PlayerFragment;
import com.evberen.yuppflix.util.DeviceConfiguration;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Listens for the overlay's play/pause button, ExoPlayer events and recommendation row clicks, so
 * shared state such as playItem, type, recommendation and the seek accumulators is rewritten from
 * all three sources.
 */
public class PlayerActivity extends Activity implements PlaybackOverlayFragment.OnPlayPauseClickedListener, ExoPlayer.EventListener, OnBrowseRowListener {
    private final String TAG = "[YuppFlix_TV] : " + PlayerActivity.class.getSimpleName();
    /**
     * Interval in milliseconds between seek-preview steps while rewind or fast-forward is held.
     */
    private static final int UPDATE_SEEK_BAR_DURATION = 100;
    /**
     * Milliseconds moved per preview step; with the 100 ms interval, ten steps a second move the
     * target about 100000 ms for each second the key is held.
     */
    private static final int SEEK_TIME = 10000;
    /**
     * Sent as the product-name analytics tag, and used as the prefix of asset names and as the
     * content type for movies.
     */
    public static final String ANALYTICS_PRODUCT_NAME = "yuppflix";

    /**
     * Where playback was launched from; stays "-1" until the intent sets it, and the catalog
     * marker set in initPlayerActivity changes both startup and the exit taken from
     * onActivityResult.
     */
    private String navigationFrom = "-1";

    /**
     * Coarse play state, read and written only by onFragmentPlayPause to decide between starting
     * and pausing.
     */
    public enum LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }


    /**
     * Starts IDLE so the overlay's first play press is treated as a start.
     */
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;

    private PlayerFragment playerFragment;
    private PlayItem playItem;
    private Data recommendation;
    private PlaybackOverlayFragment playbackOverlayFragment;
    private AppCompatImageView pauseIcon;
    private ProgressBar progressBar;
    private Type type;
    /**
     * True until the first STATE_READY, which attaches the player to the overlay and starts it
     * once.
     */
    private boolean isInitPlayer = true;
    /**
     * Set by reInitializePlayer; the next STATE_READY forces play, reattaches the player to the
     * overlay, then clears it.
     */
    private boolean isReInitPlayer = false;
    /**
     * Set whenever playback switches item (up-next, next key, row click); reported in both tag
     * maps and cleared at the next STATE_READY after play is forced.
     */
    private boolean isAutoPlay = false;
    /**
     * Copied from each stream response and reported as "1" or "0" in both analytics tag maps.
     */
    private boolean hasSubscription = false;
    /**
     * Read by releaseAnalytics so that a back press closes the analytics session as ended by the
     * user.
     */
    private boolean isBackPressed = false;
    /**
     * Chooses how STATE_ENDED closes the session: true reports a user end, false a natural end.
     */
    private boolean endedByUser = false;
    /**
     * Dialog button labels; the clicked button's tag is compared with updateMobileNumber to pick
     * between the update screen and OTP verification.
     */
    private String updateMobileNumber;
    private String proceedMobileNumber;

    /**
     * Up-next card shown when an episode ends, holding the thumbnail, title, description and
     * countdown text.
     */
    private RelativeLayout upNextPlayItemView;
    private ImageView thumbnail_image;
    private YuppTextView timerTextView;
    private YuppTextView up_next_show_title;
    private YuppTextView up_next_show_description;
    /**
     * First recommended episode shown on the up-next card; the countdown's onFinish uses its id to
     * fetch the following episodes.
     */
    private Episode upNextItem;


    /**
     * Static, so it is shared by every instance; true from a seek-starting key-down until the
     * matching key-up, which blocks repeated key-downs from restarting the seek.
     */
    public static boolean isForwardPressed = false;
    public static boolean isRewindPressed = false;
    /**
     * Target position in milliseconds for a held fast-forward; starts at the current position,
     * grows with each preview step and is reset to 0 on key-up or item change.
     */
    private long forwardSeek;
    /**
     * Target position in milliseconds for a held rewind; shrinks with each preview step, never
     * drops below 0 and is reset to 0 on key-up or item change.
     */
    private long backwardSeek;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * preview runnables run there; key-up, STATE_READY and onDestroy remove them.
     */
    private Handler forwardSeekHandler = new Handler();
    private Handler backwardSeekHandler = new Handler();

    /**
     * Assigned only in initAnalytics and read by getConvivaCustomTags, which reports null for it
     * if it runs first.
     */
    private String deviceType;


    /**
     * Cancels the countdown and both seek-preview callbacks before tearing down, so none of them
     * fires against a destroyed activity; stopPlayback then also releases analytics.
     */
    @Override
    protected void onDestroy() {
        YuppLog.d(TAG, "onDestroy");
        upNextCountDownTimer.cancel();
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
        recommendation = null;
        progressBar.setVisibility(View.GONE);
        stopPlayback();
        super.onDestroy();
    }

    /**
     * Only request code 112 is handled. A card status of 1 retries the stream request for the same
     * item; otherwise catalog launches go to home and all other launches close the player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        YuppLog.d(TAG, "#onActivityResult :: requestCode " + requestCode + "   resultCode - " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            if (mPreferenceUtils.getCardStatus() == 1) {
                requestStreamURL();
            } else {
                if (navigationFrom.equalsIgnoreCase("yuppflix_amazon_catalog")) {
                    NavigationUtil.instance(PlayerActivity.this).navigateToHome();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Sets isBackPressed before the default handling finishes the activity, so the analytics
     * release in onDestroy reports a user-ended session.
     */
    @Override
    public void onBackPressed() {
        YuppLog.d(TAG, "onBackPressed");
        isBackPressed = true;
        super.onBackPressed();
    }

    /**
     * Tears down in order: cleanup of the ExoPlayer analytics interface, then the session end,
     * then the state manager and client release; each part is skipped when its object is null.
     */
    private void releaseAnalytics() {
        YuppLog.d(TAG, "releaseAnalytics");
        if (mExoPlayerAnalyticsInterface != null) {
            mExoPlayerAnalyticsInterface.cleanup();
        }
        if (mConvivaAnalytics != null) {
            // Clear the session
            clearSession(isBackPressed);

            // Release the worker objects
            mConvivaAnalytics.releasePlayerStateManager();
            mConvivaAnalytics.deinitClient();
        }
    }

    /**
     * Ends the current session: handleDestroy runs first, then exactly one end event, user-ended
     * when canceledByUser is true and natural otherwise.
     */
    public void clearSession(boolean canceledByUser) {
        if (mConvivaAnalytics != null) {
            mConvivaAnalytics.handleDestroy();
            if (canceledByUser) {
                mConvivaAnalytics.handlePlayEndedByUser();
            } else {
                mConvivaAnalytics.handlePlayEnd();
            }
        }
    }

    /**
     * A position of 0 or a current IDLE state resets to IDLE. A play request then sets PLAYING,
     * but seeks and plays only when position > 0; every other case pauses, including a play
     * request while already PLAYING. Example: (true, 5000) from PAUSED gives PLAYING, seekTo(5000)
     * and play(); (true, 0) gives PLAYING with no player call.
     */
    @Override
    public void onFragmentPlayPause(PlayItem playItem, int position, Boolean playPause) {
        if (position == 0 || mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.IDLE;
        }

        if (playPause && mPlaybackState != LeanbackPlaybackState.PLAYING) {
            mPlaybackState = LeanbackPlaybackState.PLAYING;
            if (position > 0) {
                playerFragment.seekTo(position);
                playerFragment.play();
            }
        } else {
            mPlaybackState = LeanbackPlaybackState.PAUSED;
            playerFragment.pause();
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        super.onVisibleBehindCanceled();
    }


    /**
     * The null checks let this run from onDestroy when no stream ever arrived and the overlay was
     * never created; analytics are released last in every case.
     */
    private void stopPlayback() {
        if (playbackOverlayFragment != null) {
            playbackOverlayFragment.togglePlayback(false);
        }
        if (playerFragment != null) {
            playerFragment.onStop();
        }
        releaseAnalytics();
    }

    /**
     * Catalog launches request the stream from the detail callbacks in initPlayerActivity instead,
     * so only intent launches request it here; a missing item or type shows an error dialog whose
     * button closes the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initPlayerActivity();
        if (!navigationFrom.equalsIgnoreCase("yuppflix_amazon_catalog")) {
            if (playItem != null && type != null) {
                requestStreamURL();
            } else {
                Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, getString(R.string.error_content_not_available), playerErrorPopUpClickListener);
            }
        }
    }

    /**
     * Binds views, reads the intent and creates the ConvivaAnalytics client. Any exception while
     * reading extras, including missing extras, leaves playItem null; unless the catalog marker
     * was already set, onCreate then shows the not-available dialog.
     */
    private void initPlayerActivity() {
        mPreferenceUtils = PreferenceUtils.instance(this);
        pauseIcon = (AppCompatImageView) findViewById(R.id.pauseIcon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        upNextPlayItemView = (RelativeLayout) findViewById(R.id.upNextPlayItemView);
        thumbnail_image = (ImageView) findViewById(R.id.thumbnail_image);
        timerTextView = (YuppTextView) findViewById(R.id.timerTextView);
        up_next_show_title = (YuppTextView) findViewById(R.id.up_next_show_title);
        up_next_show_description = (YuppTextView) findViewById(R.id.up_next_show_description);
        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);

        try {
            Bundle mbundle = getIntent().getExtras();
            // A "content_id" extra marks a catalog launch and is parsed in three dash-separated
            // steps. Example: "A-TS-55-9" drops "A-", takes the prefix "TS-", leaves "55-9", and
            // the episode id becomes "55"; "A-MV-77" gives the prefix "MV-" and the movie id "77".
            if (mbundle.containsKey("content_id")) {
                navigationFrom = "yuppflix_amazon_catalog";
                String customerContentId = mbundle.getString("content_id");
                customerContentId = customerContentId.substring(customerContentId.indexOf("-") + 1);
                String contentPrefix = customerContentId.substring(0, customerContentId.indexOf("-") + 1);
                customerContentId = customerContentId.substring(customerContentId.indexOf("-") + 1);
                // Only the "TS-" prefix, in any letter case, selects the episode path; every other
                // prefix is looked up as a movie id.
                if (contentPrefix.equalsIgnoreCase("TS-")) {
                    String episodeId = customerContentId.substring(0, customerContentId.indexOf("-"));
                    // Episode details and next episodes are requested independently: the stream is
                    // requested once the episode arrives, while recommendation is filled whenever
                    // the list returns.
                    YuppFlixRequest.createInstance(PlayerActivity.this).getTVShowEpisodeDetails(new YuppFlixResponseListener() {
                        @Override
                        public void onSuccessResponse(Object response, ArrayList tag) {
                            if (response instanceof Episode) {
                                Episode episode = (Episode) response;
                                type = Type.episode;
                                playItem = new PlayItem(type, episode);
                                requestStreamURL();
                            }
                        }

                        @Override
                        public void onErrorResponse(com.evberen.base.data.model.Error error) {
                            Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, error.getMessage(), playerErrorPopUpClickListener);
                        }
                    }, episodeId);

                    YuppFlixRequest.createInstance(this).getTVShowNextEpisodes(new YuppFlixResponseListener() {
                        @Override
                        public void onSuccessResponse(Object response, ArrayList tag) {
                            if (response instanceof Data) {
                                Data data = (Data) response;
                                recommendation = data;
                            }
                        }

                        // A failed next-episodes fetch is ignored, leaving recommendation unset
                        // for the up-next card and the next key.
                        @Override
                        public void onErrorResponse(com.evberen.base.data.model.Error error) {

                        }
                    }, episodeId);
                } else {
                    // The response is cast to MovieDetails without a check; status 1 supplies both
                    // the play item and its recommendations, and any other status shows the
                    // server's error message.
                    YuppFlixRequest.createInstance(PlayerActivity.this).getMovieDetails(new YuppFlixResponseListener() {
                        @Override
                        public void onSuccessResponse(Object response, ArrayList tag) {
                            MovieDetails movieDetails = (MovieDetails) response;
                            type = Type.movie;
                            if (movieDetails.getStatus() == 1) {
                                recommendation = movieDetails.getMovieResponse().getRecommendations();
                                playItem = new PlayItem(type, movieDetails.getMovieResponse().getMovieDetails());
                                requestStreamURL();
                            } else {
                                Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, movieDetails.getError().getMessage(), playerErrorPopUpClickListener);
                            }
                        }

                        @Override
                        public void onErrorResponse(com.evberen.base.data.model.Error error) {
                            Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, error.getMessage(), playerErrorPopUpClickListener);
                        }
                    }, customerContentId);
                }
            } else {
                // Intent launch: the serialized item supplies the type, the "data" extra supplies
                // the recommendations, and a player-open event is tracked before nav_from is read.
                playItem = (PlayItem) mbundle.getSerializable("play_item");
                type = playItem.getItemType();
                recommendation = (Data) mbundle.getSerializable("data");
                trackLocalyticsEvents(playItem.getPlayItem(), type.equals(Type.movie) ? YFLocalytics.EVENT_MOVIE_PLAYER : YFLocalytics.EVENT_TV_SHOWS_PLAYER);
                navigationFrom = mbundle.getString("nav_from");
            }
        } catch (Exception e) {
            playItem = null;
            e.printStackTrace();
        }
        // Created even when parsing the extras failed, so releaseAnalytics always finds a client;
        // the user id is passed as a string.
        mConvivaAnalytics = new ConvivaAnalytics(this, "ExoPlayer", DeviceConfiguration.DEVICE_ID, "AndroidTV", "" + mPreferenceUtils.getIntPreference("pref_key_user_id"), mPreferenceUtils.getCountryCode());
    }

    /**
     * Every result goes to streamResponseListener. The item in playItem must match type (a Movie
     * for movie, an Episode for episode), and other Type values request nothing.
     */
    private void requestStreamURL() {
        switch (type) {
            case movie:
                Movie movie = (Movie) playItem.getPlayItem();
                YuppFlixRequest.createInstance(PlayerActivity.this).getMovieStreamURL(streamResponseListener, String.valueOf(movie.getId()));
                break;
            case episode:
                Episode episode = (Episode) playItem.getPlayItem();
                YuppFlixRequest.createInstance(PlayerActivity.this).getTVShowStreamURL(streamResponseListener, episode.getTvShowId(), episode.getId());
                break;
        }
    }

    /**
     * True between a seek-start and a seek-end analytics event, so overlapping rewind and
     * fast-forward presses report only one start.
     */
    private boolean isSeekStart = false;

    /**
     * Auto-repeat sends key-downs again while a key is held; the pressed flags let only the first
     * one capture the start position and post the preview runnable. A seek starts only while
     * playing and once the overlay exists, and the event still reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        YuppLog.d(TAG, "#onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (!isRewindPressed && playerFragment.isPlaying()) {
                    if (playbackOverlayFragment != null) {
                        playbackOverlayFragment.tickle();
                        isRewindPressed = true;
                        backwardSeek = playerFragment.getPlayerCurrentPosition();
                        backwardSeekHandler.postDelayed(backwardSeekBar, UPDATE_SEEK_BAR_DURATION);
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (!isForwardPressed && playerFragment.isPlaying()) {
                    if (playbackOverlayFragment != null) {
                        playbackOverlayFragment.tickle();
                        isForwardPressed = true;

                        forwardSeek = playerFragment.getPlayerCurrentPosition();
                        forwardSeekHandler.postDelayed(forwardSeekBar, UPDATE_SEEK_BAR_DURATION);
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                    }
                }
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for the keys handled here and leaves every other key to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        YuppLog.d(TAG, "#onKeyUp :: keyCode - " + keyCode);
        boolean retValue = true;
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY_PAUSE");
                // isPlaying is read before the toggle, so the pause icon shows when playback is
                // about to pause and the overlay is switched to the opposite state.
                pauseIcon.setVisibility(playerFragment.isPlaying() ? View.VISIBLE : View.GONE);
                if (playbackOverlayFragment != null) {
                    playbackOverlayFragment.togglePlayback(!playerFragment.isPlaying());
                }
                break;
            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY:
                YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY");
                pauseIcon.setVisibility(View.GONE);
                if (playbackOverlayFragment != null && !playerFragment.isPlaying()) {
                    playbackOverlayFragment.togglePlayback(true);
                }
                break;
            case android.view.KeyEvent.KEYCODE_MEDIA_PAUSE:
                pauseIcon.setVisibility(View.VISIBLE);
                YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PAUSE");
                if (playbackOverlayFragment != null && playerFragment.isPlaying()) {
                    playbackOverlayFragment.togglePlayback(false);
                }
                break;
            // Skips to the first recommended episode when the conditions in playNextItem hold;
            // otherwise nothing happens.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                playNextItem();
                break;
            // Key-up is where the real seek happens: the preview runnable stops, the player jumps
            // to the accumulated position, and the accumulator is reset for the next hold. A
            // key-up whose key-down started no seek leaves the position where it is.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (isForwardPressed) {
                    playerFragment.seekTo(forwardSeek);
                    sendOnSeekEndEvent();
                }
                isForwardPressed = false;
                forwardSeekHandler.removeCallbacks(forwardSeekBar);
                forwardSeek = 0;
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (isRewindPressed) {
                    playerFragment.seekTo(backwardSeek);
                    sendOnSeekEndEvent();
                }
                isRewindPressed = false;
                backwardSeekHandler.removeCallbacks(backwardSeekBar);
                backwardSeek = 0;
                break;
            // Down and center presses only keep the overlay controls visible.
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
            case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:

                if (playbackOverlayFragment != null) {
                    playbackOverlayFragment.tickle();
                }
                break;
            default:
                retValue = super.onKeyUp(keyCode, event);
        }
        return retValue;
    }

    /**
     * Runs every 100 ms while fast-forward is held: it adds 10000 ms, clamps at the duration,
     * repaints the seek bar without seeking the player and reschedules itself. Example: from 60000
     * ms three steps reach 90000 ms, and with a 95000 ms duration the fourth step clamps to 95000.
     * It stops rescheduling if the overlay is gone.
     */
    private Runnable forwardSeekBar = new Runnable() {
        @Override
        public void run() {
            if (playbackOverlayFragment != null) {
                forwardSeek = forwardSeek + SEEK_TIME;

                if (forwardSeek >= playerFragment.getPlayerDuration()) {
                    forwardSeek = playerFragment.getPlayerDuration();
                }
                playbackOverlayFragment.updateSeekBar(forwardSeek, forwardSeek);
                playbackOverlayFragment.tickle();
                forwardSeekHandler.postDelayed(forwardSeekBar, UPDATE_SEEK_BAR_DURATION);
            }
        }
    };

    /**
     * Mirror of forwardSeekBar that steps back 10000 ms and clamps at 0: from 25000 ms the steps
     * give 15000, 5000, then 0, and stay at 0.
     */
    private Runnable backwardSeekBar = new Runnable() {
        @Override
        public void run() {
            if (playbackOverlayFragment != null) {
                backwardSeek = backwardSeek - SEEK_TIME;
                if (backwardSeek < 0) {
                    backwardSeek = 0;
                }
                playbackOverlayFragment.updateSeekBar(backwardSeek, backwardSeek);
                playbackOverlayFragment.tickle();
                backwardSeekHandler.postDelayed(backwardSeekBar, UPDATE_SEEK_BAR_DURATION);
            }
        }
    };

    /**
     * Installed on the overlay's seek bar, where D-pad left and right act like rewind and
     * fast-forward. Returning true consumes these keys, so the seek bar's own key handling does
     * not move it as well; the player seeks only on key-up.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retValue = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (!isRewindPressed && playerFragment.isPlaying()) {
                        if (playbackOverlayFragment != null) {
                            playbackOverlayFragment.tickle();
                            isRewindPressed = true;
                            backwardSeek = playerFragment.getPlayerCurrentPosition();
                            backwardSeekHandler.postDelayed(backwardSeekBar, UPDATE_SEEK_BAR_DURATION);
                            if (!isSeekStart) {
                                sendOnSeekStartEvent();
                            }
                        }
                    }
                    retValue = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (!isForwardPressed && playerFragment.isPlaying()) {
                        if (playbackOverlayFragment != null) {
                            playbackOverlayFragment.tickle();
                            isForwardPressed = true;
                            forwardSeek = playerFragment.getPlayerCurrentPosition();
                            forwardSeekHandler.postDelayed(forwardSeekBar, UPDATE_SEEK_BAR_DURATION);
                            if (!isSeekStart) {
                                sendOnSeekStartEvent();
                            }
                        }
                    }
                    retValue = true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // With the controls hidden, the playback fragment takes the key-down to show them:
                // no seek started, so the key-up leaves the position where it is.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (isRewindPressed) {
                        playerFragment.seekTo(backwardSeek);
                        sendOnSeekEndEvent();
                    }
                    isRewindPressed = false;
                    backwardSeekHandler.removeCallbacks(backwardSeekBar);
                    backwardSeek = 0;
                    retValue = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (isForwardPressed) {
                        playerFragment.seekTo(forwardSeek);
                        sendOnSeekEndEvent();
                    }
                    isForwardPressed = false;
                    forwardSeekHandler.removeCallbacks(forwardSeekBar);
                    forwardSeek = 0;
                    retValue = true;
                }
            }
            return retValue;
        }
    };

    /**
     * Loading changes, timeline changes and position discontinuities need no action here.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Forwards every state change to both analytics interfaces before the UI reacts to it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (mExoPlayerAnalyticsInterface != null) {
            mExoPlayerAnalyticsInterface.onPlayerStateChanged(playWhenReady, playbackState);
        }
        if (mInternalAnalyticsPlayerInterface != null) {
            mInternalAnalyticsPlayerInterface.onPlayerStateChanged(playWhenReady, playbackState);
        }
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                YuppLog.d(TAG, "#onPlayerStateChanged::IDLE");
                break;

            case ExoPlayer.STATE_BUFFERING:
                YuppLog.d(TAG, "#onPlayerStateChanged::BUFFERING");
                progressBar.setVisibility(View.VISIBLE);
                break;

            case ExoPlayer.STATE_READY:
                YuppLog.d(TAG, "#onPlayerStateChanged::STATE_READY");
                // A ready state ends any running seek preview and hides the buffering spinner.
                forwardSeekHandler.removeCallbacks(forwardSeekBar);
                backwardSeekHandler.removeCallbacks(backwardSeekBar);
                progressBar.setVisibility(View.GONE);
                // First ready state only: attach the player to the overlay, start playback and
                // show the controls.
                if (isInitPlayer) {
                    playbackOverlayFragment.setPlayer(getPlayer());
                    playbackOverlayFragment.togglePlayback(true);
                    playbackOverlayFragment.tickle();
                    isInitPlayer = false;
                }
                // After an item switch or a reinitialisation, playback is forced on if the player
                // is not set to play when ready, and the overlay is handed the player again.
                // Clearing both flags leaves the play state alone at later ready states, such as
                // after rebuffering.
                if (isAutoPlay || isReInitPlayer) {
                    if (!getPlayer().getPlayWhenReady()) {
                        playerFragment.play();
                    }
                    playbackOverlayFragment.setPlayer(getPlayer());
                    isAutoPlay = false;
                    isReInitPlayer = false;
                }
                break;
            case ExoPlayer.STATE_ENDED:
                YuppLog.d(TAG, "#onPlayerStateChanged::END");
                // The session closes as user-ended only when endedByUser was set by an item
                // switch. Movies then close the player; episodes reset seeking and show the
                // up-next card, which closes the player itself when there is no recommendation.
                clearSession(endedByUser);
                if (playbackOverlayFragment != null) {
                    playbackOverlayFragment.stopProgress();
                }
                // Decided by the play item's own type rather than the type field.
                if (playItem.getItemType().equals(Type.movie)) {
                    finish();
                } else {
                    forwardSeek = 0;
                    backwardSeek = 0;
                    isAutoPlay = true;
                    showUpNextCard();
                }
                break;
        }
    }

    /**
     * Reports the seek start to the internal analytics interface and marks the seek open, so
     * further key-downs send no second start.
     */
    private void sendOnSeekStartEvent() {
        YuppLog.d(TAG, "#sendOnSeekStartEvent");
        if (mInternalAnalyticsPlayerInterface != null) {
            mInternalAnalyticsPlayerInterface.onSeekStartTracking();
        }
        isSeekStart = true;
    }

    /**
     * Closes the seek span; reached only from key-ups that follow a seek-starting key-down.
     */
    private void sendOnSeekEndEvent() {
        YuppLog.d(TAG, "#sendOnSeekEndEvent");
        if (mInternalAnalyticsPlayerInterface != null) {
            mInternalAnalyticsPlayerInterface.onSeekStopTracking();
        }
        isSeekStart = false;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    /**
     * Checks video and audio support separately from the current mapped track info. An unsupported
     * track of either kind shows an error dialog whose button closes the player, so with both
     * unsupported two dialogs show.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = playerFragment.getTrackSelector().getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showErrorPopup(R.string.error_unsupported_video);
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showErrorPopup(R.string.error_unsupported_audio);
            }
        }
    }

    /**
     * Source errors are mapped by cause, renderer errors only for decoder initialisation failures,
     * and unexpected errors to the common message. Renderer errors with any other cause leave
     * errorString null, so no dialog shows and null is passed to analytics.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        switch (e.type)
        {
            case ExoPlaybackException.TYPE_SOURCE:
            {
                Exception cause = e.getSourceException();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                     // An invalid HTTP response code has its exception message inserted into the
                     // text.
                     errorString = getString(R.string.video_error_unknown_error) + " due to Invalid " + cause.getMessage() + ". Try Again!";
                } else if(cause instanceof HttpDataSource.HttpDataSourceException) {
                    errorString = getString(R.string.error_check_internet);
                } else if(cause instanceof ParserException) {
                    errorString = getString(R.string.error_unable_to_play);
                } else if(cause instanceof FileDataSource.FileDataSourceException) {
                    errorString = getString(R.string.errorCommonMessage);
                } else {
                    errorString = getString(R.string.errorCommonMessage);
                }
                break;
            }
            case ExoPlaybackException.TYPE_RENDERER:
            {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With no decoder name, none could be chosen: the decoder query failed, a
                    // secure decoder was required, or there is no decoder for the MIME type. With
                    // a name, that named decoder failed to instantiate.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.decoderName);
                    }
                }
                break;
            }
            case ExoPlaybackException.TYPE_UNEXPECTED: {
                errorString = getString(R.string.errorCommonMessage);
                break;
            }
        }
        if(errorString != null) {
            showErrorPopup(errorString);
        }

        // Runs for every error type, including those that produced no message.
        playerFragment.setPlayerNeedsSource(true);
        if (mExoPlayerAnalyticsInterface != null) {
            mExoPlayerAnalyticsInterface.updateError(errorString);
        }
        if (mInternalAnalyticsPlayerInterface != null) {
            mInternalAnalyticsPlayerInterface.updateError(errorString);
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public ExoPlayer getPlayer() {
        return playerFragment.getPlayer();
    }

    /**
     * Makes the next ready state restart playback and closes the current session as user-ended;
     * endedByUser is reset at once, so a later natural end is reported as natural.
     */
    public void reInitializePlayer() {
        isReInitPlayer = true;
        endedByUser = true;
        clearSession(endedByUser);
        endedByUser = false;
    }

    /**
     * Does nothing without a ConvivaAnalytics client. It builds the tag map from the current item
     * and stream, so playItem's stream must already be set by a stream response. Device id "43",
     * "40" and any other value each get their own deviceType label; then the internal interface is
     * created over the current player, its seek listener goes to the overlay and the session
     * starts.
     */
    public void initAnalytics(EventLogger eventLogger) {
        YuppLog.d(TAG, "initAnalytics");

        if (mConvivaAnalytics != null) {
            Map<String, String> internalAnalyticsTags = createTagsForInternalAnalytics();
            deviceType = DeviceConfiguration.DEVICE_ID.equalsIgnoreCase("43") ? "AndroidTV" :
                    DeviceConfiguration.DEVICE_ID.equalsIgnoreCase("40") ? "FireTV" : "EvbeRen Scope";
            mConvivaAnalytics.setInternalAnalyticsMetadata(internalAnalyticsTags);
            StateMachine startPlayStateMachine = ConvivaAnalytics.getPlayStateMachine();

            ExoPlayer player = getPlayer();

            // ExoPlayer interface
            mInternalAnalyticsPlayerInterface = new YuppExoAnalyticsInterface(startPlayStateMachine, player);
            playbackOverlayFragment.setOnSeekBarChangeListener(mInternalAnalyticsPlayerInterface.getmSeekListener());

            mConvivaAnalytics.handleSessionInit();

            eventLogger.setmPlayerAnalyticsInterface(mExoPlayerAnalyticsInterface);
            eventLogger.setYuppExoPlayerAnalyticsInterface(mInternalAnalyticsPlayerInterface);
        }
    }

    /**
     * Returns an empty map when playItem holds no item. Unknown values are sent as "-1"; empty
     * movie genre and language also fall back to "-1", while episode values are copied as they
     * are.
     */
    private Map<String, String> createTagsForInternalAnalytics() {
        Map<String, String> customTags = new HashMap<String, String>();

        if (playItem.getPlayItem() == null) {
            return customTags;
        }
        String url = playItem.getStream().getUrl();

        customTags.put(ContextKeys.ATTRIBUTE1.getParamKey(), "-1");
        customTags.put(ContextKeys.ATTRIBUTE2.getParamKey(), "-1");
        customTags.put(ContextKeys.ATTRIBUTE3.getParamKey(), "-1");
        customTags.put(ContextKeys.CONTENT_TYPE.getParamKey(), getContentType());
        customTags.put(ContextKeys.PARTNER_ID.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_partner_id"));
        customTags.put(ContextKeys.PARTNER_NAME.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_partner_name"));
        customTags.put(ContextKeys.NAVIGATION_FROM.getParamKey(), navigationFrom);
        customTags.put(ContextKeys.VENDOR_ID.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_vendor_id"));
        customTags.put(ContextKeys.IS_SUBSCRIBED.getParamKey(), hasSubscription ? "1" : "0");

        customTags.put(ContextKeys.DEVICE_ID.getParamKey(), DeviceConfiguration.DEVICE_ID);
        customTags.put(ContextKeys.APP_VERSION.getParamKey(), Utils.getVersionName(this));

        customTags.put(ContextKeys.BOX_ID.getParamKey(), DeviceConfiguration.getBoxId(this));
        customTags.put(ContextKeys.USER_ID.getParamKey(), "" + mPreferenceUtils.getIntPreference("pref_key_user_id"));
        customTags.put(ContextKeys.DEVICE_TYPE.getParamKey(), "smarttvapp");
        customTags.put(ContextKeys.DEVICE_CLIENT.getParamKey(), BuildConfig.FLAVOR.equalsIgnoreCase("scope") ? "yupptvscope" : "androidtv");
        customTags.put(ContextKeys.COUNTRY.getParamKey(), mPreferenceUtils.getCountry());
        customTags.put(ContextKeys.STATE.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_region"));
        customTags.put(ContextKeys.CITY.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_city"));
        customTags.put(ContextKeys.SUB_CATEGORY.getParamKey(),"-1");
        if (type.equals(Type.movie)) {
            Movie movie = (Movie) playItem.getPlayItem();
            customTags.put(ContextKeys.CHANNEL_NAME.getParamKey(), "-1");
            customTags.put(ContextKeys.PROGRAM_ID.getParamKey(), "" + movie.getId());

            customTags.put(ContextKeys.CHANNEL_ID.getParamKey(), "-1");
            customTags.put(ContextKeys.PROGRAM_NAME.getParamKey(), movie.getName());

            if (movie.getGenre().length() != 0) {
                customTags.put(ContextKeys.GENRE.getParamKey(), movie.getGenre());
            } else {
                customTags.put(ContextKeys.GENRE.getParamKey(), "-1");
            }

                    customTags.put(ContextKeys.AUTO_PLAY.getParamKey(), String.valueOf(isAutoPlay));

            if (movie.getLanguage().length() != 0) {
                customTags.put(ContextKeys.LANGUAGE.getParamKey(), movie.getLanguage());
            } else {
                customTags.put(ContextKeys.LANGUAGE.getParamKey(), "-1");
            }

            customTags.put(ContextKeys.SEASON_NUMBER.getParamKey(), "-1");
            customTags.put(ContextKeys.EPISODE_NUMBER.getParamKey(), "-1");

        } else {
            Episode episode = (Episode) playItem.getPlayItem();
            customTags.put(ContextKeys.CHANNEL_NAME.getParamKey(), episode.getTvShowName());
            customTags.put(ContextKeys.CHANNEL_ID.getParamKey(), "" + episode.getTvShowId());

            customTags.put(ContextKeys.PROGRAM_ID.getParamKey(), "" + episode.getId());
            customTags.put(ContextKeys.PROGRAM_NAME.getParamKey(), episode.getName());

            customTags.put(ContextKeys.GENRE.getParamKey(), episode.getGenre());
            customTags.put(ContextKeys.LANGUAGE.getParamKey(), episode.getLanguage());

            customTags.put(ContextKeys.SEASON_NUMBER.getParamKey(), "" + episode.getSeasonNumber());
            customTags.put(ContextKeys.EPISODE_NUMBER.getParamKey(), "" + episode.getNumber());

            customTags.put(ContextKeys.AUTO_PLAY.getParamKey(), String.valueOf(isAutoPlay));
        }
        // The delivery-network name is derived from the full URL before its query string is
        // removed below.
        customTags.put(ContextKeys.CONTENT_DELIVERY_NETWORK.getParamKey(), mConvivaAnalytics.getCDNName(url));
        customTags.put(ContextKeys.INTERNET_PROVIDER.getParamKey(), "-1");
        customTags.put(ContextKeys.CLIENT_IP.getParamKey(), mPreferenceUtils.getStringPreference("pref_key_true_ip"));
        customTags.put(ContextKeys.VIDEO_LIST.getParamKey(), "-1");
        customTags.put(ContextKeys.PRODUCT_NAME.getParamKey(), ANALYTICS_PRODUCT_NAME);
        // split takes a regex, so "?" is quoted; only the text before the first "?" is kept.
        // Example: "path/a.m3u8?t=1" becomes "path/a.m3u8", and a URL without "?" is left
        // unchanged.
        String[] arr = url.split(Pattern.quote("?"));
        if (arr.length > 1) {
            url = arr[0];
        }
        customTags.put(ContextKeys.STREAM_URL.getParamKey(), url);
        customTags.put(ContextKeys.AD_TYPE.getParamKey(), "-1");

        return customTags;
    }

    /**
     * Builds the custom tags for ConvivaAnalytics, with most text values lowercased; deviceType
     * must already be set by initAnalytics and the stream URL by a stream response.
     */
    public Map<String, String> getConvivaCustomTags() {
        Map<String, String> customTags = new HashMap<String, String>();

        customTags.clear();
        customTags.put("yuppDeviceType", deviceType);
        customTags.put("streamProtocol", Utils.getStreamProtocol(playItem.getStream().getUrl()));
        customTags.put("connectionType", Utils.getConnectionType(this));
        customTags.put("playerVendor", "Internal");
        customTags.put("playerVersion", "1.0");
        customTags.put("deviceModel", Build.MODEL);

        // Five pipe-separated fields: tenant id; "1" only when both mobile status and card status
        // are 1; device id; device type; "none". Example: tenant "t1", both statuses 1, device
        // "43" gives "t1|1|43|AndroidTV|none".
        customTags.put("userDetails", (mPreferenceUtils.getTenantId() + "|" + (mPreferenceUtils.getMobileStatus() == 1 && mPreferenceUtils.getCardStatus() == 1 ? "1" : "0") + "|" + DeviceConfiguration.DEVICE_ID + "|" + deviceType + "|" + "none"));
        customTags.put("boxId", DeviceConfiguration.getBoxId(this));
        customTags.put("carrier", "none");//Mobile Operator
        customTags.put("navigatingFrom", navigationFrom);
        customTags.put("autoPlay", String.valueOf(isAutoPlay));
        customTags.put("tenantId", mPreferenceUtils.getTenantId());
        customTags.put("deviceId", DeviceConfiguration.DEVICE_ID);
        customTags.put("clientAppVersion", Utils.getVersionName(this));
        customTags.put("isSubscribed", hasSubscription ? "1" : "0");

        // Movies use the movie id for both channelId and programId and an empty episode number;
        // episodes use the episode id as channelId and the show id as programId, and keep the raw,
        // unlowercased genre in category.
        if (playItem.getItemType().equals(Type.movie)) {
            Movie movie = (Movie) playItem.getPlayItem();
            customTags.put("category", movie.getGenre().toLowerCase());
            customTags.put("channelId", "" + movie.getId());
            customTags.put("programId", "" + movie.getId());
            customTags.put("episodeNumber", "");
            customTags.put("programName", movie.getName().toLowerCase());
            customTags.put("genre", movie.getGenre().toLowerCase());
            customTags.put("pLanguage", movie.getLanguage().toLowerCase());
            customTags.put("pDetails", (movie.getGenre().toLowerCase() + "|" + movie.getGenre().toLowerCase() + "|" + movie.getLanguage().toLowerCase() + "|false"));
        } else {
            Episode episode = (Episode) playItem.getPlayItem();
            customTags.put("category", episode.getGenre());
            customTags.put("channelId", "" + episode.getId());
            customTags.put("programId", "" + episode.getTvShowId());
            customTags.put("episodeNumber", "" + episode.getNumber());
            customTags.put("programName", episode.getName().toLowerCase());
            customTags.put("genre", episode.getGenre().toLowerCase());
            customTags.put("pLanguage", episode.getLanguage().toLowerCase());
            customTags.put("pDetails", (episode.getGenre().toLowerCase() + "|" + episode.getGenre().toLowerCase() + "|" + episode.getLanguage().toLowerCase() + "|false"));
        }
        customTags.put("channel", "none");
        customTags.put("pubDate", getPublishedDate());
        customTags.put("contentType", getContentType());
        return customTags;
    }

    /**
     * Builds an asset label with no space after the product name, e.g. "yuppflixmovie - [12]
     * Title" or "yuppflixshow - [7] Show - S2:E5 - Title".
     */
    private String getAssetName() {
        String assetName = "";
        if (type.equals(Type.movie)) {
            Movie movie = (Movie) playItem.getPlayItem();
            assetName = (ANALYTICS_PRODUCT_NAME + "movie - [" + movie.getId() + "] " + movie.getName());
        } else {
            Episode episode = (Episode) playItem.getPlayItem();
            assetName = (ANALYTICS_PRODUCT_NAME + "show - [" + episode.getTvShowId() + "] " + episode.getTvShowName() + " - " + "S" + episode.getSeasonNumber() + ":E" + episode.getNumber() + " - " + episode.getName());
        }
        return assetName;
    }

    /**
     * Returns "none" before type is known, "yupptvshows" for episodes and the product name for any
     * other type.
     */
    private String getContentType() {
        String contentType = "none";

        if (type != null) {
            if (type.equals(Type.episode)) {
                contentType = "yupptvshows";
            } else {
                contentType = ANALYTICS_PRODUCT_NAME;
            }
        }
        return contentType;
    }

    /**
     * Uses the telecast date for episodes and the upload date for movies; "none" is kept when type
     * is null or any exception is thrown along the way.
     */
    private String getPublishedDate() {
        String pubDate = "none";

        try {
            if (type != null) {
                if (type.equals(Type.episode)) {
                    Episode episode = (Episode) playItem.getPlayItem();
                    pubDate = "" + episode.getTelecastDate();
                } else {
                    Movie movie = (Movie) playItem.getPlayItem();
                    pubDate = "" + movie.getUploadDate();
                }
            }
        } catch (Exception ex) {

        }

        return pubDate;
    }

    /**
     * Receives every stream URL request, and only the first stream in a response is used. The
     * first success creates and attaches the overlay with the item and recommendations; later ones
     * only pass the new item to it. The player is set up last, and the spinner is hidden even when
     * the response is not a StreamResponse.
     */
    private YuppFlixResponseListener streamResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList tag) {
            if (response instanceof StreamResponse) {
                StreamResponse streamResponse = (StreamResponse) response;
                YuppLog.d(TAG, "stream - " + streamResponse.getStreams().get(0).getUrl());
                playItem.setStream(streamResponse.getStreams().get(0));
                hasSubscription = streamResponse.getHasYuppflixSubscription();
                if (playbackOverlayFragment == null) {
                    playbackOverlayFragment = new PlaybackOverlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("play_item", playItem);
                    bundle.putSerializable("data", recommendation);
                    playbackOverlayFragment.setArguments(bundle);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.playback_overlay_fragment, playbackOverlayFragment)
                            .commit();
                    // commit only schedules the transaction, so the listener is handed over before
                    // the fragment has been attached.
                    playbackOverlayFragment.setSeekBarOnKeyListener(onKeyListener);
                } else {
                    playbackOverlayFragment.updatePlayItem(playItem);
                }
                playerFragment.setupPlayer(playItem);
            }
            hideProgressBar();
        }

        @Override
        public void onErrorResponse(final com.evberen.base.data.model.Error error) {
            hideProgressBar();
            if (error.getCode() == 402) {
                if (mPreferenceUtils.getMobileStatus() == 0) {
                    String message;
                    String buttonTitle;
                    String mobileNo = mPreferenceUtils.getUserMobileNumber();
                    // An empty stored number offers the update screen, otherwise OTP verification;
                    // the chosen label becomes the button tag checked below.
                    if (mobileNo.isEmpty()) {
                        message = getString(R.string.before_subscribe_update_mobile_number);
                        buttonTitle = updateMobileNumber;
                    } else {
                        message = getString(R.string.before_subscribe_verify_mobile_number);
                        buttonTitle = proceedMobileNumber;
                    }
                    Utils.showCustomDialogWithoutImage(PlayerActivity.this, message, buttonTitle, new OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClicked(CustomButton actionClicked) {
                            String message = (String) actionClicked.getTag();
                            if (message.equalsIgnoreCase(updateMobileNumber)) {
                                NavigationUtil.instance(PlayerActivity.this).navigateToUpdateMobileNumber(Type.nav_update_mobile_number);
                            } else {
                                NavigationUtil.instance(PlayerActivity.this).navigateToUpdateMobileNumber(Type.nav_otp);
                            }
                        }
                    });
                } else {
                    Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, error.getMessage(), new OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClicked(CustomButton actionClicked) {
                            // Stores which player flow the user came from before leaving; this
                            // dialog is shown only for code 402, so its button opens payment info.
                            mPreferenceUtils.setStringPreference("pref_key_localytics_event_flow", (type.equals(Type.movie) ? YFLocalytics.EVENT_MOVIE_PLAYER : YFLocalytics.EVENT_TV_SHOWS_PLAYER));
                            if (error.getCode() == 402) {
                                NavigationUtil.instance(PlayerActivity.this).navigateToPaymentInfo();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            } else {
                // Every other error code shows the server message, and the button closes the
                // player.
                Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, error.getMessage(), playerErrorPopUpClickListener);
            }
        }
    };
    /**
     * Shared button handler for error dialogs that should close the player.
     */
    private OnCustomButtonClickListener playerErrorPopUpClickListener = new OnCustomButtonClickListener() {
        @Override
        public void onCustomButtonClicked(CustomButton actionClicked) {
            finish();
        }
    };

    /**
     * Eleven-second countdown ticking each second that drives the up-next text and then starts the
     * next episode. Each tick shows the whole seconds left, e.g. 10999 ms gives "Up Next in 10
     * Seconds..." and 8999 ms gives "Up Next in 8 Second...".
     */
    private CountDownTimer upNextCountDownTimer = new CountDownTimer(11000, 1000) {
        public void onTick(long millisUntilFinished) {
            int value = ((int) millisUntilFinished / 1000);
            String timerValue = (value < 10 ? value + " Second..." : (value + " Seconds..."));
            String upNextValue = "Up Next in " + timerValue;
            SpannableString spannableString = new SpannableString(upNextValue);
            int timerLength = timerValue.length();
            // The coloured span starts where the timer text begins: in "Up Next in 10 Seconds..."
            // that is index 11, and it covers 13 characters.
            int startIndex = upNextValue.indexOf(timerValue);
            spannableString.setSpan(null, startIndex, upNextValue.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bloodOrange)), startIndex, (startIndex + timerLength), 0);
            timerTextView.setText(spannableString);
        }

        // Hides the card and requests the stream for playItem, which showUpNextCard already
        // switched to upNextItem; the next-episodes list for that episode is fetched 300 ms later.
        public void onFinish() {
            upNextPlayItemView.setVisibility(View.GONE);
            forwardSeek = 0;
            backwardSeek = 0;
            isAutoPlay = true;
            requestStreamURL();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YuppFlixRequest.createInstance(PlayerActivity.this).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(upNextItem.getId()));
                }
            }, 300);
        }
    };

    private void playNextItem() {
        // This only applies to episodes with at least one recommendation, once the first stream
        // has brought up the overlay. It pauses, marks the session as ended by the user, and swaps
        // in the first recommended episode before requesting its stream.
        if (playItem.getPlayItem() instanceof Episode && playbackOverlayFragment != null && recommendation != null && recommendation.getCount() > 0) {
            playerFragment.pause();
            playbackOverlayFragment.stopProgress();
            endedByUser = true;
            final Episode episode = recommendation.getEpisodes().get(0);
            forwardSeek = 0;
            backwardSeek = 0;
            isAutoPlay = true;
            playItem.setPlayItem(episode);
            // The next-episodes fetch is posted 300 ms ahead, so the stream request below is
            // issued first; its result replaces recommendation and the overlay row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YuppFlixRequest.createInstance(PlayerActivity.this).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episode.getId()));
                }
            }, 300);
            requestStreamURL();
        }
    }

    /**
     * Shows the first recommended episode and starts the countdown. playItem is switched to that
     * episode at once, so the countdown's stream request uses it; with no recommended episodes the
     * player closes.
     */
    private void showUpNextCard() {
        if (recommendation != null && recommendation.getEpisodes() != null && recommendation.getEpisodes().size() > 0) {
            upNextItem = recommendation.getEpisodes().get(0);
            Glide.with(this).load(upNextItem.getIconUrl()).into(thumbnail_image);
            up_next_show_title.setText(upNextItem.getName());
            up_next_show_description.setText(upNextItem.getSubtitle());
            upNextPlayItemView.setVisibility(View.VISIBLE);
            upNextCountDownTimer.start();
            playItem.setPlayItem(upNextItem);
        } else {
            finish();
        }
    }

    /**
     * Shows the error dialog with that message; its button closes the player.
     */
    private void showErrorPopup(int messageId) {
        showErrorPopup(getString(messageId));
    }

    private void showErrorPopup(String message) {
        Utils.showCustomDialog(PlayerActivity.this, R.drawable.ic_error, message, new OnCustomButtonClickListener() {
            @Override
            public void onCustomButtonClicked(CustomButton actionClicked) {
                finish();
            }
        });
    }

    /**
     * Passed to the event logger next to the internal interface; when non-null it receives state
     * changes and errors and is cleaned up on release.
     */
    private YuppExoAnalyticsInterface mExoPlayerAnalyticsInterface;
    /**
     * Created in initAnalytics over the current player; it receives state changes, seek start and
     * stop, and errors.
     */
    private YuppExoAnalyticsInterface mInternalAnalyticsPlayerInterface;

    /*-------------- ANALYTICS TRACKING -----------------*/

    private PreferenceUtils mPreferenceUtils;

    /**
     * Created in initPlayerActivity and released in releaseAnalytics; it also supplies the session
     * calls and the delivery-network lookup for the tags.
     */
    private ConvivaAnalytics mConvivaAnalytics;

    /**
     * Shared by the up-next countdown, the next key and episode row clicks. A result replaces
     * recommendation and the overlay's row and tracks a recommendations event; a failure keeps the
     * previous list.
     */
    private YuppFlixResponseListener tvShowNextEpisodesAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList tag) {
            if (response instanceof Data) {
                Data data = (Data) response;
                recommendation = data;
                playbackOverlayFragment.updateRecommendationRow(data);
                trackLocalyticsEvents(playItem.getPlayItem(), YFLocalytics.EVENT_TV_SHOWS_PLAYER_RECOMMENDATIONS);
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {

        }
    };
    /**
     * Selecting a row item changes nothing; only clicks switch playback.
     */
    @Override
    public void onItemSelected(Object item) {

    }

    /**
     * Switches playback to the clicked item without leaving the activity. endedByUser is set here
     * and only reInitializePlayer clears it, so the next STATE_ENDED reports a user end unless
     * that runs first. Movies show the spinner and fetch movie recommendations right after the
     * stream request; episodes fetch the next-episodes list 300 ms later.
     */
    @Override
    public void onItemClicked(final Object item, Presenter.ViewHolder itemViewHolder) {

        endedByUser = true;
        if (item instanceof Movie) {
            final Movie movie = (Movie) item;
            showProgressBar();
            forwardSeek = 0;
            backwardSeek = 0;
            isAutoPlay = true;
            playItem.setPlayItem(item);
            requestStreamURL();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    YuppFlixRequest.createInstance(PlayerActivity.this).getMovieRecommendationForPlayer(movieRecommendationResponseListener, movie.getCode());
                }
            });
            trackLocalyticsEvents(playItem.getPlayItem(), YFLocalytics.EVENT_MOVIE_PLAYER_RECOMMENDATIONS);

        } else if (item instanceof Episode) {
            final Episode episode = (Episode) item;
            forwardSeek = 0;
            backwardSeek = 0;
            isAutoPlay = true;
            playItem.setPlayItem(item);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YuppFlixRequest.createInstance(PlayerActivity.this).getTVShowNextEpisodes(tvShowNextEpisodesAPIResponseListener, String.valueOf(episode.getId()));
                }
            }, 300);
            requestStreamURL();
        }
    }
    /**
     * Sends a tracking event with movie or show attributes; an object that is neither a Movie nor
     * an Episode sends nothing.
     */
    private void trackLocalyticsEvents(Object obj, String event) {
        HashMap<String, String> data = new HashMap<>();
        if (obj instanceof Movie) {
            Movie movie = (Movie) obj;
            data.put(YFLocalytics.ATTRIBUTE_MOVIE_NAME, movie.getName());
            data.put(YFLocalytics.ATTRIBUTE_MOVIE_ID, "" + movie.getId());
            data.put(YFLocalytics.ATTRIBUTE_MOVIE_LANGUAGE, movie.getLanguage());
            data.put(YFLocalytics.ATTRIBUTE_MOVIE_GENRE, movie.getGenre());
            YFLocalytics.getInstance().trackEvent(event, data);

        } else if (obj instanceof Episode) {
            Episode episode = (Episode) obj;
            data.put(YFLocalytics.ATTRIBUTE_TV_SHOW_ID, "" + episode.getTvShowId());
            data.put(YFLocalytics.ATTRIBUTE_TV_SHOW_NAME, episode.getTvShowName());
            data.put(YFLocalytics.ATTRIBUTE_TV_SHOW_GENRE, episode.getGenre());
            data.put(YFLocalytics.ATTRIBUTE_TV_SHOW_LANGUAGE, episode.getLanguage());
            data.put(YFLocalytics.ATTRIBUTE_EPISODE_NUMBER, "" + episode.getNumber());
            YFLocalytics.getInstance().trackEvent(event, data);
        }
    }



    /**
     * Result of movie row clicks: it replaces recommendation and the overlay row, and ignores
     * failures.
     */
    private YuppFlixResponseListener movieRecommendationResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object response, ArrayList tag) {
            if (response instanceof Data) {
                Data data = (Data) response;
                recommendation = data;
                playbackOverlayFragment.updateRecommendationRow(data);
            }
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {

        }
    };

}
