/*
 * Contract for building a leanback list row adapter, given a view-all flag.
 */
package com.evberen.yuppflix.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

public interface RowAdapter {
    ArrayObjectAdapter createListRowAdapter(boolean showViewAll);
}
