/*
 * Gson data object for one TV show, with getters and setters to read its fields or build a Show by
 * hand. It is Serializable, and all its fields are primitives or Strings, so Java serialization of
 * a Show needs no other class.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * telecastDate is the year the show started.
 */
public class Show implements Serializable {

    /**
     * id is a primitive int, so a show without an id reads as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * language and langCode are independent keys; setting one never changes the other.
     */
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("langCode")
    @Expose
    private String langCode;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    @SerializedName("genre")
    @Expose
    private String genre;
    /**
     * hd and subtitles are ints read as given; an absent key leaves 0.
     */
    @SerializedName("hd")
    @Expose
    private int hd;
    @SerializedName("subtitles")
    @Expose
    private int subtitles;
    /**
     * telecastDate is a primitive int, so a missing value reads as 0; unlike Movie's releaseDate,
     * it is an int rather than a long.
     */
    @SerializedName("telecastDate")
    @Expose
    private int telecastDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGenre() {
        return genre;
    }

    public int getHd() {
        return hd;
    }

    public int getSubtitles() {
        return subtitles;
    }

    public int getTelecastDate() {
        return telecastDate;
    }

}
