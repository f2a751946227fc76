/*
 * Pairs a Type with an item to play. It is built in code through the constructor, not read from
 * JSON, since it has no Gson annotations. stream and navigationFrom stay null until their setters
 * are called.
 */
package com.evberen.base.data.model;

import java.io.Serializable;

public class PlayItem implements Serializable {
    private Type itemType;
    /**
     * Typed as Object, so callers must cast it according to itemType. Java serialization succeeds
     * only if the object held here is serializable at runtime, which the compiler cannot check.
     */
    private Object playItem;
    private Stream stream;
    private String navigationFrom;

    public PlayItem(Type itemType, Object playItem) {
        this.itemType = itemType;
        this.playItem = playItem;
    }

    public Type getItemType() {
        return itemType;
    }

    public void setItemType(Type itemType) {
        this.itemType = itemType;
    }

    public Object getPlayItem() {
        return playItem;
    }

    public void setPlayItem(Object playItem) {
        this.playItem = playItem;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }
    public String getNavigationFrom() {
        return navigationFrom;
    }

    public void setNavigationFrom(String navigationFrom) {
        this.navigationFrom = navigationFrom;
    }

}
