package com.evberen.yuppflix.data.listener;

import android.support.v17.leanback.widget.Presenter;

public interface OnBrowseRowListener {
    void onItemSelected(Object item);
    void onItemClicked(Object item, Presenter.ViewHolder itemViewHolder);
}
