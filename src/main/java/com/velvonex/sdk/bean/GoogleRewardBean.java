/*
 * A reward entry parsed by Gson; callers only read it.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * content of game/activity/sdk/appointment/task/reward: the pre-registration reward to show and
 * the Play purchase token to consume. JSON keys: title, banner_url, token.
 */
public class GoogleRewardBean {

    private String title;

    /**
     * Maps the JSON key banner_url; toString writes the same key back.
     */
    @SerializedName("banner_url")
    private String bannerUrl;

    private String token;

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Null fields such as a missing token are left out of the output.
        return new Gson().toJson(this);
    }
}
