/*
 * Gson target for a summary block: title and description are Feature objects rather than plain
 * text, backgroundImage is a string, and buttons is a list of Button. Absent keys leave null.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Summary {

    @SerializedName("title")
    @Expose
    private Feature title;
    @SerializedName("description")
    @Expose
    private Feature description;
    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;
    @SerializedName("buttons")
    @Expose
    private List<Button> buttons;

    public Feature getTitle() {
        return title;
    }

    public Feature getDescription() {
        return description;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<Button> getButtons() {
        return buttons;
    }

}
