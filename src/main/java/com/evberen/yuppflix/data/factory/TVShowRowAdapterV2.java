/*
 * Builds show rows in the same way as the non-V2 adapter but uses the V2 show presenter.
 * getRowAdapterV2 creates it from section data.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Show;
import com.evberen.base.util.Constants;
import com.evberen.yuppflix.ui.presenter.TVShowPresenterV2;

import java.util.ArrayList;
import java.util.List;

class TVShowRowAdapterV2 implements RowAdapter {

    private List<Show> showList = new ArrayList<>();

    TVShowRowAdapterV2(List<Show> showList) {
        this.showList = showList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        TVShowPresenterV2 tvShowPresenter = new TVShowPresenterV2();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(tvShowPresenter);
        for (Show show : showList) {
            listRowAdapter.add(show);
        }
        // An empty list has size 0, so it gets the marker only if the parsed default count is 0 or
        // less.
        if (showViewAll && showList.size() >= Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
            listRowAdapter.add("viewAll");
        }
        return listRowAdapter;
    }
}
