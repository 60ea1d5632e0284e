/*
 * Each login UI module is listed with a short name and a fully qualified class name. The order of
 * the constants is the lookup priority, so reordering them changes which UI wins.
 */
package com.velvonex.sdk.login;

/**
 * Login UI modules in priority order. LoginUiManager loads the class names by reflection and
 * keeps the first one that exists and implements ILoginUi; the Japan UI is an optional module,
 * BaseLoginUi is always present.
 */
public enum LoginUiType {
    /**
     * These strings must match the real class names exactly, because a renamed class whose string
     * is not updated will no longer be found.
     */
    JAPAN_LOGIN_UI("japan", "com.velvonex.sdk.login.JapanLoginUi"),
    BASE_LOGIN_UI("base", "com.velvonex.sdk.login.BaseLoginUi");

    private String name;
    private String className;

    LoginUiType(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
