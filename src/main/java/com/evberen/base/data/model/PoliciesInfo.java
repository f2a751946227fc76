/*
 * Holds the policy texts and a list of policy URLs, which Gson reads from the JSON keys of the
 * same names. privacyAndCookieMessage is stored as its own value, not built from privacyMessage
 * and cookieMessage. Any of the four fields can be null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PoliciesInfo {

    @SerializedName("privacyMessage")
    @Expose
    private String privacyMessage;
    @SerializedName("cookieMessage")
    @Expose
    private String cookieMessage;
    @SerializedName("privacyAndCookieMessage")
    @Expose
    private String privacyAndCookieMessage;
    /**
     * Starts as null, not as an empty list. When the JSON has no "policyURLs" key it stays null,
     * so callers must check for null before iterating.
     */
    @SerializedName("policyURLs")
    @Expose
    private List<PolicyURL> policyURLs = null;

    public String getPrivacyMessage() {
        return privacyMessage;
    }

    public void setPrivacyMessage(String privacyMessage) {
        this.privacyMessage = privacyMessage;
    }

    public String getCookieMessage() {
        return cookieMessage;
    }

    public void setCookieMessage(String cookieMessage) {
        this.cookieMessage = cookieMessage;
    }

    public String getPrivacyAndCookieMessage() {
        return privacyAndCookieMessage;
    }

    public void setPrivacyAndCookieMessage(String privacyAndCookieMessage) {
        this.privacyAndCookieMessage = privacyAndCookieMessage;
    }

    public List<PolicyURL> getPolicyURLs() {
        return policyURLs;
    }

    public void setPolicyURLs(List<PolicyURL> policyURLs) {
        this.policyURLs = policyURLs;
    }
}
