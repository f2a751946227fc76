/*
 * Fills a row adapter with movies in list order. When asked, and when the list is long enough, it
 * also adds a view-all marker string at the end.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Movie;
import com.evberen.base.util.Constants;
import com.evberen.yuppflix.ui.presenter.MoviePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * To create the listRowAdapter object and set the values
 */
public class MovieRowAdapter implements RowAdapter {

    private List<Movie> movieList = new ArrayList<>();

    MovieRowAdapter(List<Movie> movieList) {
        this.movieList = movieList;
    }

    /**
     * This is read only when a row adapter is built, so displayMetadata must be called before
     * createListRowAdapter for it to take effect.
     */
    private boolean displayMetadata = true;

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        MoviePresenter moviePresenter = new MoviePresenter(displayMetadata);
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(moviePresenter);
        for (Movie movie : movieList) {
            listRowAdapter.add(movie);
        }
        // The threshold is a string constant that is parsed on every call. A list at or above it
        // gets a trailing viewAll item.
        if (showViewAll && movieList.size() >= Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
            listRowAdapter.add("viewAll");
        }
        return listRowAdapter;
    }

    public void displayMetadata(boolean displayMetadata) {
        this.displayMetadata = displayMetadata;
    }
}
