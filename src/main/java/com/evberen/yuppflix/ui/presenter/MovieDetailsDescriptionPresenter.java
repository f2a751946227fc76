/*
 * Fills the details-screen description block from a Movie: title, description, year, rating,
 * language, genre, duration, and HD and CC icons. The ViewHolder looks up its views once. Each
 * layout change of the title adds a pre-draw listener that adjusts the max lines of the title and
 * body over successive frames, then removes itself once the layout is stable. Detaching the view
 * also removes the listener. Binding only ever makes the icons and extras visible, never hides
 * them, and unbind resets nothing.
 */
package com.evberen.yuppflix.ui.presenter;

import android.graphics.Paint;
import androidx.leanback.widget.Presenter;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evberen.base.data.model.Movie;
import com.evberen.yuppflix.R;

/**
 * A {@link Presenter} that shows the title, description and metadata of a {@link Movie}
 * in the details view.
 */
public class MovieDetailsDescriptionPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        /**
         * Non-null only while a listener is registered; the null checks in addPreDrawListener and
         * removePreDrawListener ensure at most one listener is registered at a time.
         */
        private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

        private final TextView mTitle;
        private final TextView mBody;

        private final TextView movieReleasedYear;
        private final TextView movieRating;
        private final TextView movieGenre;
        private final TextView movieLanguage;
        private final TextView movieDuration;
        private final AppCompatImageView iconRating;
        private final AppCompatImageView durationIcon;
        private final AppCompatImageView iconHD;
        private final AppCompatImageView iconCC;
        /**
         * Both line limits come from integer resources; the max applies to a single-line title and
         * the min to a wrapped title.
         */
        private final int mBodyMaxLines;
        private final int mBodyMinLines;

        public ViewHolder(View view) {
            super(view);

            mTitle = (TextView) view.findViewById(R.id.movie_title);
            mBody = (TextView) view.findViewById(R.id.movie_description);
            movieReleasedYear = (TextView) view.findViewById(R.id.movie_released_year);
            movieRating = (TextView) view.findViewById(R.id.movie_rating);
            movieGenre = (TextView) view.findViewById(R.id.movie_genre);
            movieLanguage = (TextView) view.findViewById(R.id.movie_language);
            movieDuration = (TextView) view.findViewById(R.id.movie_duration);

            iconRating = (AppCompatImageView) view.findViewById(R.id.iconRating);
            durationIcon = (AppCompatImageView) view.findViewById(R.id.durationIcon);
            iconHD = (AppCompatImageView) view.findViewById(R.id.icon_hd);
            iconCC = (AppCompatImageView) view.findViewById(R.id.icon_cc);

            // The body gets fewer lines when the title wraps onto more than one line.
            mBodyMaxLines = view.getResources().getInteger(
                    R.integer.lb_details_description_body_max_lines
            );
            mBodyMinLines = view.getResources().getInteger(
                    R.integer.lb_details_description_body_min_lines
            );

            // Any relayout of the title, such as new text changing its line count, adds the
            // line-fitting listener again.
            mTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                        oldLeft, int oldTop, int oldRight, int oldBottom) {
                    addPreDrawListener();
                }
            });
        }

        void addPreDrawListener() {
            if (mPreDrawListener == null) {
                mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning false cancels the current frame so another layout pass runs
                        // with the new limits; only the final, stable pass returns true and draws.
                        boolean drawFrame = false;
                        // When the year view is visible but sits below the bottom of the holder
                        // view and the title wraps, the title loses one line per frame. For
                        // example, a 3-line title gets max 2, then 1, until the year fits or the
                        // title is one line.
                        if (movieReleasedYear.getVisibility() == View.VISIBLE && movieReleasedYear.getTop() > view.getHeight() && mTitle.getLineCount() > 1) {
                            // Shorten the title so the movieReleasedYear show
                            mTitle.setMaxLines(mTitle.getLineCount() - 1);
                        } else {
                            int titleLines = mTitle.getLineCount();

                            int maxBodyLines = titleLines > 1 ? mBodyMinLines : mBodyMaxLines;

                            // The first pass that changes the body limit skips drawing; the next
                            // pass finds it already equal, removes the listener and draws. The
                            // body therefore settles within two frames.
                            if (mBody.getMaxLines() != maxBodyLines) {
                                mBody.setMaxLines(maxBodyLines);
                            } else {
                                removePreDrawListener();
                                drawFrame = true;
                            }
                        }
                        return drawFrame;
                    }
                };
                view.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            }
        }

        void removePreDrawListener() {
            if (mPreDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
                mPreDrawListener = null;
            }
        }

        TextView getTitle() {
            return mTitle;
        }

        TextView getMovieDescriptionBody() {
            return mBody;
        }

        TextView getMovieReleasedYear() {
            return movieReleasedYear;
        }

        TextView getMovieRating() {
            return movieRating;
        }

        TextView getMovieLanguage() {
            return movieLanguage;
        }

        TextView getMovieGenre() {
            return movieGenre;
        }

        TextView getMovieDuration() {
            return movieDuration;
        }

        void showIconRating() {
            iconRating.setVisibility(View.VISIBLE);
        }

        void showDurationIcon() {
            durationIcon.setVisibility(View.VISIBLE);
        }

        AppCompatImageView getIcomHD() {
            return iconHD;
        }

        AppCompatImageView getIcomCC() {
            return iconCC;
        }

        /**
         * Builds a new anti-aliased Paint with the text view's size and typeface and reads its
         * integer font metrics, without touching the view's own paint.
         */
        private Paint.FontMetricsInt getFontMetricsInt(TextView textView) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            return paint.getFontMetricsInt();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the leanback framework adds the returned view to its
        // parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_movie_details_description, parent, false
        );
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder vh = (ViewHolder) viewHolder;
        Movie movieItem = (Movie) item;
        // A null item leaves every view exactly as a previous bind left it.
        if (movieItem != null) {
            vh.getTitle().setText(movieItem.getName());

            vh.getMovieDescriptionBody().setText(movieItem.getDescription());
            // A release date greater than zero is shown as plain digits, so 2015 becomes "2015";
            // zero or a negative value shows empty text.
            vh.getMovieReleasedYear().setText(movieItem.getReleaseDate() > 0 ? String.valueOf(movieItem.getReleaseDate()) : "");

            // A rating that is not positive leaves both the rating text and its icon unchanged
            // from the previous bind.
            if (movieItem.getRating() > 0) {
                vh.getMovieRating().setText(String.valueOf(movieItem.getRating()));
                vh.showIconRating();
            }
            vh.getMovieLanguage().setText(movieItem.getLanguage());
            vh.getMovieGenre().setText(movieItem.getGenre());

            int durationOfMovie = movieItem.getDuration();
            if (durationOfMovie > 0) {
                // The duration is split into hours and minutes with integer division by 60. For
                // example, 135 becomes "2h 15m" and 45 becomes "0h 45m".
                int hours = durationOfMovie / 60; //since both are ints, you get an int
                int minutes = durationOfMovie % 60;
                vh.getMovieDuration().setText(hours + "h " + minutes + "m");
                vh.showDurationIcon();
            }

            // Only an exact value of 1 shows the icon; any other value leaves its visibility as it
            // already was.
            if (movieItem.getHd() == 1) {
                vh.getIcomHD().setVisibility(View.VISIBLE);
            }

            if (movieItem.getSubtitles() == 1) {
                vh.getIcomCC().setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        ((MovieDetailsDescriptionPresenter.ViewHolder) holder).removePreDrawListener();
        super.onViewDetachedFromWindow(holder);
    }
}
