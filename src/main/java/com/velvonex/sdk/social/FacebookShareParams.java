/*
 * Collects the inputs of one Facebook share through chained setters started from create(), and
 * getWay reports FACEBOOK so the share code picks the Facebook module. The object only stores
 * values. No setter checks or clears the other fields, so setting several keeps all of them, and
 * the precedence order in the class comment decides which one is shared.
 */
package com.velvonex.sdk.social;

import com.velvonex.sdk.iapi.social.IShareParams;

/**
 * Facebook share. FacebookShare uses the first field set, in this order: photo bytes, link URL
 * (with optional title), page id, then a game-request message.
 */
public class FacebookShareParams implements IShareParams {

    /**
     * Raw image bytes. When set, this field wins over every other field.
     */
    private byte[] bitmapByte;
    private String contentUrl;
    private String title;
    private String pageId;
    private String message;

    public static FacebookShareParams create() {
        return new FacebookShareParams();
    }

    @Override
    public SocialType getWay() {
        return SocialType.FACEBOOK;
    }

    public byte[] getBitmapByte() {
        return bitmapByte;
    }

    public FacebookShareParams setBitmapByte(byte[] bitmapByte) {
        this.bitmapByte = bitmapByte;
        return this;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public FacebookShareParams setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public FacebookShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public FacebookShareParams setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public FacebookShareParams setMessage(String message) {
        this.message = message;
        return this;
    }
}
