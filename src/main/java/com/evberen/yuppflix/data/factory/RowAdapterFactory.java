/*
 * Picks the row adapter for a row type and reads the matching list from the payload. The first
 * method takes full Data and covers six types; the second takes SectionData and covers two. Any
 * other type gives null, so callers must check the result before building a row. The stored
 * context is passed on only to the custom category and genre adapters.
 */
package com.evberen.yuppflix.data.factory;

import android.content.Context;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.SectionData;
import com.evberen.base.data.model.Type;

public class RowAdapterFactory extends AbstractAdapterFactory {
    private Context mContext;

    public RowAdapterFactory(Context context) {
        mContext = context;
    }

    @Override
    public RowAdapter getRowAdapter(Type rowType, Data data) {
        RowAdapter rowAdapter = null;
        switch (rowType) {
            case movie:
                rowAdapter = new MovieRowAdapter(data.getMovies());
                break;
            case tvshow:
                rowAdapter = new TVShowRowAdapter(data.getShows());
                break;
            case custom_category:
                rowAdapter = new CustomCategoryRowAdapter(mContext, data.getCustomCategory());
                break;
            case genre:
                rowAdapter = new GenreRowAdapter(mContext, data.getGenres());
                break;
            case casting:
                rowAdapter = new CastingRowAdapter(data.getCastCrewDetails());
                break;
            // Episodes from Data use the V2 episode adapter, which is the same class
            // getRowAdapterV2 uses.
            case episode:
                rowAdapter = new TVShowEpisodeRowAdapterV2(data.getEpisodes());
                break;
        }
        return rowAdapter;
    }

    @Override
    public RowAdapter getRowAdapterV2(Type rowType, SectionData data) {
        RowAdapter rowAdapter = null;
        switch (rowType) {
            case tvshow:
                rowAdapter = new TVShowRowAdapterV2(data.getTVShows());
                break;
            case episode:
                rowAdapter = new TVShowEpisodeRowAdapterV2(data.getEpisodes());
                break;
        }
        return rowAdapter;
    }
}
