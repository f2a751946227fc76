/*
 * Presents the playback controls row of a Leanback player: it inflates the row layout, builds a
 * view holder around its seek bar, time labels and an optional description presenter, and keeps
 * them in step with the row. On bind, the row's total time is applied and the view holder's
 * listener is registered with the row, so later time and buffer updates flow from the row into the
 * seek bar and labels; unbind removes that listener. Times arrive in milliseconds and are mapped
 * onto a seek bar range of 0 to Integer.MAX_VALUE. The key and seek listeners must be set on the
 * presenter before view holders are created, because the view holder constructor reads them.
 */
package com.evberen.yuppflix.ui.fragment.player;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;

/**
 * Presents a {@link PlaybackControlsRow} with an optional description area, a seek bar
 * and labels for the current and total playback time.
 */

    class PlaybackControlRowPresenter extends RowPresenter {

    /**
     * Optional presenter for the item shown in the description dock; when null, no description
     * view holder is created and the attach, detach, bind and unbind hooks skip it.
     */
    private Presenter mDescriptionPresenter;
        private boolean mBackgroundColorSet;
        private int mBackgroundColor = 0;
        private boolean mProgressColorSet;
        private int mProgressColor = 0;
        /**
         * Read once per view holder in its constructor, so a listener set later reaches only
         * holders created afterwards.
         */
        private View.OnKeyListener seekBarOnKeyListener;

        /**
         * Inner, non-static holder: its constructor reads the enclosing presenter's
         * seekBarOnKeyListener and mSeekListener, and it caches the last times so that progress
         * can be recomputed as a fraction of the total.
         */
        public class ViewHolder extends RowPresenter.ViewHolder {
        final ViewGroup mDescriptionDock;
        int mCurrentTimeMarginStart;
        final Presenter.ViewHolder mDescriptionViewHolder;
        final View mSpacer;
        final View mBottomSpacer;
        final TextView mStartTime;
        final TextView mCurrentTime;
        final TextView mTotalTime;
        final AppCompatSeekBar seekBar;

        // The selected view holder and item.
        Presenter.ViewHolder mSelectedViewHolder;
        Object mSelectedItem;

        /**
         * -1 marks "not yet set", so the first setCurrentTime call, even with 0, differs from the
         * cache and writes the label text.
         */
        long mCurrentTimeInMs = -1;
        long mTotalTimeInMs = -1;
        long mSecondaryProgressInMs = -1;
        StringBuilder mTotalTimeStringBuilder = new StringBuilder();
        StringBuilder mCurrentTimeStringBuilder = new StringBuilder();

        /**
         * Registered with the row on bind and removed on unbind; each callback forwards into this
         * holder's seek bar update methods.
         */
        final PlaybackControlsRow.OnPlaybackStateChangedListener mListener = new PlaybackControlsRow
                .OnPlaybackStateChangedListener() {

            @Override
            public void onSeekBarReset() {
                resetSeekBar();
            }

            @Override
            public void onCurrentTimeChanged(long currentTime) {
                setCurrentTime(currentTime);
            }

            @Override
            public void onBufferedProgressChanged(long bufferedProgress) {
                setSecondaryProgress(bufferedProgress);
            }

        };

        ViewHolder(View v, Presenter descriptionPresenter) {
            super(v);
            mDescriptionDock = (ViewGroup) v.findViewById(R.id.description_dock);
            mSpacer = v.findViewById(R.id.spacer);
            mBottomSpacer = v.findViewById(R.id.bottom_spacer);
            // The description view is created inside the dock and added to it here, once per
            // holder, not on each bind.
            mDescriptionViewHolder = descriptionPresenter == null ? null
                    : descriptionPresenter.onCreateViewHolder(mDescriptionDock);
            if (mDescriptionViewHolder != null) {
                mDescriptionDock.addView(mDescriptionViewHolder.view);
            }
            mStartTime = (TextView) v.findViewById(R.id.start_time);
            mCurrentTime = (TextView) v.findViewById(R.id.current_time);
            mTotalTime = (TextView) v.findViewById(R.id.total_time);
            seekBar = (AppCompatSeekBar) v.findViewById(R.id.seekBar);
            // Focus is shown only through opacity: fully opaque while focused, half transparent
            // otherwise.
            seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        seekBar.setAlpha(1.0f);
                    } else {
                        seekBar.setAlpha(0.5f);
                    }
                }
            });
            seekBar.setOnKeyListener(seekBarOnKeyListener);
            seekBar.setOnSeekBarChangeListener(mSeekListener);
        }

        /**
         * Clears the total label, moves the current time label back to the left edge and zeroes
         * both progress layers; setCurrentTime(0) also hides the current time label because 0
         * seconds is not above 1.
         */
        void resetSeekBar() {
            YuppLog.d("PlaybackControlRowPresenter", "#resetSeekBar");
            mTotalTime.setText("");
            mCurrentTime.setX(0);
            setCurrentTime(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
        }

        /**
         * Does nothing unless the row is selected; with no selected child it still notifies the
         * listener, passing null view holder and item, so listeners must accept nulls.
         */
        void dispatchItemSelection() {
            if (!isSelected()) {
                return;
            }
            if (mSelectedViewHolder == null) {
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(null, null, this,
                            getRow());
                }
            } else {
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(mSelectedViewHolder,
                            mSelectedItem, this, getRow());
                }
            }
        }

        void setTotalTime(long totalTime) {
            //Hide times if there is no total time
            if (totalTime <= 0) {
                mStartTime.setVisibility(View.GONE);
                mTotalTime.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
            } else {
                mStartTime.setVisibility(View.VISIBLE);
                mTotalTime.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.requestFocus();
                // mTotalTimeInMs is only updated for positive totals, so a later non-positive
                // total leaves the previous value in place for the fraction calculations.
                mTotalTimeInMs = totalTime;
                long totalTimeSec = totalTime / 1000;
                formatTime(totalTimeSec, mTotalTimeStringBuilder);
                mTotalTime.setText(mTotalTimeStringBuilder.toString());
                // Progress is kept as a fraction of the full int range rather than in ms.
                seekBar.setMax(Integer.MAX_VALUE);
            }
        }

        /**
         * Returns the seek bar maximum, which after a positive total is Integer.MAX_VALUE, not the
         * total in milliseconds.
         */
        int getTotalTime() {
            return seekBar.getMax();
        }

        void setCurrentTime(long currentTime) {
            long currentTimeSec = currentTime / 1000;
            if (currentTime != mCurrentTimeInMs) {
                mCurrentTimeInMs = currentTime;
                formatTime(currentTimeSec, mCurrentTimeStringBuilder);
                mCurrentTime.setText(mCurrentTimeStringBuilder.toString());
            }
            // Example: a total of 7,200,000 ms and a current time of 1,800,000 ms give a fraction
            // of 0.25, so progress is 0.25 × 2,147,483,647 truncated to 536,870,911.
            double fraction = mCurrentTimeInMs*1.0d/mTotalTimeInMs;
            double progress = fraction * Integer.MAX_VALUE;
            seekBar.setProgress((int) progress);


            // Centres the label over the thumb: left padding plus the thumb's horizontal centre,
            // minus half the label width; this uses the thumb bounds as they are before the new
            // progress has been laid out.
            Rect thumbBounds = seekBar.getThumb().getBounds();
            mCurrentTime.setX(seekBar.getPaddingLeft() + thumbBounds.centerX()-0.5f*mCurrentTime.getWidth());
            // The label stays invisible for the first two seconds, for example at 0 or 1 second,
            // and appears from 2 seconds on.
            if (currentTimeSec > 1) {
                mCurrentTime.setVisibility(View.VISIBLE);
            } else {
                mCurrentTime.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns progress on the scaled 0 to Integer.MAX_VALUE range, not milliseconds.
         */
        int getCurrentTime() {
            return seekBar.getProgress();
        }

        void setSecondaryProgress(long progress) {
            mSecondaryProgressInMs = progress;
            // Uses the same scaling as the primary progress; the buffered position in milliseconds
            // is divided by the cached total.
            double fraction = mSecondaryProgressInMs*1.0d/mTotalTimeInMs;
            double secondaryProgress = fraction * Integer.MAX_VALUE;
            seekBar.setSecondaryProgress((int) secondaryProgress);
        }

        int getSecondaryProgress() {
            return seekBar.getSecondaryProgress();
        }

        /**
         * Requires the seek bar's progress drawable to be a LayerDrawable; the progress layer is
         * replaced by a colour clipped horizontally from the left, so the visible width follows
         * the drawable's level.
         */
        public void setProgressColor(@ColorInt int color) {
            LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            Drawable setDrawable = new ClipDrawable(new ColorDrawable(color),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressDrawable.setDrawableByLayerId(android.R.id.progress, setDrawable);
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener;

    public PlaybackControlRowPresenter() {
        this(null);
    }

    /**
     * Rows get no header presenter and no selection dimming effect.
     */
    PlaybackControlRowPresenter(Presenter descriptionPresenter) {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
        mDescriptionPresenter = descriptionPresenter;
    }

    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        mBackgroundColorSet = true;
    }

    @ColorInt
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setProgressColor(@ColorInt int color) {
        mProgressColor = color;
        mProgressColorSet = true;
    }

    @ColorInt
    public int getProgressColor() {
        return mProgressColor;
    }

    public void showBottomSpace(PlaybackControlRowPresenter.ViewHolder vh,
                                boolean show) {
        vh.mBottomSpacer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPrimaryActions(PlaybackControlRowPresenter.ViewHolder vh) {
    }

    /**
     * Prefers the theme's brand colour attribute and falls back to the Leanback default brand
     * colour when the theme does not define it.
     */
    private int getDefaultBackgroundColor(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.defaultBrandColor, typedValue, true)) {
            return context.getResources().getColor(typedValue.resourceId);
        } else {
            return context.getResources().getColor(R.color.lb_default_brand_color);
        }
    }

    /**
     * Same lookup pattern as the background colour, using the theme's primary playback progress
     * attribute with a fallback colour resource.
     */
    private int getDefaultProgressColor(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.playbackProgressPrimaryColor, typedValue, true)) {
            return context.getResources().getColor(typedValue.resourceId);
        } else {
            return context.getResources().getColor(R.color.lb_playback_progress_color_no_theme);
        }
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        YuppLog.d("PlaybackControlRowPresenter", "#createRowViewHolder");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_playback_controls_row,
                parent, false);
        PlaybackControlRowPresenter.ViewHolder vh = new PlaybackControlRowPresenter.ViewHolder(v, mDescriptionPresenter);
        initRow(vh);
        return vh;
    }

    private void initRow(final PlaybackControlRowPresenter.ViewHolder vh) {
        // Starts with no total so the time labels and seek bar stay hidden until
        // onBindRowViewHolder applies the row's total time.
        vh.setTotalTime(0);
        ((PlaybackControlsRowView) vh.view)
                .setOnUnhandledKeyListener(new PlaybackControlsRowView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {

                    // Keys not handled inside the row view go to the row view holder's key
                    // listener; with no listener set they are reported as unhandled.
                    return vh.getOnKeyListener() != null
                            && vh.getOnKeyListener().onKey(vh.view, event.getKeyCode(), event);
                     }
                });

    }

    void setSeekBarKeyListener(View.OnKeyListener mOnKeyListener) {
        this.seekBarOnKeyListener = mOnKeyListener;
    }

    void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        mSeekListener = onSeekBarChangeListener;
    }

    /**
     * Splits seconds into hours, minutes and seconds and pads minutes and seconds to two digits;
     * hours appear only when non-zero. Example: 3725 gives 62 minutes, 1 hour, 5 seconds, then 2
     * minutes, producing 1:02:05, while 65 gives 1:05.
     */
    static void formatTime(long currentTimeSec, StringBuilder timeStringBuilder) {
        long minutes = currentTimeSec / 60;
        long hours = minutes / 60;
        long seconds = currentTimeSec - minutes * 60;
        minutes -= hours * 60;
        // The builder is reused between calls, so it is cleared before writing.
        timeStringBuilder.setLength(0);
        if (hours > 0) {
            timeStringBuilder.append(hours);
            timeStringBuilder.append(':');

            if (minutes < 10) {
                timeStringBuilder.append('0');
            }
        }

        timeStringBuilder.append(minutes).append(':');
        if (seconds < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(seconds);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);

        PlaybackControlRowPresenter.ViewHolder vh = (PlaybackControlRowPresenter.ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();

        // Without an item, both the description dock and the spacer next to it collapse.
        if (row.getItem() == null) {
            vh.mDescriptionDock.setVisibility(View.GONE);
            vh.mSpacer.setVisibility(View.GONE);
        } else {
            vh.mDescriptionDock.setVisibility(View.VISIBLE);
            if (vh.mDescriptionViewHolder != null) {
                mDescriptionPresenter
                        .onBindViewHolder(vh.mDescriptionViewHolder, row.getItem());
            }
            vh.mSpacer.setVisibility(View.VISIBLE);
        }
        // The row now pushes time and buffer changes to this holder; a row bound to a new holder
        // calls the newly registered listener.
        row.setOnPlaybackStateChangedListener(vh.mListener);

        // The total is set before the secondary progress so that progress is scaled against this
        // row's total time.
        vh.setTotalTime(row.getTotalTime());
        vh.setSecondaryProgress(0);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        PlaybackControlRowPresenter.ViewHolder vh = (PlaybackControlRowPresenter.ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        // The listener is cleared first, so a recycled holder stops receiving updates from the row
        // it is leaving.
        row.setOnPlaybackStateChangedListener(null);
        if (vh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onUnbindViewHolder(vh.mDescriptionViewHolder);
        }
        super.onUnbindRowViewHolder(holder);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        // Item selection is reported only when the row gains selection, not when it loses it.
        if (selected) {
            ((ViewHolder) vh).dispatchItemSelection();
        }
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewAttachedToWindow(vh);
        // The description view holder is forwarded only when a description presenter exists,
        // matching the constructor, which creates it only in that case.
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewAttachedToWindow(((ViewHolder) vh).mDescriptionViewHolder);
        }
    }

    @Override
    protected void onRowViewDetachedFromWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewDetachedFromWindow(vh);
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewDetachedFromWindow(((ViewHolder) vh).mDescriptionViewHolder);
        }
    }
}
