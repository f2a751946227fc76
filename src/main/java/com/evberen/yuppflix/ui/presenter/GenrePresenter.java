/*
 * Shows Genre items as focusable GenreCardView cards. Binding starts a Glide load of the genre
 * image URL into the card's image view and sets the title and background color. Unbinding clears
 * the image through setGenreImage(null), so a recycled card does not show the previous genre's
 * picture.
 */
package com.evberen.yuppflix.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Genre;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.ui.widget.GenreCardView;

public class GenrePresenter extends Presenter {

    private static final String TAG = "[YuppFlix_TV] : " + GenrePresenter.class.getSimpleName();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        YuppLog.d(TAG, "onCreateViewHolder");

        GenreCardView genreCardView = new GenreCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        genreCardView.setFocusable(true);
        genreCardView.setFocusableInTouchMode(true);
        return new ViewHolder(genreCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final Genre genreItem = (Genre) item;
        final GenreCardView genreCardView = (GenreCardView) viewHolder.view;

        // No placeholder or error drawable is configured, so the image view gets nothing from this
        // call until the load completes.
        Glide
                .with(viewHolder.view.getContext())
                .load(genreItem.getImageUrl())
                .into(genreCardView.getGenreImageView());

        genreCardView.getGenreImageView().setVisibility(View.VISIBLE);

        genreCardView.setGenreTitle(genreItem.getName());
        // The color value is passed through from the model unchanged.
        genreCardView.setCardBackgroundColor(genreItem.getCardBackgroundColor());

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        GenreCardView genreCardView = (GenreCardView) viewHolder.view;
        genreCardView.setGenreImage(null);
    }

}
