/*
 * Describes one section read from JSON: a code, two image URLs, a title, a sort string, a type
 * string and a card background value. The string fields stay null when their keys are absent. The
 * class only stores these values; sort holds text, and no ordering is applied here.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("imageMobile")
    @Expose
    private String imageMobile;
    @SerializedName("imageWeb")
    @Expose
    private String imageWeb;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("sort")
    @Expose
    private String sort;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * A primitive int, so an absent "cardBackgroundImage" key leaves 0, and 0 cannot be told apart
     * from an explicit 0. A text value that is not a whole number makes Gson throw
     * JsonSyntaxException, which fails parsing of the enclosing object.
     */
    @SerializedName("cardBackgroundImage")
    @Expose
    private int cardBackgroundImage;

    public String getImageWeb() {
        return imageWeb;
    }

    public void setImageWeb(String imageWeb) {
        this.imageWeb = imageWeb;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageMobile() {
        return imageMobile;
    }

    public void setImageMobile(String imageMobile) {
        this.imageMobile = imageMobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCardBackgroundImage() {
        return cardBackgroundImage;
    }

    public void setCardBackgroundImage(int cardBackgroundImage) {
        this.cardBackgroundImage = cardBackgroundImage;
    }
}
