/*
 * Same shape as PackageContent: a title Feature and a list of Features, each null when the JSON
 * omits its key.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageProcess {

    @SerializedName("title")
    @Expose
    private Feature title;
    @SerializedName("features")
    @Expose
    private List<Feature> features;

    public Feature getTitle() {
        return title;
    }

    public List<Feature> getFeatures() {
        return features;
    }

}
