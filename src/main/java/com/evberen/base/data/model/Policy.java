/*
 * One titled policy with its ordered list of Term entries, as Gson reads them; terms is null, not
 * empty, when absent.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Policy {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("terms")
    @Expose
    private List<Term> terms;

    public String getTitle() {
        return title;
    }

    public List<Term> getTerms() {
        return terms;
    }

}
