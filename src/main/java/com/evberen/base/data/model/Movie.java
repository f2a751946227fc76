/*
 * Gson data object for one movie: each field is filled from the JSON key named in its
 * SerializedName, and the getters and setters read the fields or let a Movie be built by hand.
 * Being Serializable, a Movie can be written with Java serialization, which also needs the
 * CastCrew it holds to be serializable whenever that field is non-null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * releaseDate is the release year; 0 means unknown.
 */
public class Movie implements Serializable {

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
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("langCode")
    @Expose
    private String langCode;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;
    @SerializedName("genre")
    @Expose
    private String genre;
    /**
     * duration, hd and subtitles are primitives, so each stays 0 when the JSON omits the key or
     * holds null, and a real 0 cannot be told apart from a missing value.
     */
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("hd")
    @Expose
    private int hd;
    @SerializedName("subtitles")
    @Expose
    private int subtitles;
    /**
     * A missing rating reads as 0.0f; Gson also accepts a quoted number such as "4.5", but a
     * non-numeric text makes the whole parse fail.
     */
    @SerializedName("rating")
    @Expose
    private float rating;
    /**
     * releaseDate is a long, while uploadDate is kept as the raw JSON string without parsing.
     */
    @SerializedName("releaseDate")
    @Expose
    private long releaseDate;
    @SerializedName("uploadDate")
    @Expose
    private String uploadDate;
    /**
     * castCrew is parsed as a nested object by the same Gson call and stays null when the key is
     * absent.
     */
    @SerializedName("castCrew")
    @Expose
    private CastCrew castCrew;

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

    public String getDescription() {
        return description;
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

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getGenre() {
        return genre;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHd() {
        return hd;
    }

    public int getSubtitles() {
        return subtitles;
    }

    public float getRating() {
        return rating;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public CastCrew getCastCrew() {
        return castCrew;
    }

}
