/*
 * Holds a consent value and the policy info that goes with it. consented is a primitive int, so an
 * absent key reads as 0 and cannot be told apart from an explicit 0.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserConsent {

    @SerializedName("consented")
    @Expose
    private int consented;
    @SerializedName("policiesInfo")
    @Expose
    private PoliciesInfo policiesInfo;

    public int getConsented() {
        return consented;
    }

    public void setConsented(int consented) {
        this.consented = consented;
    }

    public PoliciesInfo getPoliciesInfo() {
        return policiesInfo;
    }

    public void setPoliciesInfo(PoliciesInfo policiesInfo) {
        this.policiesInfo = policiesInfo;
    }

}
