/*
 * Gson model of credits: director and producer as single strings and the cast as a list of names,
 * Serializable with its parent.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CastCrew implements Serializable {

    @SerializedName("director")
    @Expose
    private String director;
    @SerializedName("producer")
    @Expose
    private String producer;
    /**
     * Null when the JSON omits cast, so check it before iterating.
     */
    @SerializedName("cast")
    @Expose
    private List<String> cast;

    public String getDirector() {
        return director;
    }

    public String getProducer() {
        return producer;
    }

    public List<String> getCast() {
        return cast;
    }

}
