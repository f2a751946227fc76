/*
 * Runs a leanback playback overlay that shows a controls row for the current PlayItem and, once a
 * player is attached, a row of related items built from the Data passed in the arguments. The host
 * activity must implement OnPlayPauseClickedListener, and each play or pause toggle is forwarded
 * to it with the row's current time. A runnable posted on a Handler reads the ExoPlayer's position
 * and buffered position into the controls row. It reposts itself at a period derived from the
 * duration and the view width until playback reaches the known end. The seek bar listeners must be
 * set before onCreate runs, because setupRows passes them to the presenter only once.
 */
package com.evberen.yuppflix.ui.fragment.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.factory.RowAdapterFactory;
import com.evberen.yuppflix.data.listener.OnBrowseRowListener;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.presenter.PlayItemDescriptionPresenter;

public class PlaybackOverlayFragment extends androidx.leanback.app.PlaybackFragment {
    private final String TAG = PlaybackOverlayFragment.class.getSimpleName();

    private static final int BACKGROUND_TYPE = 1;
    /**
     * Refresh period in milliseconds, used when there is no laid-out view or no known duration.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    /**
     * Shortest allowed refresh period in milliseconds, however short the video or wide the view.
     */
    private static final int UPDATE_PERIOD = 16;
    /**
     * Added to the current time to give a buffered value when no player is attached.
     */
    private static final int SIMULATED_BUFFERED_TIME = 10000;

    /**
     * Created once in setupRows and added first, so it always sits at index 0 of mRowsAdapter.
     */
    private PlaybackControlsRow mPlaybackControlsRow;
    private ArrayObjectAdapter mRowsAdapter;
    private Handler mHandler;
    private Runnable mRunnable;
    private PlayItem mPlayItem;
    private ExoPlayer player;

    private OnBrowseRowListener onBrowseRowListener;
    /**
     * Set true only after a recommendation row is actually added, so setPlayer does not add a
     * second one.
     */
    private boolean isRecommendationRowLoaded = false;
    private Data recommendation;

    private ArrayObjectAdapter recommendationRowAdapter;
    private ListRow recommendationListRow;

    private PlaybackControlRowPresenter playbackControlsRowPresenter;

    private View.OnKeyListener seekBarOnKeyListener;
    private SeekBar.OnSeekBarChangeListener mSeekListener;

    public interface OnPlayPauseClickedListener {
        // To communicate with Activity
        void onFragmentPlayPause(PlayItem playItem, int position, Boolean playPause);
    }

    private OnPlayPauseClickedListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity instanceof OnPlayPauseClickedListener) {
            mCallback = (OnPlayPauseClickedListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnPlayPauseClickedListener");
        }

        // The browse row listener is optional
        if (activity instanceof OnBrowseRowListener) {
            onBrowseRowListener = (OnBrowseRowListener) activity;
        }
    }

    @Override
    public void onResume() {
        YuppLog.d(TAG, "#onResume");
        // Polling restarts only if a player is still attached; onStop cancels it and the
        // item-click handler and stopProgress drop the player.
        if (player != null) {
            startProgressAutomation();
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getArguments();
            // Without fragment arguments this throws inside the try; the trace is printed and
            // mPlayItem and recommendation stay null.
            mPlayItem = (PlayItem) args.getSerializable("play_item");
            recommendation = (Data) args.getSerializable("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler binds to the Looper of the thread running onCreate, and every progress tick
        // runs there.
        mHandler = new Handler();
        setBackgroundType(BACKGROUND_TYPE);
        setFadingEnabled(true);
        // setupRows reads seekBarOnKeyListener and mSeekListener, so setters called after this
        // point never reach the presenter.
        setupRows();

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i(TAG, "onItemSelected: " + item + " row " + row);
                if (onBrowseRowListener != null) {
                    onBrowseRowListener.onItemSelected(item);
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i(TAG, "onItemClicked: " + item + " row " + row);
                if (onBrowseRowListener != null) {
                    onBrowseRowListener.onItemClicked(item, itemViewHolder);
                }

                // Clicking an item stops polling, removes the related row and clears the player
                // and the data. A later setPlayer then adds no row until updateRecommendationRow
                // supplies new data.
                setFadingEnabled(true);
                stopProgressAutomation();

                // RemoveRecommendationRow
                mRowsAdapter.remove(recommendationListRow);

                // Clear data
                isRecommendationRowLoaded = false;
                player = null;
                recommendation = null;
            }
        });
    }

    private void setupRows() {
        YuppLog.d(TAG, "#setupRows");
        // Picks each row's presenter by the row's class: controls rows and list rows get separate
        // presenters.
        ClassPresenterSelector ps = new ClassPresenterSelector();

        playbackControlsRowPresenter = new PlaybackControlRowPresenter(new PlayItemDescriptionPresenter());
        ps.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled( false );
        ps.addClassPresenter( ListRow.class, listRowPresenter );

        mRowsAdapter = new ArrayObjectAdapter(ps);

        // The controls row is added before the adapter is set, which keeps it at index 0.
        addPlaybackControlsRow();
        setAdapter(mRowsAdapter);

        playbackControlsRowPresenter.setSeekBarKeyListener(seekBarOnKeyListener);
        playbackControlsRowPresenter.setOnSeekBarChangeListener(mSeekListener);
    }

    public void setSeekBarOnKeyListener(View.OnKeyListener seekBarOnKeyListener) {
        this.seekBarOnKeyListener = seekBarOnKeyListener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mSeekListener) {
        this.mSeekListener = mSeekListener;
    }

    /**
     * Swaps the row to the new item with zeroed times, then asks the activity to play. Calling
     * startProgressAutomation again is harmless because it cancels any pending tick first.
     */
    public void updatePlayItem(PlayItem playItem) {
        mPlayItem = playItem;
        updatePlaybackRow();
        togglePlayback(true);
        startProgressAutomation();
        setFadingEnabled(true);
    }

    /**
     * Any existing related row is replaced. The new row is added now only if a player is attached;
     * otherwise setPlayer adds it later.
     */
    public void updateRecommendationRow(Data recommendation) {
        this.recommendation = recommendation;
        mRowsAdapter.remove(recommendationListRow);
        isRecommendationRowLoaded = false;
        if (!isRecommendationRowLoaded && (player != null)) {
            addRecommendationRows();
        }
    }

    /**
     * Refreshes the row with the new player's duration and positions. Any exception while building
     * the related row is swallowed, which leaves the row absent and the loaded flag false.
     */
    public void setPlayer(ExoPlayer player) {
        YuppLog.d(TAG, "#setPlayer");
        this.player = player;
        updatePlaybackRow();
        try {
            if (!isRecommendationRowLoaded) {
                addRecommendationRows();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Both values are narrowed to int milliseconds before they are written to the row.
     */
    public void updateSeekBar(long currentTime, long bufferedProgress) {
        if (mPlaybackControlsRow != null) {
            mPlaybackControlsRow.setCurrentTime((int) currentTime);
            mPlaybackControlsRow.setBufferedProgress((int) bufferedProgress);
        }
    }

    /**
     * While paused, fading is turned off so the overlay stays on screen. Either way the activity
     * receives the row's current time, not the player's.
     */
    public void togglePlayback(boolean playPause) {
        YuppLog.d(TAG, "#togglePlayback:: playPause - " + playPause);
        if (playPause) {
            startProgressAutomation();
            setFadingEnabled(true);
            mCallback.onFragmentPlayPause(mPlayItem, mPlaybackControlsRow.getCurrentTime(), true);
        } else {
            stopProgressAutomation();
            setFadingEnabled(false);
            mCallback.onFragmentPlayPause(mPlayItem, mPlaybackControlsRow.getCurrentTime(), false);
        }
    }

    /**
     * Returns 0 when no player is attached or the player reports C.TIME_UNSET.
     */
    private int getDuration() {
        return player != null && player.getDuration() != C.TIME_UNSET ? (int) player.getDuration(): 0;
    }

    private void addPlaybackControlsRow() {
        YuppLog.d(TAG, "#addPlaybackControlsRow");
        mPlaybackControlsRow = new PlaybackControlsRow(mPlayItem);
        mRowsAdapter.add(mPlaybackControlsRow);
        updatePlaybackRow();
    }

    /**
     * If the row already holds an item, it is swapped and its times are zeroed. Index 0 is then
     * marked changed, and total, current and buffered times are reloaded from the player, or all
     * set to 0 without one.
     */
    private void updatePlaybackRow() {
        if (mPlaybackControlsRow != null) {
            if (mPlaybackControlsRow.getItem() != null) {
                mPlaybackControlsRow.updateItem(mPlayItem);
                mPlaybackControlsRow.setCurrentTime(0);
                mPlaybackControlsRow.setBufferedProgress(0);
            }
            mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
            mPlaybackControlsRow.setTotalTime(getDuration());
            mPlaybackControlsRow.setCurrentTime(player == null ? 0 : (int) player.getCurrentPosition());
            mPlaybackControlsRow.setBufferedProgress(player == null ? 0 : (int)  player.getBufferedPosition());
        }
    }

    private void addRecommendationRows() {
        // Only non-empty data gets a row; the factory picks the adapter by the current item's
        // type, so mPlayItem must be set.
        if ((recommendation != null) && (recommendation.getCount() > 0)) {
            HeaderItem header = new HeaderItem( 0, getString(R.string.related_movies) );

            RowAdapterFactory factory = new RowAdapterFactory(getActivity());

            recommendationRowAdapter = factory.getRowAdapter(mPlayItem.getItemType(), recommendation)
                    .createListRowAdapter(false);
            recommendationListRow = new ListRow( header, recommendationRowAdapter );
            mRowsAdapter.add(recommendationListRow);

            isRecommendationRowLoaded = true;
        }
    }

    private int getUpdatePeriod() {
        // With no view yet (or none laid out), or no known duration, the period falls back to one
        // second.
        if (getView() == null || getView().getWidth() == 0 || mPlaybackControlsRow.getTotalTime() <= 0) {
            return DEFAULT_UPDATE_PERIOD;
        }
        // Time per pixel of view width, floored at UPDATE_PERIOD. For example, 600000 ms on a 1920
        // px view gives 312 ms, while 20000 ms gives 10, raised to 16.
        return Math.max(UPDATE_PERIOD, mPlaybackControlsRow.getTotalTime() / getView().getWidth());
    }

    public void startProgressAutomation() {
        YuppLog.d(TAG, "#startProgressAutomation");
        // Cancelling first keeps at most one tick pending; the first tick fires one period later.
        stopProgressAutomation();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                int updatePeriod = getUpdatePeriod();
                int currentTime = player == null ? 0 : (int) player.getCurrentPosition();
                int totalTime = getDuration();
                YuppLog.d(TAG, "#startProgressAutomation currentTime :: " + currentTime);
                // While forward or rewind is held, the player position is not written to the row,
                // so it does not overwrite the position being scrubbed. The loop keeps
                // rescheduling either way until the end is reached.
                if (!PlayerActivity.isForwardPressed && !PlayerActivity.isRewindPressed) {
                    mPlaybackControlsRow.setCurrentTime(currentTime);
                    // With no player, currentTime is 0, so the buffered value shown is 10000.
                    mPlaybackControlsRow.setBufferedProgress(player == null ? currentTime + SIMULATED_BUFFERED_TIME : (int) player.getBufferedPosition());
                    // Stops once a known duration is reached; with duration 0 (unknown) the loop
                    // never stops on its own.
                    if (totalTime > 0 && totalTime <= currentTime) {
                        stopProgressAutomation();
                        return;
                    }
                }

                // Reposts with the period computed at the start of this tick, so view resizes and
                // duration changes take effect on the next one.
                mHandler.postDelayed(this, updatePeriod);
            }
        };
        mHandler.postDelayed(mRunnable, getUpdatePeriod());
    }

    private void stopProgressAutomation() {
        YuppLog.d(TAG, "#stopProgressAutomation");
        // Removes only pending posts of the current runnable; before the first start mRunnable is
        // null and nothing happens.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Tears down like an item click but keeps the recommendation data, so the next setPlayer
     * rebuilds the related row from it.
     */
    public void stopProgress() {
        stopProgressAutomation();
        mRowsAdapter.remove(recommendationListRow);
        player = null;
        isRecommendationRowLoaded = false;
    }

    @Override
    public void onStop() {
        YuppLog.d(TAG, "#onStop");
        // Halts polling while stopped; onResume restarts it if a player is still attached.
        stopProgressAutomation();
        super.onStop();
    }
}
