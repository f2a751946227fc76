/*
 * Gives the row's container a second chance at keys: children see each event first, and the
 * listener gets only what they leave.
 */
package com.evberen.yuppflix.ui.fragment.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * The root view of the playback controls row. Key events that no child handles go to its
 * OnUnhandledKeyListener.
 */
public class PlaybackControlsRowView extends LinearLayout {

    public interface OnUnhandledKeyListener {
        /**
         * Returns true if the key event was handled.
         */
        boolean onUnhandledKey(KeyEvent event);
    }

    private OnUnhandledKeyListener mOnUnhandledKeyListener;

    public PlaybackControlsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnhandledKeyListener(OnUnhandledKeyListener listener) {
        mOnUnhandledKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        // With no listener, or one that returns false, the result is false, so the event keeps
        // travelling up to the parent and the activity.
        return mOnUnhandledKeyListener != null && mOnUnhandledKeyListener.onUnhandledKey(event);
    }
}
