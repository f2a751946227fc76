/*
 * Leanback presenter that shows Show items as focusable TVShowCardView cards, and a String
 * "viewAll" item as a view-all card. onCreateViewHolder loads the fallback drawable into a field
 * that onBindViewHolder passes to Glide as placeholder and error image. Binding a Show loads the
 * icon straight into the thumbnail ImageView, with no corner rounding, and uses the show name as
 * the title. Unbinding resets the thumbnail so the card can be reused.
 */
package com.evberen.yuppflix.ui.presenter;

import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Show;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.TVShowCardView;

public class TVShowPresenter extends Presenter {
    private final String TAG = "[YuppFlix_TV] : " + TVShowPresenter.class.getSimpleName();
    /**
     * Shared by all holders; holds the drawable from the latest onCreateViewHolder call.
     */
    private Drawable defaultImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        defaultImage = parent.getResources().getDrawable(R.drawable.empty_state_image_show);
        TVShowCardView tvShowCardView = new TVShowCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        // Both flags let the card take D-pad focus in a row and also in touch mode.
        tvShowCardView.setFocusable(true);
        tvShowCardView.setFocusableInTouchMode(true);

        return new ViewHolder(tvShowCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TVShowCardView tvShowCardView = (TVShowCardView) viewHolder.view;

        if (item instanceof Show) {
            Show show = (Show) item;
            // Glide loads asynchronously into the ImageView, showing defaultImage until the load
            // finishes, and again if it fails.
            Glide.with(viewHolder.view.getContext())
                    .load(show.getIconUrl())
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .into(tvShowCardView.getThumbnailImageView());
            tvShowCardView.getThumbnailImageView().setVisibility(View.VISIBLE);

            tvShowCardView.setBackgroundColor(viewHolder.view.getResources().getColor(R.color.card_info_field_background_color));
            tvShowCardView.setTVShowTitle(show.getName());

            // Clears any view-all state left on this recycled card by an earlier String bind.
            tvShowCardView.hideViewAll();
        } else if (item instanceof String) {
            String action = (String) item;
            // Matching ignores case; any other string leaves the card unchanged.
            if (action.equalsIgnoreCase("viewAll")) {
                tvShowCardView.showViewAll();
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        TVShowCardView mTvShowCardView = (TVShowCardView) viewHolder.view;
        // Resets the thumbnail with null before reuse.
        mTvShowCardView.setThumbnailImage(null);
    }
}
