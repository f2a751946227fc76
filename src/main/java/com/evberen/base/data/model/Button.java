/*
 * Gson model of a button, read-only after Gson fills it: a type string and label text from JSON
 * fields of the same names.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Button {

    @SerializedName("buttonType")
    @Expose
    private String buttonType;
    @SerializedName("text")
    @Expose
    private String text;

    public String getButtonType() {
        return buttonType;
    }

    public String getText() {
        return text;
    }

}
