/*
 * Leanback presenter that inflates a layout holding a title view and a description view, and fills
 * both from the object a PlayItem wraps. onCreateViewHolder builds the nested ViewHolder, which
 * looks up both text views once. onBindViewHolder unwraps getPlayItem() and writes either a
 * Movie's name with "release date - language", or an Episode's name with its subtitle. A null
 * item, or a wrapped object of any other type, leaves the views as they were last bound.
 */
package com.evberen.yuppflix.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.data.model.Episode;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;

public class PlayItemDescriptionPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because Leanback adds the returned view to the row itself; the
        // parent is still passed so the layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_item_description, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder playItemHolder = (ViewHolder) viewHolder;
        // Items must be PlayItem or null; a null passes this cast and is caught by the check
        // below.
        PlayItem playItem = (PlayItem) item;

        if (playItem != null) {
            if (playItem.getPlayItem() instanceof Movie) {
                Movie movie = (Movie) playItem.getPlayItem();
                playItemHolder.getPlayItemTitle().setText(movie.getName());
                // For a release date D and language L the description reads "D - L".
                playItemHolder.getPlayItemDescription().setText(movie.getReleaseDate() + " - " + movie.getLanguage());
            } else if (playItem.getPlayItem() instanceof Episode) {
                Episode episode = (Episode) playItem.getPlayItem();
                playItemHolder.getPlayItemTitle().setText(episode.getName());
                playItemHolder.getPlayItemDescription().setText(episode.getSubtitle());
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        ViewHolder playItemHolder = (ViewHolder) holder;
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Caches both text views by id so each bind skips the lookup; the casts need both ids to be
     * YuppTextView in player_item_description.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final YuppTextView mPlayItemTitle;
        private final YuppTextView mPlayItemDescription;

        public ViewHolder(View view) {
            super(view);
            mPlayItemTitle = (YuppTextView) view.findViewById(R.id.play_item_title);
            mPlayItemDescription = (YuppTextView) view.findViewById(R.id.play_item_description);
        }

        public YuppTextView getPlayItemTitle() {
            return mPlayItemTitle;
        }

        public YuppTextView getPlayItemDescription() {
            return mPlayItemDescription;
        }
    }
}
