/*
 * Callbacks for a row item gaining focus and for an item click.
 */
package com.evberen.yuppflix.data.listener;

import androidx.leanback.widget.Presenter;

public interface OnBrowseRowListener {
    void onItemSelected(Object item);
    void onItemClicked(Object item, Presenter.ViewHolder itemViewHolder);
}
