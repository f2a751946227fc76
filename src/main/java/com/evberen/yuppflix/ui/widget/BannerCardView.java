/*
 * Builds a focusable card around one ImageView inflated from card_banner, for callers to load
 * images into.
 */
package com.evberen.yuppflix.ui.widget;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.evberen.yuppflix.R;

/**
 * Banner card: one wide image.
 */
public class BannerCardView extends BaseCardView {

    private ImageView banner_image;

    public BannerCardView(Context context) {
        this(context, null);
    }

    public BannerCardView(Context context, AttributeSet attrs) {
        // Without attributes the card takes the image card style attribute as its default style.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildBannerCardView();
    }

    private void buildBannerCardView() {
        // Focus lets D-pad navigation select the card within a row.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater.from(getContext()).inflate(R.layout.card_banner, this);

        banner_image = (ImageView) findViewById(R.id.banner_image);
    }

    public ImageView getBannerImageView() {
        return banner_image;
    }
}
