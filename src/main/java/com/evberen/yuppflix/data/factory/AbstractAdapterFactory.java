/*
 * Package-private contract for picking a row adapter from a row type and either a Data or
 * SectionData payload.
 */
package com.evberen.yuppflix.data.factory;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.SectionData;
import com.evberen.base.data.model.Type;

abstract class AbstractAdapterFactory {
    abstract RowAdapter getRowAdapter(Type type, Data data);
    abstract RowAdapter getRowAdapterV2(Type type, SectionData data);
}
