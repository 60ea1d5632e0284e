/*
 * Plain holder of the logged-in user's uid, name, sessionId and vip flag, filled through setters
 * and read through getters, with a Gson-based toString for logging or passing on as text.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

/**
 * The logged-in game user: uid and sessionId become user_id and access_token of every request.
 */
public class User {

    private String uid;
    private String name;
    private String sessionId;
    private boolean vip;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Gson writes the four fields under their Java names (uid, name, sessionId, vip), and by
        // its defaults leaves a null String field out of the output.
        return new Gson().toJson(this);
    }
}
