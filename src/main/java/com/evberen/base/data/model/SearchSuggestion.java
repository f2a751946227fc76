/*
 * Gson target for suggestion results; count is a boxed Integer, so it is null rather than 0 when
 * the key is missing.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchSuggestion {

    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("suggestions")
    @Expose
    private List<Suggestion> suggestions;

    public Integer getCount() {
        return count;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

}
