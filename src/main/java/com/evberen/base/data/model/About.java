/*
 * Gson model of an About section: a title and a description, each a Feature with text and an
 * optional image.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class About {

    @SerializedName("title")
    @Expose
    private Feature title;
    @SerializedName("description")
    @Expose
    private Feature description;

    public Feature getTitle() {
        return title;
    }

    public Feature getDescription() {
        return description;
    }

}
