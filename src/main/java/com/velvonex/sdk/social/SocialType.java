/*
 * Pairs each social module with a short lowercase name and the fully qualified class name that is
 * loaded by reflection for it. Both fields are set once in the constructor and never change, so
 * each constant's values are fixed.
 */
package com.velvonex.sdk.social;

/**
 * Share/social modules. SocialManager loads each class name by reflection; a module whose class
 * is absent (Twitter, Kakao in this build) is simply left out.
 */
public enum SocialType {
    FACEBOOK("facebook", "com.velvonex.sdk.facebook.FacebookShare"),
    GOOGLE("google", "com.velvonex.sdk.google.GoogleSocial"),
    TWITTER("twitter", "com.velvonex.sdk.twitter.TwitterShare"),
    KAKAO("kakao", "com.velvonex.sdk.kakao.KaKaoShare");

    private String name;
    private String className;

    SocialType(String name, String className) {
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
