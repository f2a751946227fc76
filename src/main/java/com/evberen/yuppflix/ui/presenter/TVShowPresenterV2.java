/*
 * Leanback presenter that draws Show items as focusable TVShowCardView cards with a rounded
 * thumbnail, and a String "viewAll" item as a view-all card. The fallback drawable is loaded in
 * onCreateViewHolder into a field that every bind uses as Glide's placeholder and error image.
 * onBindViewHolder asks Glide for a centre-cropped bitmap, rounds its corners in a custom
 * BitmapImageViewTarget and uses the show name as the card title. onUnbindViewHolder resets the
 * thumbnail before the card is recycled.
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
import com.evberen.base.data.model.Show;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.TVShowCardView;

public class TVShowPresenterV2 extends Presenter {
    private final String TAG = "[YuppFlix_TV] : " + TVShowPresenterV2.class.getSimpleName();
    /**
     * Set in onCreateViewHolder and read by onBindViewHolder, so a create must come before the
     * first bind.
     */
    private Drawable mDefaultCardImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        // Reloaded on each create; all holders then use the last loaded drawable.
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.empty_state_image_show);
        TVShowCardView tvShowCardView = new TVShowCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        // Lets the card take D-pad focus in a row and also in touch mode.
        tvShowCardView.setFocusable(true);
        tvShowCardView.setFocusableInTouchMode(true);

        return new ViewHolder(tvShowCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TVShowCardView tvShowCardView = (TVShowCardView) viewHolder.view;

        if (item instanceof Show) {
            Show show = (Show) item;

            // Captured as final so the anonymous target can read resources when the bitmap arrives
            // later.
            final Context content = viewHolder.view.getContext();

            // asBitmap is needed so setResource receives a Bitmap to round; centerCrop fills the
            // thumbnail before the corners are rounded.
            Glide.with(viewHolder.view.getContext())
                    .load(show.getIconUrl())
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
            // Made visible at once so the placeholder shows while loading.
            tvShowCardView.getThumbnailImageView().setVisibility(View.VISIBLE);

            tvShowCardView.setBackgroundColor(viewHolder.view.getResources().getColor(R.color.card_info_field_background_color));
            tvShowCardView.setTVShowTitle(show.getName());

            // Undoes any view-all state left from an earlier String bind on this recycled card.
            tvShowCardView.hideViewAll();

        } else if (item instanceof String) {
            String action = (String) item;
            // Case is ignored, so "ViewAll" also matches; other strings leave the card unchanged.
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
