/*
 * Wraps the policies array; Gson leaves the list null, not empty, when the key is missing.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyPolicy {

    @SerializedName("policies")
    @Expose
    private List<Policy> policies;

    public List<Policy> getPolicies() {
        return policies;
    }

}
