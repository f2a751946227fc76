/*
 * Groups three nested objects that Gson reads from the keys "packageContent", "packageProcess" and
 * "about". Each stays null when its key is absent. The getters appear in a different order from
 * the fields, which does not affect parsing, since Gson maps by name.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValueProposition {

    @SerializedName("packageContent")
    @Expose
    private PackageContent packageContent;
    @SerializedName("packageProcess")
    @Expose
    private PackageProcess packageProcess;
    @SerializedName("about")
    @Expose
    private About about;

    public About getAbout() {
        return about;
    }

    public void setAbout(About about) {
        this.about = about;
    }

    public PackageContent getPackageContent() {
        return packageContent;
    }

    public void setPackageContent(PackageContent packageContent) {
        this.packageContent = packageContent;
    }

    public PackageProcess getPackageProcess() {
        return packageProcess;
    }

    public void setPackageProcess(PackageProcess packageProcess) {
        this.packageProcess = packageProcess;
    }

}
