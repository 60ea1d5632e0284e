/*
 * The field names match the JSON keys, so Gson maps them without annotations.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * One customer-service message. JSON keys: from_type (1 player, 2 support), text, create_time
 * (unix seconds), attachments.
 */
public class MsgBean {

    private int from_type;
    private String text;
    /**
     * In seconds, and only Gson fills it because there is no setter.
     */
    private long create_time;
    /**
     * Null when the JSON has no attachments key.
     */
    private List<upFileBean> attachments;

    public MsgBean() {
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<upFileBean> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
