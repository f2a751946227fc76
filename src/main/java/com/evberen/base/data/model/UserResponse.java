/*
 * Gson target for a user record, with a nested UserPreferences parsed by the same call. userId,
 * mobileStatus and cardStatus are primitives, so absent keys read as 0, while email, mobile and
 * preferences stay null; anyone reading getPreferences must allow for null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * mobileStatus 1 means the mobile number is verified.
 */
public class UserResponse {

    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("mobileStatus")
    @Expose
    private int mobileStatus;
    @SerializedName("cardStatus")
    @Expose
    private int cardStatus;
    @SerializedName("preferences")
    @Expose
    private UserPreferences preferences;

    public int getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public UserPreferences getPreferences() {
        return preferences;
    }

}
