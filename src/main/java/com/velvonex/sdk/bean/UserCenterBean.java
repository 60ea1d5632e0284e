/*
 * Serializable list model made of an id, an optional sub-activity id and a list of items, which
 * Gson maps from and to JSON.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * activity:下发的id
 * 列表显示的信息
 */
public class UserCenterBean implements Serializable {
    /**
     * Fixed value, so Java serialization does not derive one from the class structure.
     */
    private static final long serialVersionUID = -7784152763714836850L;
    private String id;

    private String subActivityId;

    /**
     * Gson reads and writes this list under the JSON key "item_list" instead of the field name.
     */
    @SerializedName(value = "item_list")
    private List<UserCenterItem> itemList;

    /**
     * Leaves subActivityId null; it can be filled later through its setter.
     */
    public UserCenterBean(String id, List<UserCenterItem> itemList) {
        this.id = id;
        this.itemList = itemList;
    }

    public UserCenterBean(String id, String subActivityId, List<UserCenterItem> itemList) {
        this.id = id;
        this.subActivityId = subActivityId;
        this.itemList = itemList;
    }

    public String getId() {
        return id;
    }

    public String getSubActivityId() {
        return subActivityId;
    }

    public void setSubActivityId(String subActivityId) {
        this.subActivityId = subActivityId;
    }

    public List<UserCenterItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<UserCenterItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call and returns the object's JSON form; with Gson's default
        // settings null fields are left out.
        return new Gson().toJson(this);
    }
}
