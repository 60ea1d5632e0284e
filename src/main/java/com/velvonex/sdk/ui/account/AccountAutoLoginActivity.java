/*
 * Replays the last saved login without user input and reports the outcome to the caller through
 * the activity result. onCreate loads the stored Account and gives up if it is missing, unusable
 * or has no nickname; otherwise continueGame builds a login Model shaped by the account's user
 * type and sends it with the shared MyApiCallBack. That callback hides the progress dialog and
 * either returns the LoginResult with RESULT_OK or cancels through cancelAutoLogin. mAccount is
 * set in initVariable and read by every request builder, so initVariable must run before
 * continueGame.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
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
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class AccountAutoLoginActivity extends BaseActivity {

    private MyApiCallBack mApiCallBack;
    /**
     * Saved account read in initVariable; the request builders use it without null checks and rely
     * on onCreate skipping continueGame once cancelAutoLogin has finished the activity.
     */
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiCallBack = new MyApiCallBack(this);
        initVariable();
        initView();
        initListener();
        // initVariable may already have given up (336); then no login is replayed.
        if (!isFinishing()) {
            continueGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initVariable() {
        mAccount = AccountManager.newInstance().getAccount();
        // Three cases abort: no stored account, AccountManager reporting it unusable, or an empty
        // nickname; cancelAutoLogin's finish() is what makes isFinishing() true back in onCreate.
        if (mAccount == null || !AccountManager.newInstance().judgeAccountAvailable() ||
                TextUtils.isEmpty(mAccount.getNickName())) {
            Log.d("Account is null, auto login cancel");
            cancelAutoLogin();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {

    }

    @Override
    public <T> void handlerResult(int statusCode, T t) {
        LoginResult loginResult = (LoginResult) t;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        intent.putExtra("show_auto_login_dialog", statusCode == 0);
        intent.putExtra("login_from", new LoginFrom(2));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void emailLogin() {
        // The stored email fills both user name and email; loginType 4 is the value every
        // non-tourist replay in this class sends.
        Model model = new Model();
        model.getUser().setUser_from("email");
        model.getUser().setNick_name(mAccount.getNickName());
        model.getUser().setUser_name(mAccount.getEmail());
        model.getUser().setEmail(mAccount.getEmail());
        model.getUser().setUser_type(mAccount.getUserType());
        model.getUser().setLoginType(4);
        model.getUser().setPassword(mAccount.getPassword());
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
    }

    private void phoneLogin() {
        Model model = new Model();
        model.getUser().setUser_from("tel");
        model.getUser().setTel(mAccount.getTel());
        model.getUser().setTel_code(mAccount.getTelCode());
        model.getUser().setUser_name(mAccount.getUserName());
        model.getUser().setNick_name(mAccount.getNickName());
        model.getUser().setUser_type(mAccount.getUserType());
        model.getUser().setLoginType(4);
        model.getUser().setPassword(mAccount.getPassword());
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
    }

    private void continueGame() {
        try {
            // The analytics event (button type 4) goes out before the request, and the dialog
            // opened here stays up until onFinished or onDestroy hides it.
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onLoginButtonClick(4));
            showMyDialog(R.string.jh_login_process);
            int userType = mAccount.getUserType();
            if (userType == 0) {
                emailLogin();
            } else if (userType == 8) {
                phoneLogin();
            } else if (userType == 1) {
                Model model = new Model();
                model.getUser().setUser_from("tourist");
                model.getUser().setUser_type(userType);
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                // Tourist replays use loginType 1, and the stored password passes through
                // StringUtil.generatePassword only under the Japan login UI.
                if (LoginUiManager.get().isJapanLoginUi()) {
                    model.getUser().setPassword(StringUtil.generatePassword(mAccount.getPassword()));
                } else {
                    model.getUser().setPassword(mAccount.getPassword());
                }
                model.getUser().setLoginType(1);
                VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
            } else {
                Model model = new Model();

                if (userType == 2) {
                    Log.d("facebook login request");

                    // The Facebook token comes from the Facebook SDK's current session, not the
                    // stored account; with no current token the request goes out without one.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        model.getFacebook().setAccess_token(AccessToken.getCurrentAccessToken().getToken());
                    }
                    model.getUser().setUser_type(2);
                    model.getUser().setUser_from("facebook");
                } else if (userType == 3) {
                    Log.d("google login request");
                    model.getUser().setUser_type(3);
                    model.getUser().setUser_from("google");
                } else if (userType == 4) {
                    Log.d("naver login request");
                    model.getUser().setUser_type(4);
                    model.getUser().setUser_from("naver");
                } else if (userType == 5) {
                    Log.d("twitter login request");
                    model.getUser().setUser_type(5);
                    model.getUser().setUser_from("twitter");
                } else if (userType == 6) {
                    Log.d("huawei login request");
                    model.getUser().setUser_type(6);
                    model.getUser().setUser_from("huawei");
                } else if (userType == 7) {
                    Log.d("kakao login request");
                    model.getUser().setUser_type(7);
                    model.getUser().setUser_from("kakao");
                }
                // Fields shared by types 2 to 7; a type outside 0 to 8, such as 9, matches no
                // inner branch and is sent with only these fields and no user_type or user_from.
                model.getUser().setLoginType(4);
                model.getUser().setNick_name(mAccount.getNickName());
                model.getUser().setUser_name(mAccount.getUserName());
                model.getUser().setOpenid(mAccount.getOpenId());
                VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelAutoLogin();
        }
    }

    private void cancelAutoLogin() {
        // Cancelling wipes the saved login and flags account switching in SdkInfo; the caller
        // receives result code 336 with an empty intent.
        AccountManager.newInstance().clearAllUserInfo();
        SdkInfo.get().setSwitchAccount(true);
        Intent intent = new Intent();
        setResult(336, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideMyDialog();
    }

    private static class MyApiCallBack implements ApiCallBack<LoginResult> {

        /**
         * Weak so a pending request does not keep a finished activity alive; it can be null when
         * the reply arrives.
         */
        WeakReference<AccountAutoLoginActivity> weakReference;

        public MyApiCallBack(AccountAutoLoginActivity activity) {
            weakReference = new WeakReference<AccountAutoLoginActivity>(activity);
        }

        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            AccountAutoLoginActivity activity = weakReference.get();
            if (activity == null) {
                ToastUtil.showShortToast(R.string.jh_unknown_error);
                return;
            }
            Log.d("AccountAutoLoginActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " +
                    loginResult);
            // Hidden for every status code, so codes other than 0, 1 and 2 leave the activity open
            // with no dialog and no result set.
            activity.hideMyDialog();
            switch (statusCode) {
                case 0:
                    activity.handlerResult(statusCode, loginResult);
                    break;

                case 1:
                case 2:
                    // Codes 1 and 2 count as failures: a non-empty server message is toasted, then
                    // the saved login is cleared and the activity closes with 336.
                    if (!TextUtils.isEmpty(loginResult.getMessage())) {
                        ToastUtil.showShortToast(loginResult.getMessage());
                    }
                    activity.cancelAutoLogin();

                default:
                    break;
            }
        }
    }

}
