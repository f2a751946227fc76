/*
 * Carries one cast or crew entry: a name, a description and an image URL, which Gson fills from
 * the matching JSON keys. It implements Serializable, and its three fields are all Strings, so
 * Java serialization writes it without extra work.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CastCrewDetails implements Serializable {

    @SerializedName("castName")
    @Expose
    private String castName;
    @SerializedName("castDescription")
    @Expose
    private String castDescription;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    public String getCastName() {
        return castName;
    }

    public void setCastName(String castName) {
        this.castName = castName;
    }

    public String getCastDescription() {
        return castDescription;
    }

    public void setCastDescription(String castDescription) {
        this.castDescription = castDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
