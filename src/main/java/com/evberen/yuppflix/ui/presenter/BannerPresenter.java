/*
 * Turns Banner items into focusable BannerCardView cards whose image is loaded from the banner's
 * web URL and drawn with rounded corners. onCreateViewHolder builds the card and also stores the
 * placeholder drawable in a field. onBindViewHolder uses that field as both the placeholder and
 * the error image, so each presenter instance needs at least one onCreateViewHolder call before
 * any bind. onUnbindViewHolder only clears the card's background.
 */
package com.evberen.yuppflix.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evberen.base.data.model.Banner;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.BannerCardView;

/**
 * Presenter for {@link Banner} data. Represents a Banner item as a card
 * in the UI.
 */
public class BannerPresenter extends Presenter {

    private static final String TAG = "[YuppFlix_TV] : " + BannerPresenter.class.getSimpleName();

    /**
     * Null until the first onCreateViewHolder, then reloaded from resources on every later call;
     * it is shared by all cards this presenter binds.
     */
    private Drawable mDefaultCardImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.empty_state_image_banner);

        // The anonymous subclass only forwards setSelected to the parent, so the card behaves
        // exactly like a plain BannerCardView.
        BannerCardView bannerCardView = new BannerCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }

        };

        // Both flags are set so the card can take focus when it is navigated to in a row.
        bannerCardView.setFocusable(true);
        bannerCardView.setFocusableInTouchMode(true);
        return new ViewHolder(bannerCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final Banner banner = (Banner) item;
        final BannerCardView bannerCardView = (BannerCardView) viewHolder.view;

        final Context content = viewHolder.view.getContext();

        // Load the banner image and show it with rounded corners
        Glide
                .with(content)
                .load(banner.getImageUrlWeb())
                .asBitmap()
                .placeholder(mDefaultCardImage)
                .error(mDefaultCardImage)
                .into(new BitmapImageViewTarget(bannerCardView.getBannerImageView()) {
                    // Overriding setResource wraps the decoded bitmap in a RoundedBitmapDrawable
                    // instead of showing it directly; the corner radius is read in pixels from the
                    // corner_radius dimension.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(content.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(content.getResources().getDimension(R.dimen.corner_radius));
                        bannerCardView.getBannerImageView().setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Made visible right after the load starts, so the placeholder shows while the request is
        // still running.
        bannerCardView.getBannerImageView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Only the background is reset here; the banner image view is not cleared on unbind.
        BannerCardView mediaCardView = (BannerCardView) viewHolder.view;
        mediaCardView.setBackground(null);
    }
}
