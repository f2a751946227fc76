/*
 * Gson model of an FAQ section: a title and its list of Content question-and-answer pairs, null
 * when absent.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQ {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private List<Content> content;

    public String getTitle() {
        return title;
    }

    public List<Content> getContent() {
        return content;
    }

}
