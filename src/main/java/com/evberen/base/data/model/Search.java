/*
 * Gson target for a search reply: a count plus a list of Result objects, each pairing Params, the
 * identifiers of the found entity, with Display, its text and image fields. The nested classes are
 * static, so Gson can create them without an enclosing Search instance.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search results; the UI walks them up to count. Params.entityType is "movie" or "tvshow".
 */
public class Search {

    /**
     * count is read straight from the JSON and never checked against results, so it need not equal
     * results.size(); results is null when the key is absent.
     */
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("results")
    @Expose
    private List<Search.Result> results;

    public int getCount() {
        return count;
    }

    public List<Search.Result> getResults() {
        return results;
    }

    public static class Result {

        @SerializedName("params")
        @Expose
        private Search.Params params;
        @SerializedName("display")
        @Expose
        private Search.Display display;

        public Search.Params getParams() {
            return params;
        }

        public Search.Display getDisplay() {
            return display;
        }
    }

    public static class Params {

        @SerializedName("entityType")
        @Expose
        private String entityType;
        /**
         * id stays 0 and code stays null when the JSON omits them.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("code")
        @Expose
        private String code;

        public String getEntityType() {
            return entityType;
        }

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }
    }

    public static class Display {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * lang and langCode are separate keys read as given; neither is derived from the other.
         */
        @SerializedName("lang")
        @Expose
        private String lang;
        @SerializedName("langCode")
        @Expose
        private String langCode;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLang() {
            return lang;
        }

        public String getLangCode() {
            return langCode;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

}
