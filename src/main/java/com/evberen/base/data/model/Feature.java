/*
 * Gson model pairing a text with an image string. Both are null when absent and, with no setters,
 * stay as Gson filled them.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A text with an optional image. Also serves as the {text} title and description of About,
 * PackageContent, PackageProcess and Summary.
 */
public class Feature {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("text")
    @Expose
    private String text;

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

}
