/*
 * Static helpers that read the host app's package data through the context held by AndroidManager,
 * and that start activities for stores, browsers, web pages and a customer screen. Package queries
 * catch every exception and fall back to a default value (1, "0.0.0", "" or "error") instead of
 * throwing. Navigation methods add FLAG_ACTIVITY_NEW_TASK because they start activities from that
 * shared context, which need not be an Activity, and they swallow failures. jumpToLink dispatches
 * by jump type to the in-app web screen, to gotoBrowser or to gotoBrowserAndLogin.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.ui.account.H5Activity;
import com.velvonex.sdk.ui.msgtips.WebMsgTipActivity;

import java.security.MessageDigest;

public class ApkInfo {

    public static String getApkPackageName() {
        Context context = AndroidManager.getIns().getContext();
        return context.getApplicationContext().getPackageName();
    }

    public static synchronized int getVersionCode() {
        try {
            Context context = AndroidManager.getIns().getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }
        // This line is reached only after an exception, so callers get 1 whenever the package
        // lookup fails.
        return 1;
    }

    /**
     * 获取游戏版本名
     */
    public static synchronized String getVersionName() {
        try {
            Context context = AndroidManager.getIns().getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(AndroidManager.getIns().getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }
        // The fallback "0.0.0" applies only when the lookup throws. A manifest without a version
        // name gives a null versionName, which is returned as is.
        return "0.0.0";
    }

    public static String getApkName() {
        try {
            Context context = AndroidManager.getIns().getContext();
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // Any failure while reading the label, including a missing package, yields an empty
            // string.
            return (String) packageManager.getApplicationLabel(info);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean launchAppDetail(String appId) {
        try {
            Context context = AndroidManager.getIns().getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            // The configured channel picks both the store URI and the store app package. Channels
            // other than the four listed leave both unset, so the intent carries only ACTION_VIEW
            // and the flag.
            String mChannel = CoreConfig.getInstance().getVelvonexChannel();
            if ("samsung".equals(mChannel)) {
                uri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + appId);
                intent.setPackage("com.sec.android.app.samsungapps");
            } else if ("onestore".equals(mChannel)) {
                uri = Uri.parse("onestore://common/product/" + appId);
                intent.setPackage("com.skt.skaf.A000Z00040");
            } else if ("huawei".equals(mChannel)) {
                uri = Uri.parse("market://details?id=" + appId);
                intent.setPackage("com.huawei.appmarket");
            } else if ("google".equals(mChannel)) {
                uri = Uri.parse("market://details?id=" + appId);
                intent.setPackage("com.android.vending");
            }
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns true once startActivity returns. An exception such as
            // ActivityNotFoundException, for example when the store app isn't installed, is caught
            // and gives false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("launchAppDetail:" + e.getMessage());
            return false;
        }
    }

    public static boolean checkApkExist(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            Context context = AndroidManager.getIns().getContext();
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void gotoBrowser(final String url) {
        try {
            Log.d("gotoBrowser:" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity checks that some app can handle the URI. If none can, nothing opens
            // and no error is reported.
            if (intent.resolveActivity(AndroidManager.getIns().getContext().getPackageManager()) != null) {
                AndroidManager.getIns().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoBrowserAndLogin(final String url) {
        try {
            // The built URL has the form <url>?userid=<uid>&user_name=<encoded
            // name>&lang=<language part>&jh_app_id=<app id>&info=<encoded session info>.
            StringBuffer sb = new StringBuffer();
            sb.append(url);
            sb.append("?userid=");
            sb.append(AccountManager.newInstance().getUser().getUid());
            sb.append("&user_name=");
            sb.append(Uri.encode(AccountManager.newInstance().getUser().getName()));//自动登录，传递昵称
            sb.append("&lang=");
            // Takes the part after the first hyphen of the language tag, so "en-US" split on "-"
            // gives "US". A tag without a hyphen throws ArrayIndexOutOfBoundsException, which the
            // catch below absorbs, so no page opens.
            sb.append(StringUtil.getLocalLanguage().split("-")[1]);
            sb.append("&jh_app_id=");
            sb.append(CoreConfig.getInstance().getAppId());
            // The session id and the current unix time are joined with an underscore. The result
            // is Base64 encoded URL-safe and without line breaks, so no '+', '/' or newline
            // appears in the query string.
            String info = AccountManager.newInstance().getUser().getSessionId() + "_" + TimeUtil.unixTime();
            sb.append("&info=");
            sb.append(Base64.encodeToString(info.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            // Only the base url is logged, not the built one with the session info.
            Log.d("gotoBrowserAndLogin:" + url);
            Uri uri = Uri.parse(sb.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(AndroidManager.getIns().getContext().getPackageManager()) != null) {
                AndroidManager.getIns().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCustomer(boolean openEdit) {
        try {
            Intent intent = new Intent();
            // The role info and the edit flag travel together in a nested bundle under the
            // "custom" extra.
            RoleInfo roleInfo = AccountManager.newInstance().getRoleInfo();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("role_info", roleInfo);
            mBundle.putBoolean("customer_open_edit", openEdit);
            intent.putExtra("custom", mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The customer activity is looked up by name at runtime. If that class isn't in the
            // app, Class.forName throws and the catch makes this call do nothing.
            intent.setClass(AndroidManager.getIns().getContext(), Class.forName("com.velvonex.customer.activity.CustomerActivity"));
            AndroidManager.getIns().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMetaData(String key) {
        String value = "";
        try {
            Context context = AndroidManager.getIns().getContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // Returns "" when there is no metadata bundle or the lookup fails. getString
                // returns null for a missing key or a non-string value, so callers can also
                // receive null.
                value = metaData.getString(key);
            }

        } catch (Exception e) {
            Log.e("getMetaData error :" + e);
        }
        return value;
    }

    public static String getStringMetaData(String key) {
        try {
            Context context = AndroidManager.getIns().getContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                String value = metaData.getString(key);
                // A missing or empty value defaults to "google".
                if (TextUtils.isEmpty(value)) {
                    value = "google";
                }
                // 游戏 AF， 与 初始化的 对比
                if (!value.equals(CoreConfig.getInstance().getVelvonexChannel())) {
                    ToastUtil.showShortToast("错误,AF渠道不对,请检查");
                    Log.e("getStringMetaData ,AF渠道不对,请检查");
                }
                Log.d("getStringMetaData--" + key + "--" + value);
                return value;
            } else {
                Log.w("sdkinfo metaData is null");
                // "error" marks both a missing metadata bundle and a failed lookup.
                return "error";
            }

        } catch (Exception e) {
            Log.e("getStringMetaData error:" + e);
        }
        return "error";
    }

    public static void getKeyHash() {
        try {
            PackageInfo info = AndroidManager.getIns().getContext().getPackageManager().getPackageInfo(
                    AndroidManager.getIns().getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA (SHA-1) and logged in Base64.
            // Base64.DEFAULT appends a line break. Exceptions are ignored, so a failure just logs
            // nothing.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashkey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", hashkey);
            }
        } catch (Exception e) {
        }
    }

    public static void goToWebView(String title, String jumpLink) {
        try {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("jump_link", jumpLink);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens H5Activity with the title and link as extras, and any failure is swallowed.
            intent.setClass(AndroidManager.getIns().getContext(), H5Activity.class);
            AndroidManager.getIns().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击跳转
     *
     * @param title    标题
     * @param jumpLink 跳转链接
     * @param jumpType 跳转类型     1、应用内Web页面跳转
     *                 2、3、5、打开外部浏览器
     *                 4、带登录参数打开外部浏览器
     */
    public static void jumpToLink(String title, String jumpLink, int jumpType) {
        Log.d("jumpToLink");
        try {
            // Jump types other than 1 to 5 match no case and do nothing.
            switch (jumpType) {
                case 1:
                    // Type 1 opens WebMsgTipActivity, not the H5Activity used by goToWebView, but
                    // passes the same extra keys.
                    Intent intent = new Intent(AndroidManager.getIns().getContext(), WebMsgTipActivity.class);
                    intent.putExtra("jump_link", jumpLink);
                    intent.putExtra("title", title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AndroidManager.getIns().getContext().startActivity(intent);
                    break;
                case 2:
                case 3:
                case 5:
                    gotoBrowser(jumpLink);
                    break;
                case 4:
                    gotoBrowserAndLogin(jumpLink);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
