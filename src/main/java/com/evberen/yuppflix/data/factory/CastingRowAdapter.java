/*
 * Turns a list of cast and crew entries into a row adapter drawn by a casting presenter, leaving
 * out entries whose cast name is empty.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.base.data.model.CastCrewDetails;
import com.evberen.yuppflix.ui.presenter.CastingPresenter;

import java.util.List;

class CastingRowAdapter implements RowAdapter {
    private List<CastCrewDetails> castCrewDetailsArrayList;

    CastingRowAdapter(List<CastCrewDetails> castCrewDetailsArrayList) {
        this.castCrewDetailsArrayList = castCrewDetailsArrayList;
    }

    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean showViewAll) {
        CastingPresenter castingPresenter = new CastingPresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(castingPresenter);
        // Input order is kept, and an entry whose cast name is the empty string gets no card, so
        // the row can hold fewer items than the list.
        for (CastCrewDetails castCrewDetails : castCrewDetailsArrayList) {
            if (!castCrewDetails.getCastName().isEmpty()) {
                listRowAdapter.add(castCrewDetails);
            }
        }
        return listRowAdapter;
    }
}
