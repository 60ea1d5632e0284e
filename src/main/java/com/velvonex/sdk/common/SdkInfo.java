/*
 * Process-wide SDK settings held in a lazily created singleton. The channel and the hide-switch
 * and auto-repay flags come from the app manifest's meta-data, and the SDK brand is persisted in
 * velvonex_file. The remaining values are in-memory flags and configuration objects that other
 * code sets and reads, so they start from their defaults in each new process.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.AccountDeleteInfo;
import com.velvonex.sdk.bean.TermsConfiguration;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

public class SdkInfo {
    private static SdkInfo instance;
    private String afChannel;
    private static final String SDK_VERSION = "6.0.8";
    private static final String AF_CHANNEL = "CHANNEL";
    private boolean isOpenCustomer;
    private AccountDeleteInfo accountDeleteInfo;
    private TermsConfiguration termsConfiguration;
    private boolean switchAccount;

    /**
     * Defaults to true until setShowFloatView changes it.
     */
    private boolean isShowFloatView = true;

    private SdkInfo() {
    }

    public static SdkInfo get() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    public String getAFChannel() {
        // Read from the CHANNEL meta-data and kept once non-empty; an empty result is read again
        // on every call.
        if (TextUtils.isEmpty(afChannel)) {
            afChannel = ApkInfo.getStringMetaData(AF_CHANNEL);
        }
        return afChannel;
    }

    public boolean isHideSwitch() {
        try {
            Context context =AndroidManager.getIns().getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            // String.valueOf lets both a boolean and a string meta-data value work; anything but
            // "true", ignoring case, counts as false, and a missing key or a failed lookup also
            // gives false.
            if (null != bundle && bundle.containsKey("velvonex_hide_switch")) {
                return Boolean.parseBoolean(String.valueOf(bundle.get("velvonex_hide_switch")));
            }
        } catch (Exception e) {
            Log.e("isHideSwitch error:" + e);
        }
        return false;
    }
    public boolean isAutoRepay() {
        try {
            Context context =AndroidManager.getIns().getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // Same parsing as isHideSwitch, but a missing key or failed lookup gives true, while a
            // present value other than "true" gives false.
            if (null != bundle && bundle.containsKey("velvonex_auto_repay")) {
                return Boolean.parseBoolean(String.valueOf(bundle.get("velvonex_auto_repay")));
            }
        } catch (Exception e) {
            Log.e("isAutoRepay error:" + e);
        }
        return true;
    }

    public void setSdkBrand(int sdkBrand) {
        SPUtil.saveToSharedPreferences( "sdk_brand", sdkBrand, "velvonex_file");
    }


    public boolean isDreamStar() {
        // Compares the brand saved by setSdkBrand, which persists across restarts, unlike the
        // in-memory flags.
        return SPUtil.getIntFromSharedPreferences( "sdk_brand", "velvonex_file") == Constants.SdkBrand.DREAM_STAR;
    }

    public boolean isShowFloatView() {
        return isShowFloatView;
    }

    public void setShowFloatView(boolean showFloatView) {
        isShowFloatView = showFloatView;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public TermsConfiguration getTermsConfiguration() {
        // Created on demand, so this never returns null, even after setTermsConfiguration(null); a
        // new instance holds empty links.
        if (null == termsConfiguration) {
            termsConfiguration = new TermsConfiguration();
        }
        return termsConfiguration;
    }

    public void setTermsConfiguration(TermsConfiguration termsConfiguration) {
        this.termsConfiguration = termsConfiguration;
    }

    public AccountDeleteInfo getAccountDeleteInfo() {
        // Null until setAccountDeleteInfo has been called.
        return accountDeleteInfo;
    }

    public void setAccountDeleteInfo(AccountDeleteInfo accountDeleteInfo) {
        this.accountDeleteInfo = accountDeleteInfo;
    }

    public boolean isOpenCustomer() {
        return isOpenCustomer;
    }

    public void setOpenCustomer(boolean openCustomer) {
        isOpenCustomer = openCustomer;
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }
}
