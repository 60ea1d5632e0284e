/*
 * Gathers the title, image URL, link URL and message of a Twitter share through chained setters
 * started from create(), and getWay returns TWITTER to route it to the Twitter module. Every field
 * starts null and is stored as given. Nothing here checks that any field is set.
 */
package com.velvonex.sdk.social;

import com.velvonex.sdk.iapi.social.IShareParams;

/**
 * Twitter share (handled by the optional Twitter module).
 */
public class TwitterShareParams implements IShareParams {

    private String title;
    private String imageUrl;
    /**
     * Link being shared, kept apart from imageUrl.
     */
    private String url;
    private String msg;

    public static TwitterShareParams create() {
        return new TwitterShareParams();
    }

    @Override
    public SocialType getWay() {
        return SocialType.TWITTER;
    }

    public String getTitle() {
        return title;
    }

    public TwitterShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public TwitterShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public TwitterShareParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public TwitterShareParams setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
