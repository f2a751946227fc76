/*
 * Leanback presenter that draws Episode items as TVShowCardView cards with a rounded thumbnail,
 * and a String "viewAll" item as a view-all card. onCreateViewHolder loads the fallback drawable
 * into a field that later binds read, and builds a focusable card whose selection state drives its
 * focus overlay. onBindViewHolder starts an asynchronous Glide bitmap load, wraps the decoded
 * bitmap in a RoundedBitmapDrawable and uses the episode subtitle as the card title.
 * onUnbindViewHolder resets the thumbnail before the card is recycled.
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
import com.evberen.base.data.model.Episode;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.TVShowCardView;

public class TVShowEpisodePresenterV2 extends Presenter {
    private final String TAG = "[YuppFlix_TV] : " + TVShowEpisodePresenterV2.class.getSimpleName();
    /**
     * Written in onCreateViewHolder and read in onBindViewHolder as both placeholder and error
     * image, so a create must come before the first bind.
     */
    private Drawable mDefaultCardImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        // Reloaded on every create; all holders then use the most recently loaded drawable.
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.empty_state_image_show);
        TVShowCardView tvShowCardView = new TVShowCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                setFocusOverlay(selected);
            }
        };

        // Both flags let the card take D-pad focus in a Leanback row and also in touch mode.
        tvShowCardView.setFocusable(true);
        tvShowCardView.setFocusableInTouchMode(true);

        return new ViewHolder(tvShowCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TVShowCardView tvShowCardView = (TVShowCardView) viewHolder.view;

        if (item instanceof Episode) {
            Episode episode = (Episode) item;

            // Final so the anonymous target can reach resources when the bitmap arrives after this
            // method has returned.
            final Context content = viewHolder.view.getContext();

            // asBitmap makes Glide deliver a Bitmap so setResource can build a
            // RoundedBitmapDrawable; centerCrop fills the thumbnail before the corners are
            // rounded.
            Glide.with(viewHolder.view.getContext())
                    .load(episode.getIconUrl())
                    .asBitmap()
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(new BitmapImageViewTarget(tvShowCardView.getThumbnailImageView()) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(content.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(content.getResources().getDimension(R.dimen.corner_radius));
                            tvShowCardView.getThumbnailImageView().setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // Made visible right away so the placeholder shows while the load is pending.
            tvShowCardView.getThumbnailImageView().setVisibility(View.VISIBLE);

            tvShowCardView.setBackgroundColor(viewHolder.view.getResources().getColor(R.color.card_info_field_background_color));
            tvShowCardView.setTVShowTitle(episode.getSubtitle());

            // Clears any view-all state a recycled card still carries from an earlier String bind.
            tvShowCardView.hideViewAll();
        } else if (item instanceof String) {
            String action = (String) item;
            // Case is ignored, so "viewAll" and "VIEWALL" both match; any other string leaves the
            // card as it was last bound.
            if (action.equalsIgnoreCase("viewAll")) {
                tvShowCardView.showViewAll();
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        TVShowCardView mTvShowCardView = (TVShowCardView) viewHolder.view;
        // Resets the thumbnail with null before the holder is reused for another item.
        mTvShowCardView.setThumbnailImage(null);
    }
}
