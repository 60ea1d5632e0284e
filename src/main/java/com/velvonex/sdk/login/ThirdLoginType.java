/*
 * Lists each supported third-party login with a numeric id, a display name and the fully qualified
 * class that ThirdLoginManager tries to load for it. The display name can differ from name(): for
 * HUAWEI, getName returns "Huawei".
 */
package com.velvonex.sdk.login;

public enum ThirdLoginType {
    FACEBOOK(2, "facebook", "com.velvonex.sdk.facebook.FacebookLogin"),
    GOOGLE(3, "google", "com.velvonex.sdk.google.GoogleLogin"),
    NAVER(4, "naver", "com.velvonex.sdk.naver.NaverLogin"),
    TWITTER(5, "twitter", "com.velvonex.sdk.twitter.TwitterLogin"),
    HUAWEI(6, "Huawei", "com.velvonex.sdk.huawei.HuaweiLogin"),
    KAKAO(7, "kakao", "com.velvonex.sdk.kakao.KaKaoLogin");

    private int id;
    private String name;
    private String className;

    ThirdLoginType(int id, String name, String className) {
        this.id = id;
        this.name = name;
        this.className = className;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
