/*
 * Plain holder for one row of the event table, with a Gson-based toString. It holds no database
 * logic of its own; all reading and writing happen outside the class through its setters and
 * getters.
 */
package com.velvonex.sdk.database.manage;

import com.google.gson.Gson;

/**
 * One row of table "event" (see {@link DBHelper}, {@link EventDao}).
 */
public class EventBean {
    /**
     * A primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private String uid;
    private String userName;
    private String name;
    /**
     * 1 once the event was sent.
     */
    private int isSend;
    private int type;
    /**
     * Creation time, as stored by EventDao.
     */
    private long createTime;

    public EventBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw int, which starts at 0 in a new bean until setIsSend is called.
     */
    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Gson writes every field by its Java name, primitives included, so a fresh bean gives id
        // 0, isSend 0 and createTime 0.
        return new Gson().toJson(this);
    }
}
