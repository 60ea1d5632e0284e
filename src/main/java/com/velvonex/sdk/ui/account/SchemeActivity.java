/*
 * Entry point for an external link. When an account and a user are both present, it turns the
 * link's path, plus any "type" query parameter, into a destination for
 * UserCenterManager.gotoUserCenter. It then finishes without showing a layout.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.UserCenterManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;

/**
 * 外部scheme调起
 */
public class SchemeActivity extends BaseActivity {

  @Override public void initView() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      if(AccountManager.newInstance().getAccount() != null && AccountManager.newInstance().getUser() != null) {
        Intent intent = getIntent();
        if (null != intent && intent.getData() != null) {
          String dataString = intent.getDataString();
          Uri rawUri = intent.getData();
          String path = rawUri.getPath();
          // Strips every "/" and keeps the text after the first "=", so the path "/page=wallet"
          // becomes "wallet"; with "type" set to "pay", the destination becomes "wallet/pay".
          if (!TextUtils.isEmpty(path) && path.contains("/"))
            path = path.replace("/", "").split("=")[1];
          Log.d("dataString:" + dataString);
          String type = rawUri.getQueryParameter("type");
          if (!TextUtils.isEmpty(type)) {
            Log.d("type:" + type);
            path = path + "/" + type;
          }
          Log.d("path:" + path);
          UserCenterManager.get().gotoUserCenter(path);
        }
      }

    } catch (Exception e) {
      // Any exception, such as one from a path that holds no "=", is caught here, and the activity
      // still finishes below.
      e.printStackTrace();
    }
    finish();
  }

  @Override public void initListener() {

  }

  @Override public void initVariable() {

  }
}
