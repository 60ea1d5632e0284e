/*
 * A mutable bag of settings for a permission request, written through setters and read through
 * getters. Nothing is validated or defaulted, so any field may still be null when the permission
 * flow reads it.
 */
package com.velvonex.sdk.permissions;

import android.app.Activity;

import java.util.List;

/**
 * A permission request built by the game: the activity to ask from, the permissions, and the
 * texts of the explain, denied and go-to-settings dialogs.
 */
public class PermissionParams {

    /**
     * A strong reference to the activity that the request is made from.
     */
    private Activity activity;
    private List<String> permissions;
    private String requestPermissionTip;
    private String deniedPermissionTip;
    private String settingPermissionTip;

    /**
     * Every field starts null until its setter runs, including the permission list.
     */
    public PermissionParams() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * The list is stored as the same object the caller passed, so later changes by the caller show
     * through the getter.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * The getters return exactly what was set. A text left unset comes back as null, so readers
     * need their own fallback.
     */
    public String getRequestPermissionTip() {
        return requestPermissionTip;
    }

    public void setRequestPermissionTip(String requestPermissionTip) {
        this.requestPermissionTip = requestPermissionTip;
    }

    public String getDeniedPermissionTip() {
        return deniedPermissionTip;
    }

    public void setDeniedPermissionTip(String deniedPermissionTip) {
        this.deniedPermissionTip = deniedPermissionTip;
    }

    public String getSettingPermissionTip() {
        return settingPermissionTip;
    }

    public void setSettingPermissionTip(String settingPermissionTip) {
        this.settingPermissionTip = settingPermissionTip;
    }
}
