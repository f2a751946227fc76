/*
 * Tracks which item holds focus in a D-pad-driven RecyclerView and reports each step to one
 * OnItemListener. dispatchKeyEvent records the direction of each arrow key-down and turns center
 * or enter on a focused item into a click. requestChildFocus, which runs when a key moves focus,
 * resets the old item's scale, enlarges the new one and may centre it. onScrollStateChanged
 * reports the selected item again once scrolling ends, and mSelectedItem and mDirection carry
 * state between these calls.
 */
package com.evberen.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for D-pad use. It reports the item that loses and the item that gains focus,
 * a click on the focused item (DPAD_CENTER or ENTER), and can ignore key events for a while.
 * Scale type 0 enlarges the focused item, 2 leaves it as it is. Scroll strategy 10 scrolls just
 * enough to show the focused item, 11 keeps it in the middle.
 */
public class IRecyclerView extends RecyclerView {

    public static final int SCALE_TYPE_FOCUSED = 0;
    public static final int SCALE_TYPE_NONE = 2;
    public static final int SCROLL_STRATEGY_NORMAL = 10;
    public static final int SCROLL_STRATEGY_CENTER = 11;
    /**
     * Focused items are drawn 5% larger. Only a scale type equal to 0 enlarges, so any other value
     * acts like 2, and any scroll strategy other than 11 acts like 10.
     */
    private static final float FOCUSED_SCALE = 1.05f;

    private OnItemListener mOnItemListener;
    private int mScaleType = SCALE_TYPE_NONE;
    private int mScrollStrategy = SCROLL_STRATEGY_NORMAL;
    private boolean isKeyEventEnabled = true;
    /**
     * The last child that took focus; it stays set after focus leaves the list and changes only
     * when another child takes focus.
     */
    private View mSelectedItem;
    /**
     * Starts at 0 and keeps the last arrow direction, so a focus change made by touch or by code
     * reports whichever arrow key came before.
     */
    private int mDirection;

    public interface OnItemListener {
        void onItemPreSelected(IRecyclerView parent, View itemView, int position);

        void onItemSelected(IRecyclerView parent, View itemView, int position, int direction);

        void onReviseFocusFollow(IRecyclerView parent, View itemView, int position);

        void onItemClick(IRecyclerView parent, View itemView, int position);
    }

    public IRecyclerView(Context context) {
        super(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public void setScrollStrategy(int scrollStrategy) {
        mScrollStrategy = scrollStrategy;
    }

    public void setKeyEventEnabled(boolean keyEventEnabled) {
        isKeyEventEnabled = keyEventEnabled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While key events are off, they are swallowed so that focus stays where it is.
        if (!isKeyEventEnabled) {
            return true;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            View item = getFocusedChild();
            // Both down and up are consumed while a focused item and a listener exist, so the
            // item's own key handling never runs and each press gives one click, on release.
            // Otherwise the key falls through to super.
            if (item != null && mOnItemListener != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // getChildAdapterPosition can return NO_POSITION, which is -1, for an item
                    // whose adapter position is unknown, such as one being removed.
                    mOnItemListener.onItemClick(this, item, getChildAdapterPosition(item));
                }
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The direction is stored before super dispatches the key, so the requestChildFocus
            // that this key causes already sees it.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mDirection = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mDirection = View.FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    mDirection = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mDirection = View.FOCUS_DOWN;
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // A layout that attaches the focused item again moves no focus: that is no new selection.
        boolean reattached = getFocusedChild() == child;
        // super runs first so RecyclerView records the new focused child and makes its own request
        // to bring it into view.
        super.requestChildFocus(child, focused);
        if (reattached) {
            return;
        }
        if (mScrollStrategy == SCROLL_STRATEGY_CENTER && getLayoutManager() != null) {
            // Instead of the scroll that just brings the item into view, move it to the middle.
            stopScroll();
            // For a child at left 700 with width 200 in a list 1000 wide, dx = 700 + 100 - 500 =
            // 300, which scrolls right by 300. An axis the layout manager cannot scroll gets 0.
            int dx = getLayoutManager().canScrollHorizontally() ? child.getLeft() + child.getWidth() / 2 - getWidth() / 2 : 0;
            int dy = getLayoutManager().canScrollVertically() ? child.getTop() + child.getHeight() / 2 - getHeight() / 2 : 0;
            smoothScrollBy(dx, dy);
        }
        // The old item's scale is reset to 1 even when the scale type is 2. onItemPreSelected
        // reports it only while it is still a child of this list.
        if (mSelectedItem != null && mSelectedItem != child) {
            mSelectedItem.setScaleX(1f);
            mSelectedItem.setScaleY(1f);
            if (mOnItemListener != null && mSelectedItem.getParent() == this) {
                mOnItemListener.onItemPreSelected(this, mSelectedItem, getChildAdapterPosition(mSelectedItem));
            }
        }
        mSelectedItem = child;
        if (mScaleType == SCALE_TYPE_FOCUSED) {
            child.setScaleX(FOCUSED_SCALE);
            child.setScaleY(FOCUSED_SCALE);
        }
        if (mOnItemListener != null) {
            // onItemSelected fires before any centring scroll finishes, so child positions read
            // here are pre-scroll values.
            mOnItemListener.onItemSelected(this, child, getChildAdapterPosition(child), mDirection);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Once scrolling stops, the listener may move focus to follow the item it wants.
        if (state == SCROLL_STATE_IDLE && mSelectedItem != null && mOnItemListener != null
                && mSelectedItem.getParent() == this) {
            // Fires on every return to idle while the selected item is still a child, including
            // after scrolls that focus did not cause.
            mOnItemListener.onReviseFocusFollow(this, mSelectedItem, getChildAdapterPosition(mSelectedItem));
        }
    }
}
