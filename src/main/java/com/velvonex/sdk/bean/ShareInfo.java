/*
 * A share template with setters for every field. Unset ints stay 0, which matches no listed share
 * or content type.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

/**
 * A share template from share/info: shareType 1 Facebook, 2 Twitter; contentType 1 image, 2 link.
 */
public class ShareInfo {

    private int shareType;
    private int contentType;
    private String title;
    private String description;
    /**
     * image and link are plain strings; nothing here checks their form.
     */
    private String image;
    private String link;

    public ShareInfo() {
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        // The ints are always written, even when 0, while null strings are left out.
        return new Gson().toJson(this);
    }
}
