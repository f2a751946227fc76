/*
 * Clips an ImageView's image drawing to a rounded rectangle with a 4 dp corner radius, rebuilding
 * the path from the current size on every draw.
 */
package com.evberen.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class YuppRoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 4f;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public YuppRoundedImageView(Context context) {
        super(context);
    }

    public YuppRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuppRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts dp to pixels: at density 2.0 the radius is 8 px, and at 1.5 it is 6 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw so the image is cut; the background, which View
        // draws before onDraw, is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
