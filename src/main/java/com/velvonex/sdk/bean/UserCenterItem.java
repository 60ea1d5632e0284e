/*
 * Data holder for one user-center menu entry, filled by Gson from server JSON and passed between
 * components through Serializable. The two snake-case keys reach their camel-case fields through
 * @SerializedName. icon and jumpLink have only getters, so they come from parsed JSON alone, while
 * iconResId is set locally.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user-center menu entry. JSON keys: id, type, title, item_identifier, icon (image URL),
 * jump_link. iconResId is a local drawable set for built-in items (type 1), null otherwise.
 */
public class UserCenterItem implements Serializable {

    /**
     * Fixed version id for Java serialisation; items serialised under a different value fail to
     * deserialise.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private int type;

    private String title;

    @SerializedName("item_identifier")
    private String itemIdentifier;

    private String icon;

    @SerializedName("jump_link")
    private String jumpLink;

    /**
     * Boxed so that null can mean no local drawable.
     */
    private Integer iconResId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public void setItemIdentifier(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }

    public String getIcon() {
        return icon;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
