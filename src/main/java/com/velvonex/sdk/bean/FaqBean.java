/*
 * An entry parsed by Gson. The JSON keys title and content fill faqTitle and faqContent.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One FAQ entry of suspendTab/faq. JSON keys: type (1 login, 2 game, 3 recharge, 4 other), title,
 * content ("##" marks a line break).
 */
public class FaqBean {

    /**
     * Stays 0 when the key is missing, which matches none of the listed types.
     */
    private int type;

    @SerializedName("title")
    private String faqTitle;

    @SerializedName("content")
    private String faqContent;

    public int getType() {
        return type;
    }

    public String getFaqTitle() {
        return faqTitle;
    }

    public String getFaqContent() {
        return faqContent;
    }

    @Override
    public String toString() {
        // Writes the JSON names title and content, not the field names.
        return new Gson().toJson(this);
    }
}
