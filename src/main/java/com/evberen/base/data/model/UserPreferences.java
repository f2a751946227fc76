/*
 * Gson target for the user's stored choices; lang and genres are each kept as a single raw string
 * and are not split into lists.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * lang is a comma list of language codes.
 */
public class UserPreferences {

    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("genres")
    @Expose
    private String genres;

    public String getLang() {
        return lang;
    }

    public String getGenres() {
        return genres;
    }

}
