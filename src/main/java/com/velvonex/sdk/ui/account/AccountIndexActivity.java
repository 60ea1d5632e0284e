/*
 * Runs the first login screen, offering guest fast login, Facebook, Google and account login, and
 * returns a successful LoginResult to the caller with RESULT_OK. Every server or provider reply
 * goes to one MyApiCallBack, whose status code picks the next step: a guest registration (3)
 * either detours through AccountMemoryActivity or logs in at once, provider results (16, 18)
 * become a server login, and failures show toasts. AccountMemoryActivity answers through
 * onActivityResult with result code 333, which starts the tourist login; other results are
 * forwarded to ThirdLoginManager.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.login.ThirdLoginType;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class AccountIndexActivity extends BaseActivity implements View.OnClickListener {

    private Button mFastLogin;
    private Button mFacebookLogin;
    private Button mGoogleLogin;
    private Button mAccountLogin;
    private LinearLayout mRootView;
    /**
     * One instance serves guest, third-party and server login requests, so onFinished tells them
     * apart only by status code.
     */
    private MyApiCallBack mApiCallBack;
    private ImageView mLogoImg;
    /**
     * Set from the launching intent; when true, the Facebook and Google buttons sign out of the
     * provider before logging in.
     */
    private boolean mFromIndexProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_account_index);
        mApiCallBack = new MyApiCallBack(AccountIndexActivity.this);
        initIntent();
        initVariable();
        initView();
        initListener();
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().showLoginIndexUI());
    }

    private void initIntent() {
        // The launching intent must carry an action_params bundle; a missing from_index_protocol
        // key leaves the flag false.
        Bundle bundle = getIntent().getBundleExtra("action_params");
        if (bundle.getBoolean("from_index_protocol", false)) {
            mFromIndexProtocol = true;
        }
    }

    @Override
    public void initVariable() {
        mFastLogin = (Button) findViewById(R.id.jh_fastlogin_btn);
        mRootView = (LinearLayout) findViewById(R.id.jh_root_view);
        mFacebookLogin = (Button) findViewById(R.id.jh_facebook_btn);
        mGoogleLogin = (Button) findViewById(R.id.jh_google_btn);
        mAccountLogin = (Button) findViewById(R.id.jh_account_login);
        mLogoImg = (ImageView) findViewById(R.id.jh_trigirls_logo_img);
    }

    @Override
    public void initListener() {
        mFastLogin.setOnClickListener(this);
        mFacebookLogin.setOnClickListener(this);
        mGoogleLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
    }

    @Override
    public void initView() {
        if (SdkInfo.get().isDreamStar()) {
            mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
        }
    }

    private void screenShots(LoginResult loginResult) {
        // Request code 0; onActivityResult reads the Account back from user_info when the result
        // code is 333.
        Intent intent = new Intent(AccountIndexActivity.this, AccountMemoryActivity.class);
        intent.putExtra("user_info", loginResult.getAccount());
        startActivityForResult(intent, 0);
    }

    @Override
    public <T> void handlerResult(int resultCode, T data) {
        LoginResult loginResult = (LoginResult) data;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", resultCode);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("show_update_account_dialog", false);
        intent.putExtra("login_from", new LoginFrom(1));
        setResult(RESULT_OK, intent);
        finish();
    }

    private static class MyApiCallBack implements ApiCallBack<LoginResult> {

        WeakReference<AccountIndexActivity> weakReference;

        public MyApiCallBack(AccountIndexActivity activity) {
            weakReference = new WeakReference<AccountIndexActivity>(activity);
        }

        @Override
        public void onFinished(int statusCode, final LoginResult loginResult) {
            final AccountIndexActivity activity = weakReference.get();
            // A null reply is handled like a vanished activity: only a generic error toast, with
            // the dialog and fast-login button left as they are.
            if (loginResult == null || activity == null) {
                ToastUtil.showShortToast(R.string.jh_unknown_error);
                return;
            }
            Log.d("AccountIndexActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " +
                    loginResult);
            switch (statusCode) {
                case 0:
                    activity.hideMyDialog();
                    activity.handlerResult(statusCode, loginResult);
                    break;

                // Codes 1, 17 and 19 also wipe all saved user info after the toast, while code 2
                // only shows the message.
                case 1:
                case 17:
                case 19:
                    activity.hideMyDialog();
                    ToastUtil.showShortToast(loginResult.getMessage());
                    AccountManager.newInstance().clearAllUserInfo();
                    break;

                case 2:
                    activity.hideMyDialog();
                    ToastUtil.showShortToast(loginResult.getMessage());
                    break;

                // Only codes 3 and 4 re-enable the fast-login button that onClick disabled. For
                // code 3 a tourist account (user type 1) hides this screen's content and opens
                // AccountMemoryActivity; any other type logs in at once, with the registration
                // dialog still showing until a later reply hides it.
                case 3:
                    activity.mFastLogin.setEnabled(true);
                    if (loginResult.getAccount().getUserType() == 1) {
                        activity.hideMyDialog();
                        activity.mRootView.setVisibility(View.INVISIBLE);
                        activity.mRootView.setBackgroundResource(R.drawable.jh_activity_transparent);
                        activity.screenShots(loginResult);
                    } else {
                        activity.login(loginResult.getAccount());
                    }
                    break;

                case 4:
                    activity.mFastLogin.setEnabled(true);
                    activity.hideMyDialog();
                    Log.e("AccountIndexActivity receive register fail callback, the error msg is "
                            + loginResult.toString());
                    ToastUtil.showLongToast(loginResult.getMessage());
                    break;

                // Provider results: 16 continues as a Facebook server login and 18 as a Google
                // one; otherPlatformLogin shows the dialog again.
                case 16:
                    activity.otherPlatformLogin(loginResult, 2);
                    break;

                case 18:
                    activity.otherPlatformLogin(loginResult, 3);
                    break;

                // Unlisted codes are ignored, leaving any progress dialog on screen.
                default:
                    break;
            }
        }
    }

    private void otherPlatformLogin(LoginResult loginResult, int loginType) {
        // Facebook (2) sends the account's temp token as access token with loginType 5, Google (3)
        // sends no token with loginType 6, and each reports that same number to observers; any
        // other loginType sends only the shared fields below.
        Model model = new Model();
        if (loginType == 2) {
            Log.d("facebook login request");
            model.getUser().setUser_type(2);
            model.getUser().setUser_from("facebook");
            model.getFacebook().setAccess_token(loginResult.getAccount().getTempToken());
            model.getUser().setLoginType(5);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(5));
        } else if (loginType == 3) {
            Log.d("google login request");
            model.getUser().setUser_type(3);
            model.getUser().setUser_from("google");
            model.getUser().setLoginType(6);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(6));
        }
        model.getUser().setNick_name(loginResult.getAccount().getNickName());
        model.getUser().setUser_name(loginResult.getAccount().getUserName());
        model.getUser().setOpenid(loginResult.getAccount().getOpenId());
        showMyDialog(R.string.jh_login_process);
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
    }

    private void login(Account account) {
        // The nickname field is filled from the user name, and the stored password passes through
        // StringUtil.generatePassword; the analytics event follows the queued request.
        Model model = new Model();
        model.getUser().setUser_from("tourist");
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setPassword(StringUtil.generatePassword(account.getPassword()));
        model.getUser().setUser_type(1);
        model.getUser().setLoginType(3);
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(3));
    }

    private void fastLogin() {
        showMyDialog(R.string.jh_regist_process);
        Model model = new Model();
        // An empty Model is sent to guestLogin with the shared callback; the fast-login button
        // stays disabled until code 3 or 4 arrives.
        VelvonexHttpHelper.getInstance().guestLogin(model, mApiCallBack);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.jh_fastlogin_btn) {
            // Disabled before the request so repeated taps cannot start a second guest
            // registration.
            mFastLogin.setEnabled(false);
            fastLogin();
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onLoginButtonClick(3));
        } else if (viewId == R.id.jh_facebook_btn) {
            if (mFromIndexProtocol) {
                ThirdLoginManager.get().signOut(ThirdLoginType.FACEBOOK);
            }
            ThirdLoginManager.get().login(AccountIndexActivity.this, ThirdLoginType.FACEBOOK, mApiCallBack);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onLoginButtonClick(5));
        } else if (viewId == R.id.jh_google_btn) {
            if (mFromIndexProtocol) {
                ThirdLoginManager.get().signOut(ThirdLoginType.GOOGLE);
            }
            ThirdLoginManager.get().login(AccountIndexActivity.this, ThirdLoginType.GOOGLE, mApiCallBack);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onLoginButtonClick(6));
        } else if (viewId == R.id.jh_account_login) {
            Bundle bundle = new Bundle();
            bundle.putString("src_activity", getClass().getName());
            bundle.putSerializable("login_from", new LoginFrom(1));
            // startActivityForResult(Class, Bundle) comes from BaseActivity; the bundle passes
            // this class name and LoginFrom(1) to the login screen.
            startActivityForResult(AccountLoginAndRegistActivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 333 is checked before ThirdLoginManager and regardless of request code, so
        // such a result is never forwarded to the provider handlers.
        if (resultCode == 333) {
            login((Account) data.getSerializableExtra("user_info"));
            return;
        }
        ThirdLoginManager.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 手动屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
