/*
 * One code as parsed by Gson, read only by callers. Missing fields stay null, and expireTime stays
 * 0.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One redemption code owned by the user. JSON keys: name, expire_time (unix seconds), memo, code.
 */
public class ExchangeCode {

    private String name;

    /**
     * In seconds: multiply by 1000 before building a java.util.Date.
     */
    @SerializedName("expire_time")
    private long expireTime;

    private String memo;

    private String code;

    public String getName() {
        return name;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Writes expire_time as a number, leaves out null fields and includes expireTime even when
        // it is 0.
        return new Gson().toJson(this);
    }
}
