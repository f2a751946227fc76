/*
 * Puts a list of episodes, in list order, into a row adapter drawn by the V2 episode presenter.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.Episode;
import com.evberen.base.util.Constants;
import com.evberen.yuppflix.ui.presenter.TVShowEpisodePresenterV2;

import java.util.ArrayList;
import java.util.List;

class TVShowEpisodeRowAdapterV2 implements RowAdapter {

    /**
     * The constructor always replaces this empty default with the list it is given.
     */
    private List<Episode> episodeList = new ArrayList<>();

    TVShowEpisodeRowAdapterV2(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        TVShowEpisodePresenterV2 tvShowEpisodePresenter = new TVShowEpisodePresenterV2();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(tvShowEpisodePresenter);
        for (Episode episode : episodeList) {
            listRowAdapter.add(episode);
        }
        // The viewAll string is added only when requested and when the episode count reaches the
        // parsed default item count. If that constant parsed to 10, nine episodes would get no
        // marker.
        if (showViewAll && episodeList.size() >= Integer.parseInt(Constants.DEFAULT_ITEM_COUNT)) {
            listRowAdapter.add("viewAll");
        }
        return listRowAdapter;
    }
}
