/*
 * Builds a row adapter of shows in list order for the original show presenter, with an optional
 * view-all marker at the end.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Show;
import com.evberen.base.util.Constants;
import com.evberen.yuppflix.ui.presenter.TVShowPresenter;

import java.util.ArrayList;
import java.util.List;

class TVShowRowAdapter implements RowAdapter {

    private List<Show> showList = new ArrayList<>();

    TVShowRowAdapter(List<Show> showList) {
        this.showList = showList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        TVShowPresenter tvShowPresenter = new TVShowPresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(tvShowPresenter);
        for (Show show : showList) {
            listRowAdapter.add(show);
        }
        // The marker is a plain String item rather than a Show, placed after the last show. It is
        // added only when requested and when the list meets the parsed default count.
        if (showViewAll && showList.size() >= Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
            listRowAdapter.add("viewAll");
        }
        return listRowAdapter;
    }
}
