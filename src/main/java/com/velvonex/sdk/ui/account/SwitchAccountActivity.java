/*
 * Runs the account-switch screen, which offers Facebook, Google and account login. A third-party
 * button starts ThirdLoginManager with a shared callback. That callback receives the platform
 * result (16 for Facebook, 18 for Google) and sends a second login request to the server through
 * the same callback. Status 0 then returns the user data to the caller as the activity result and
 * finishes the screen. Platform activity results are forwarded to ThirdLoginManager so its login
 * flows can complete.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.login.ThirdLoginType;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

  private Button mFacebookLogin;
  private Button mGoogleLogin;
  private Button mAccountLogin;
  /**
   * One instance, made in onCreate, serves every platform login and server login so that all
   * results come back through a single status switch.
   */
  private MyApiCallBack mApiCallBack;
  private boolean mFromAutoDialog;
  private ImageView mLogoImg;
  /**
   * Holds the activity only weakly, so a login reply that arrives after the screen is gone finds a
   * null referent and shows the unknown-error toast.
   */
  private static class MyApiCallBack implements ApiCallBack<LoginResult> {
    WeakReference<SwitchAccountActivity> weakReference;

    public MyApiCallBack(SwitchAccountActivity context) {
      weakReference = new WeakReference<>(context);
    }

    @Override
    public void onFinished(int statusCode, LoginResult loginResult) {
      final SwitchAccountActivity context = weakReference.get();
      if (loginResult == null || context == null) {
        ToastUtil.showShortToast(R.string.jh_unknown_error);
        return;
      }
      Log.d(
          "SwitchAccountActivity mApiCallBack,"
              + " statusCode = "
              + statusCode
              + ", loginResult = "
              + loginResult.toString());
      // Status 0 finishes with a result, and 1, 2, 4, 17 and 19 hide the progress dialog and show
      // the server message. 16 and 18 chain into a server login. Any other code is ignored and
      // leaves the dialog as it is.
      switch (statusCode) {
        case 0:
          context.hideMyDialog();
          context.handlerResult(statusCode, loginResult);
          break;
        case 1:
        case 2:
        case 4:
        case 17:
        case 19:
          context.hideMyDialog();
          ToastUtil.showShortToast(loginResult.getMessage());
          break;
        case 16:
          // facebook 获取到token之后，需要通过其再次登录
          context.otherPlatformLogin(loginResult, 2);
          break;

        case 18:
          // google 获取到账号信息之后，需要通过其再次登录
          context.otherPlatformLogin(loginResult, 3);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Builds the server login request from the platform account. A loginTypeNo of 2 gives user type
   * 2, login type 5 and the temp token as the access token. A loginTypeNo of 3 gives user type 3
   * and login type 6. The nickname, user name and open id are copied for both types, and the reply
   * returns to the same callback.
   */
  private void otherPlatformLogin(LoginResult loginResult, int loginTypeNo) {
    Model loginParams = new Model();
    if (loginTypeNo == 2) {
      Log.d("facebook login request");
      loginParams.getUser().setUser_type(2);
      loginParams.getUser().setUser_from("facebook");
      loginParams.getFacebook().setAccess_token(loginResult.getAccount().getTempToken());
      loginParams.getUser().setLoginType(5);
      ObserverManager.getInstance()
          .notifyObservers(AfActionUtils.getInstance().onLoginRequest(5));
    } else if (loginTypeNo == 3) {
      Log.d("google login request");
      loginParams.getUser().setUser_type(3);
      loginParams.getUser().setUser_from("google");
      loginParams.getUser().setLoginType(6);
      ObserverManager.getInstance()
          .notifyObservers(AfActionUtils.getInstance().onLoginRequest(6));
    }
    loginParams.getUser().setNick_name(loginResult.getAccount().getNickName());
    loginParams.getUser().setUser_name(loginResult.getAccount().getUserName());
    loginParams.getUser().setOpenid(loginResult.getAccount().getOpenId());
    showMyDialog(R.string.jh_login_process);
    VelvonexHttpHelper.getInstance().login(loginParams, mApiCallBack);
  }

  @Override
  public <T> void handlerResult(int statusCode, T data) {
    // Reached only for status 0. The caller receives the LoginResult, the status, a request to
    // show the auto-login dialog, and LoginFrom(3) as its origin.
    LoginResult loginResult = (LoginResult) data;
    Intent intent = new Intent();
    intent.putExtra("user_info", loginResult);
    intent.putExtra("status_code", statusCode);
    intent.putExtra("show_auto_login_dialog", true);
    intent.putExtra("login_from", new LoginFrom(3));
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jh_switch_account);
    // Created before initIntent, because the account screen may already be launched from there.
    mApiCallBack = new MyApiCallBack(this);
    initIntent();
    initVariable();
    initListener();
    initView();
    ObserverManager.getInstance()
        .notifyObservers(AfActionUtils.getInstance().showLoginIndexUI());
  }

  private void initIntent() {
    try {
      // If the launch has no action_params bundle, the exception is swallowed. The screen then
      // stays open and mFromAutoDialog stays false.
      Bundle bundle = getIntent().getBundleExtra("action_params");
      // The key "8" set to true jumps straight to the account login and register screen.
      boolean isLogin = bundle.getBoolean("8", false);
      if (isLogin) {
        gotoLoginAndRegisterUI();
      }
      if (getIntent().getBundleExtra("action_params").getBoolean("from_auto_login", false)) {
        mFromAutoDialog = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void initVariable() {
    // Must run before initListener, which sets click listeners on these buttons.
    mFacebookLogin = findViewById(R.id.jh_facebook_btn);
    mGoogleLogin = findViewById(R.id.jh_google_btn);
    mAccountLogin = findViewById(R.id.jh_account_btn);
    mLogoImg = findViewById(R.id.jh_trigirls_logo_img);
  }

  @Override
  public void initListener() {
    mFacebookLogin.setOnClickListener(this);
    mGoogleLogin.setOnClickListener(this);
    mAccountLogin.setOnClickListener(this);
  }

  @Override
  public void initView() {
    if(SdkInfo.get().isDreamStar()){
      mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.jh_facebook_btn) {
      // When the screen is reached from the auto-login dialog, the cached platform session is
      // signed out first, so the platform can pick a different account.
      if (mFromAutoDialog) {
        ThirdLoginManager.get().signOut(ThirdLoginType.FACEBOOK);
      }
      ThirdLoginManager.get().login(this, ThirdLoginType.FACEBOOK, mApiCallBack);
      ObserverManager.getInstance()
          .notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(5));
    } else if (id == R.id.jh_google_btn) {
      if (mFromAutoDialog) {
        ThirdLoginManager.get().signOut(ThirdLoginType.GOOGLE);
      }
      ThirdLoginManager.get().login(this, ThirdLoginType.GOOGLE, mApiCallBack);
      ObserverManager.getInstance()
          .notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(6));
    } else if (id == R.id.jh_account_btn) {
      gotoLoginAndRegisterUI();
    }
  }

  private void gotoLoginAndRegisterUI() {
    Bundle b = new Bundle();
    // Passes this class name and LoginFrom(3) so the login screen can tell where it was opened
    // from.
    b.putString("src_activity", this.getClass().getName());
    b.putSerializable("login_from", new LoginFrom(3));
    startActivityForResult(AccountLoginAndRegistActivity.class, b);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Platform SDK sign-in activities report back here, and ThirdLoginManager needs this
    // forwarding to deliver their results to mApiCallBack.
    ThirdLoginManager.get().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Consumes the back key-down event instead of passing it to the default key handling.
      case KeyEvent.KEYCODE_BACK:
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }
}
