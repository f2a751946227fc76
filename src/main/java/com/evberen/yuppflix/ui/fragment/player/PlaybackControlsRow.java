/*
 * The setters push the player's times in, and the bound listener hears only real changes. Total
 * time is stored silently, and an item switch always asks for a seek bar reset. Binding a new
 * listener replaces the old one.
 */
package com.evberen.yuppflix.ui.fragment.player;

import androidx.leanback.widget.Row;

import com.evberen.base.data.model.PlayItem;

/**
 * The row of the playback controls: the play item with its total, current and buffered times in
 * ms. Time changes and item switches go to the bound presenter's listener.
 */
public class PlaybackControlsRow extends Row {

    public interface OnPlaybackStateChangedListener {
        void onSeekBarReset();

        void onCurrentTimeChanged(long currentTime);

        void onBufferedProgressChanged(long bufferedProgress);
    }

    private Object mItem;
    private int mTotalTime;
    private int mCurrentTime;
    private int mBufferedProgress;
    /**
     * One listener at a time; with null, the setters just store their values.
     */
    private OnPlaybackStateChangedListener mListener;

    public PlaybackControlsRow(PlayItem item) {
        mItem = item;
    }

    public Object getItem() {
        return mItem;
    }

    public void updateItem(PlayItem item) {
        mItem = item;
        if (mListener != null) {
            mListener.onSeekBarReset();
        }
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * Not reported to the listener; a change is seen only through getTotalTime.
     */
    public void setTotalTime(int ms) {
        mTotalTime = ms;
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Example: with 0 stored, setCurrentTime(0) sends nothing and setCurrentTime(1500) sends 1500
     * once; repeating 1500 is ignored.
     */
    public void setCurrentTime(int ms) {
        if (mCurrentTime != ms) {
            mCurrentTime = ms;
            if (mListener != null) {
                mListener.onCurrentTimeChanged(ms);
            }
        }
    }

    public void setBufferedProgress(int ms) {
        if (mBufferedProgress != ms) {
            mBufferedProgress = ms;
            if (mListener != null) {
                mListener.onBufferedProgressChanged(ms);
            }
        }
    }

    public void setOnPlaybackStateChangedListener(OnPlaybackStateChangedListener listener) {
        mListener = listener;
    }
}
