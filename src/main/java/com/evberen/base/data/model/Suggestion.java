/*
 * Gson target for a single suggestion, whose text is null when the key is missing.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Suggestion {

    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }

}
