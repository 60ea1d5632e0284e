/*
 * An entry parsed by Gson. The nested user_center_item object is built as a UserCenterItem.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of suspended/navigation/list: id, type (1 built-in, 2 web tab, 3/5 browser,
 * 4 browser with login) and the user-center item it shows (JSON key user_center_item).
 */
public class NavigationItem {

    private String id;

    /**
     * Stays 0 when the key is missing, which matches none of the listed types.
     */
    private int type;

    @SerializedName("user_center_item")
    private UserCenterItem userCenterItem;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public UserCenterItem getUserCenterItem() {
        return userCenterItem;
    }

    @Override
    public String toString() {
        // The nested item is written as a nested JSON object under user_center_item.
        return new Gson().toJson(this);
    }
}
