/*
 * Connects the SDK to Firebase Cloud Messaging. On first use, the lazily created singleton tags
 * Crashlytics reports with the SDK version and, on a pool thread, reports the installation id and
 * messaging token to the SDK server. Topic subscribe and unsubscribe calls only log their outcome.
 * setFcmNotification reads the extras of a notification's launch intent and opens an "in_app_url"
 * value in the browser, but only once an account and user are known.
 */
package com.velvonex.sdk.firebase;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ThreadPoolUtils;

import java.util.Iterator;
import java.util.Set;

public class VelvoNexFcm {

  private static VelvoNexFcm instance;
  /**
   * The instance is created lazily on the first call, so the constructor's Crashlytics key and
   * token report happen once per instance.
   */
  public static VelvoNexFcm getInstance() {
    if (instance == null) {
      instance = new VelvoNexFcm();
    }
    return instance;
  }

  private VelvoNexFcm() {
    FirebaseCrashlytics.getInstance().setCustomKey("sdkVersion", SdkInfo.get().getSdkVersion());
    // Token reporting is handed to the thread pool so that construction returns without waiting on
    // any Firebase task.
    ThreadPoolUtils.getInstance().execute(()->{sendFirebase();});
  }

  /**
   * 订阅主题信息
   * @param theme
   */
  public void subFcmTheme(String theme){
    FirebaseMessaging.getInstance().subscribeToTopic(theme)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (!task.isSuccessful()){
              Log.d ("subFcmTheme fail");
            }else {
              Log.d ("subFcmTheme success");
            }
          }
        });
  }

  /**
   * 取消订阅主题信息
   * @param theme
   */
  public void unSubFcmTheme(String theme){
    FirebaseMessaging.getInstance().unsubscribeFromTopic(theme)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            if (!task.isSuccessful()){
              Log.d ("unSubFcmTheme fail");
            }else {
              Log.d ("unSubFcmTheme success");
            }
          }
        });
  }

  /**
   * Chains two Firebase tasks: first the installation id, then the messaging token. Only when both
   * succeed are they sent together through VelvonexHttpHelper; if either task fails, nothing is
   * sent.
   */
  public void sendFirebase(){
      FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
      @Override
      public void onSuccess(String id) {

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
          @Override
          public void onSuccess(String token) {
            Log.d("FirebaseInstanceToken is " + token + ", FirebaseInstanceId is " +id);
            VelvonexHttpHelper.getInstance().sendFirebaseInfo(token, id, new ApiCallBack<String>() {
              @Override public void onFinished(int responseCode, String data) {

              }
            });
          }
        });
      }
    });
  }

  /**
   * 获取到推送的消息
   * @param intent
   */
  public void setFcmNotification(Intent  intent) {
    try {
      // A null intent, missing extras, or no logged-in account or user each end the method without
      // opening anything.
      if(intent == null || intent.getExtras() == null || AccountManager.newInstance().getAccount() == null ||
          AccountManager.newInstance().getUser() == null){
        return;
      }
      Set<String> keys = intent.getExtras().keySet();
      for(Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
        String key = iterator.next();
        // Only the "in_app_url" extra is acted on and every other key is skipped; an empty value
        // is logged but not opened.
        if (!TextUtils.isEmpty(key)&&key.equals("in_app_url")){
          // The cast throws if the extra is not a String, and the catch below absorbs that along
          // with any other error.
          String value = (String)(intent.getExtras().get(key));
          if (!TextUtils.isEmpty(value)){
            ApkInfo.gotoBrowser(value);
          }
          Log.d("setFcmNotification--key:" + key + "--value:" + value);
        }
      }
    }catch (Exception e) {
      e.printStackTrace();
    }

  }
}
