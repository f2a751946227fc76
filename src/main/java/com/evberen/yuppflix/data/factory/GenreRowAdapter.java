/*
 * Builds a row adapter of genres drawn by a genre presenter. Each genre card gets a colour from a
 * resource array, which is read once in the constructor and used in order.
 */
package com.evberen.yuppflix.data.factory;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Genre;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.presenter.GenrePresenter;

import java.util.List;

class GenreRowAdapter implements RowAdapter {
    private final String TAG = "[YuppFlix_TV] : " + GenreRowAdapter.class.getSimpleName();

    private List<Genre> genreList;
    private TypedArray colorCodesArray;
    /**
     * Position of the next colour. It is kept between calls, so a repeated build goes on through
     * the colours instead of starting again at zero.
     */
    private int colorArrayIndex = 0;
    private int colorCodesArrayLength = 0;

    GenreRowAdapter(Context mContext, List<Genre> genreList) {
        this.genreList = genreList;
        colorCodesArray = mContext.getResources().obtainTypedArray(R.array.genre_colors);
        colorCodesArrayLength = colorCodesArray.length();
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        GenrePresenter genrePresenter = new GenrePresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(genrePresenter);
        for (Genre genre : genreList) {
            // The default value 0 is returned when the entry at this index is undefined.
            genre.setCardBackgroundColor(colorCodesArray.getColor(colorArrayIndex++, 0));
            listRowAdapter.add(genre);
            // Wraps the index at the array length. With five colours and seven genres, the indices
            // used are 0 to 4, then 0 and 1.
            if (colorArrayIndex >= colorCodesArrayLength) colorArrayIndex = 0;
        }
        return listRowAdapter;
    }
}
