/*
 * A mutable holder whose values are all text, including the level. Fields not set stay null.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The game role reported through uploadRoleInfo.
 */
public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Kept separately from roleId.
     */
    private String roleAccountId;

    public RoleInfo() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleAccountId() {
        return roleAccountId;
    }

    public void setRoleAccountId(String roleAccountId) {
        this.roleAccountId = roleAccountId;
    }

    @Override
    public String toString() {
        // Gson leaves out fields that were never set, so a partly filled role prints only what it
        // has.
        return new Gson().toJson(this);
    }
}
