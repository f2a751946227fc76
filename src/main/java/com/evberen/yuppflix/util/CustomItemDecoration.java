/*
 * Only draws: it reserves no item offsets of its own, so the room under each child comes from its
 * margins and the layout.
 */
package com.evberen.yuppflix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable under each row of a vertical list, across the list's padded width.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public CustomItemDecoration(Context context, @DrawableRes int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    /**
     * onDraw paints before the items themselves, so a child that overlaps a divider covers it.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        // Example: a list 1080 px wide with 32 px padding on each side draws dividers from x 32 to
        // x 1048.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only attached children are counted, so dividers follow what is laid out, not the
        // adapter's full size.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider sits just below its child, past the child's bottom margin.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
