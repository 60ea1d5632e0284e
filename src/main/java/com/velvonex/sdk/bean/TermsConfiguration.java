/*
 * Mutable holder for three agreement links: service terms, user agreement and privacy policy. Each
 * field starts as an empty string, so a fresh instance returns "" rather than null until a setter
 * replaces it, while setters store whatever they receive, null included.
 */
package com.velvonex.sdk.bean;

/**
 * 条款配置
 */
public class TermsConfiguration {
    /**
     * 服务条款链接
     */
    private String serviceTermsLink = "";

    /**
     * 用户协议链接
     */
    private String userAgreementLink = "";

    /**
     * 隐私政策
     */
    private String privacyPolicyLink = "";

    public String getServiceTermsLink() {
        return serviceTermsLink;
    }

    public void setServiceTermsLink(String serviceTermsLink) {
        this.serviceTermsLink = serviceTermsLink;
    }

    public String getUserAgreementLink() {
        return userAgreementLink;
    }

    public void setUserAgreementLink(String userAgreementLink) {
        this.userAgreementLink = userAgreementLink;
    }

    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    public void setPrivacyPolicyLink(String privacyPolicyLink) {
        this.privacyPolicyLink = privacyPolicyLink;
    }

    @Override
    public String toString() {
        // Renders all three links with each value wrapped in single quotes, so an empty link shows
        // as '' and a null one as 'null'.
        return "TermsConfiguration{" +
                "serviceTermsLink='" + serviceTermsLink + '\'' +
                ", userAgreementLink='" + userAgreementLink + '\'' +
                ", privacyPolicyLink='" + privacyPolicyLink + '\'' +
                '}';
    }
}
