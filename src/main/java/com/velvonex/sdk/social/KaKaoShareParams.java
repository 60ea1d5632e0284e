/*
 * Holds the template id of a Kakao share behind a chained setter started from create(), and getWay
 * returns KAKAO so the Kakao module is chosen. The id is stored exactly as given, without any
 * check.
 */
package com.velvonex.sdk.social;

import com.velvonex.sdk.iapi.social.IShareParams;

/**
 * Kakao template share (handled by the optional Kakao module).
 */
public class KaKaoShareParams implements IShareParams {

    private String templateId;

    public static KaKaoShareParams create() {
        return new KaKaoShareParams();
    }

    @Override
    public SocialType getWay() {
        return SocialType.KAKAO;
    }

    public String getTemplateId() {
        return templateId;
    }

    public KaKaoShareParams setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }
}
