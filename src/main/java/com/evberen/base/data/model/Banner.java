/*
 * Holds one banner entry read from JSON by Gson, which fills each field from the key named in its
 * @SerializedName. The nested TargetParams object carries the identifiers and URL found under
 * "targetParams". The class only stores values and has no logic, so any meaning of the type and
 * sub-type strings is decided by the code that reads them. Every field is an object type, so a key
 * missing from the JSON leaves its field null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {
    /**
     * Boxed Integer rather than int, so a missing "aspectHeight" reads as null instead of 0. Code
     * that builds a ratio from aspectWidth and aspectHeight must check both for null, because
     * unboxing null throws NullPointerException.
     */
    @SerializedName("aspectHeight")
    @Expose
    private Integer aspectHeight;
    @SerializedName("sourceType")
    @Expose
    private String sourceType;
    @SerializedName("targetSubType")
    @Expose
    private String targetSubType;
    @SerializedName("aspectWidth")
    @Expose
    private Integer aspectWidth;
    @SerializedName("sourceSubType")
    @Expose
    private String sourceSubType;
    @SerializedName("buttonText")
    @Expose
    private String buttonText;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Kept as an unparsed string. Nothing in this class reads or checks its contents.
     */
    @SerializedName("targetJson")
    @Expose
    private String targetJson;
    @SerializedName("subTitle")
    @Expose
    private String subTitle;
    /**
     * The web and mobile image URLs are stored independently, and neither getter falls back to the
     * other when its own value is null.
     */
    @SerializedName("imageUrlWeb")
    @Expose
    private String imageUrlWeb;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("imageUrlMobile")
    @Expose
    private String imageUrlMobile;
    @SerializedName("targetType")
    @Expose
    private String targetType;
    /**
     * Filled from the nested "targetParams" JSON object. It stays null when that key is absent, so
     * callers must check it before reading any of its fields.
     */
    @SerializedName("targetParams")
    @Expose
    private Banner.TargetParams targetParams;

    public Integer getAspectHeight() {
        return aspectHeight;
    }

    public void setAspectHeight(Integer aspectHeight) {
        this.aspectHeight = aspectHeight;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getTargetSubType() {
        return targetSubType;
    }

    public void setTargetSubType(String targetSubType) {
        this.targetSubType = targetSubType;
    }

    public Integer getAspectWidth() {
        return aspectWidth;
    }

    public void setAspectWidth(Integer aspectWidth) {
        this.aspectWidth = aspectWidth;
    }

    public String getSourceSubType() {
        return sourceSubType;
    }

    public void setSourceSubType(String sourceSubType) {
        this.sourceSubType = sourceSubType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Returns an Integer that is null when the JSON had no "id". Compare with equals, not ==,
     * because == on boxed values outside the small cached range compares references.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTargetJson() {
        return targetJson;
    }

    public void setTargetJson(String targetJson) {
        this.targetJson = targetJson;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrlWeb() {
        return imageUrlWeb;
    }

    public void setImageUrlWeb(String imageUrlWeb) {
        this.imageUrlWeb = imageUrlWeb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrlMobile() {
        return imageUrlMobile;
    }

    public void setImageUrlMobile(String imageUrlMobile) {
        this.imageUrlMobile = imageUrlMobile;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public Banner.TargetParams getTargetParams() {
        return targetParams;
    }

    public void setTargetParams(Banner.TargetParams targetParams) {
        this.targetParams = targetParams;
    }
    /**
     * Static, so it holds no reference to an enclosing Banner and Gson can build it on its own.
     * Every identifier here is a String, including id and episodeId, unlike Banner.id. Gson reads
     * a JSON number into a String field as its text, so an id of 42 arrives as "42".
     */
    public static class TargetParams {
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("tvShowCode")
        @Expose
        private String tvShowCode;
        @SerializedName("tvShowId")
        @Expose
        private String tvShowId;
        @SerializedName("episodeId")
        @Expose
        private String episodeId;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTvShowCode() {
            return tvShowCode;
        }

        public void setTvShowCode(String tvShowCode) {
            this.tvShowCode = tvShowCode;
        }

        public String getTvShowId() {
            return tvShowId;
        }

        public void setTvShowId(String tvShowId) {
            this.tvShowId = tvShowId;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public void setEpisodeId(String episodeId) {
            this.episodeId = episodeId;
        }
    }
}
