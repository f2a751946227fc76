/*
 * Renders row items as focusable MovieCardView cards in one of two modes. A Movie gets a
 * centre-cropped, rounded-corner thumbnail from Glide and a title, plus rating and year when
 * displayMetadata is true. A String equal to "viewAll", ignoring case, switches the card to
 * view-all mode. Any other item leaves the card unchanged. The placeholder drawable is cached in
 * onCreateViewHolder and used in bind, and unbind clears the thumbnail.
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
import com.evberen.base.data.model.Movie;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.MovieCardView;

/**
 * Presenter for {@link Movie} data. Represents a Movie item as a card in the UI,
 * or a "view all" card when the item is the string "viewAll".
 */
public class MoviePresenter extends Presenter {

    private final String TAG = "[YuppFlix_TV] : " + MoviePresenter.class.getSimpleName();

    /**
     * Set on each onCreateViewHolder and used as both the placeholder and the error image, so it
     * must be set before the first bind.
     */
    private Drawable mDefaultCardImage;

    /**
     * Defaults to true and is fixed per instance; only the boolean constructor can turn it off.
     */
    private boolean displayMetadata = true;

    public MoviePresenter() {
    }

    public MoviePresenter(boolean displayMetadata) {
        this.displayMetadata = displayMetadata;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.empty_state_image_movie);

        // The anonymous subclass only forwards setSelected, so the card behaves like a plain
        // MovieCardView.
        MovieCardView movieCardView = new MovieCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }

        };

        movieCardView.setFocusable(true);
        movieCardView.setFocusableInTouchMode(true);
        return new ViewHolder(movieCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final MovieCardView movieCardView = (MovieCardView) viewHolder.view;

        if (item instanceof Movie) {

            final Movie movie = (Movie) item;

            final Context content = viewHolder.view.getContext();

            // Load the thumbnail and show it with rounded corners
            Glide
                    .with(content)
                    .load(movie.getIconUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(mDefaultCardImage)
                    .error(mDefaultCardImage)
                    .into(new BitmapImageViewTarget(movieCardView.getThumbnailImageView()) {
                        // Overriding setResource wraps the cropped bitmap in a
                        // RoundedBitmapDrawable, with a radius in pixels from the corner_radius
                        // dimension.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(content.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(content.getResources().getDimension(R.dimen.corner_radius));
                            movieCardView.getThumbnailImageView().setImageDrawable(circularBitmapDrawable);

                        }
                    });

            movieCardView.getThumbnailImageView().setVisibility(View.VISIBLE);
            // A color value of 0 is fully transparent, which clears any background color a
            // recycled card may still carry.
            movieCardView.setBackgroundColor(0);

            movieCardView.setMovieTitle(movie.getName());
            // The same card can be reused for a view-all item and later for a movie, so the
            // view-all state is hidden before the movie content shows.
            movieCardView.hideViewAll();

            if (displayMetadata) {
                movieCardView.setMovieRating(movie.getRating());
                // Concatenating with "" turns the year into a string; 2019 shows "2019", while
                // zero or a negative value shows an empty string.
                movieCardView.setMovieReleasedYear("" + (movie.getReleaseDate() > 0 ? movie.getReleaseDate() : ""));
            } else {
                movieCardView.hideMetadata();
            }

        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            // Only the view-all mode is turned on here; the thumbnail, title and metadata from a
            // previous movie bind are not reset in this branch.
            movieCardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        MovieCardView movieCardView = (MovieCardView) viewHolder.view;
        // Clearing the thumbnail on unbind releases the previous movie's image before the card is
        // reused.
        movieCardView.setThumbnailImage(null);
    }
}
