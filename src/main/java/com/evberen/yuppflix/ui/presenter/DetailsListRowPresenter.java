/*
 * List row presenter for the details screen that rewrites margins on each bind before handing over
 * to the standard ListRowPresenter binding. The header view gets a left and bottom margin, and the
 * row view gets a left and top margin. All values come from integer resources read through the
 * Resources object captured in the constructor.
 */
package com.evberen.yuppflix.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.yuppflix.R;

public class DetailsListRowPresenter extends ListRowPresenter {

    private Resources mResources;

    /**
     * The second argument to the ListRowPresenter constructor is useFocusDimmer, so passing false
     * means unselected rows are not dimmed.
     */
    public DetailsListRowPresenter(Context context, int focusZoomFactor) {
        super(focusZoomFactor, false);
        mResources = context.getResources();
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {

        // The header holder is null when the row has no header view, so the header margins are
        // skipped.
        RowHeaderPresenter.ViewHolder viewHolder = holder.getHeaderViewHolder();

        if (viewHolder != null) {
            // Apply relevant margins to the header view
            View view = viewHolder.view;
            // The cast requires the parent to supply MarginLayoutParams, and getInteger values are
            // applied as raw pixels, not scaled from dp.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.setMargins(mResources.getInteger(R.integer.details_list_row_margin_left), 0, 0,
                    mResources.getInteger(R.integer.details_list_row_header_margin_bottom));
        }

        // Inside a ListRowPresenter subclass, ViewHolder resolves to ListRowPresenter.ViewHolder,
        // so only list-row holders get the top margin.
        if (holder instanceof ViewHolder) {
            // Apply relevant margins to the details view
            View view = ((ViewHolder) holder).view;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.setMargins(mResources.getInteger(R.integer.details_list_row_margin_left),
                    mResources.getInteger(R.integer.details_list_row_margin_top), 0, 0);
        }

        super.onBindRowViewHolder(holder, item);
    }

}
