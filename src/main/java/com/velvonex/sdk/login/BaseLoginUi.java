/*
 * Default login UI. invokeLoginUI debounces clicks, stores the callback and lets RxUtil choose
 * between the protocol, auto-login and index screens. Each screen is started for result with
 * LOGIN_REQUEST_CODE, and onActivityResult hands the outcome to the stored callback. When
 * auto-login is cancelled, it relaunches instead. onLoginRsp marks the user logged in, shows the
 * float window, resets preferences, checks refunds, uploads Firebase data and sends the account.
 * logout hides the window, signs out the third-party provider and clears user info. isLogin gates
 * all four float-window forwarders.
 */
package com.velvonex.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.base.UserCenterManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.firebase.VelvoNexFcm;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILoginUi;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountIndexActivity;
import com.velvonex.sdk.ui.account.IndexProtocolActivity;
import com.velvonex.sdk.ui.account.SwitchAccountActivity;
import com.velvonex.sdk.ui.widget.AutoLoginDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.SPUtil;

import org.json.JSONObject;

public class BaseLoginUi implements ILoginUi {
    /**
     * Time in milliseconds of the last accepted invokeLoginUI call. A value of 0 lets the next
     * call through at once.
     */
    protected long clickLockTime = 0;
    protected ApiCallBack<LoginResult> mLoginCallBack;
    /**
     * Set true in onLoginRsp and false in logout. While false, the float-window and user-center
     * calls do nothing.
     */
    protected boolean isLogin;
    /**
     * Set from the "show_auto_login_dialog" result extra. Read by onLoginRsp to decide whether to
     * show AutoLoginDialog.
     */
    public boolean showAutoDialog;

    public BaseLoginUi() {
        // The returned manager is discarded. The call only runs get() before any login flow
        // starts.
        ThirdLoginManager.get();
    }

    @Override
    public void invokeLoginUI(final ApiCallBack<LoginResult> callBack) {
        // Example: if the last accepted call was at 10,000 ms, a call at 10,600 gives 600 and is
        // dropped. Its callback is neither stored nor invoked. A call at 11,000 gives 1000 and is
        // accepted.
        if (System.currentTimeMillis() - clickLockTime < 1000) {
            Log.d("twice click last than 1 second");
            return;
        }
        clickLockTime = System.currentTimeMillis();

        // Overwritten on each accepted call. It is later used by handlerResult, the auto-login
        // dialog and the relaunch after cancel.
        mLoginCallBack = callBack;

        // Every branch opens its screen through startActivity. The screen's result therefore
        // returns to onActivityResult under LOGIN_REQUEST_CODE.
        RxUtil.getInstance().judgeWhichAtyGoTo(new RxUtil.JudgeCallback() {
            @Override
            public void goToProtocol() {
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().invokeProtocolUI());
                startActivity(new Bundle(), IndexProtocolActivity.class);
            }

            @Override
            public void goToAutoLogin() {
                startActivity(new Bundle(), AccountAutoLoginActivity.class);
            }

            @Override
            public void goToIndexLogin() {
                startActivity(new Bundle(), AccountIndexActivity.class);
            }
        });
    }

    @Override
    public void logout(ApiCallBack<LoginResult> back) {
        try {
            // Must run before isLogin becomes false. hideFloatWindow skips its work when isLogin
            // is false.
            hideFloatWindow();
            isLogin = false;
            Account account = AccountManager.newInstance().getAccount();
            // A null account, a null user type, or a type other than Google, Facebook or Twitter
            // skips third-party sign-out. Stored user info is still cleared.
            if (account != null && account.getUserType() != null) {
                if (account.getUserType() == Constants.UserType.GOOGLE) {
                    ThirdLoginManager.get().signOut(ThirdLoginType.GOOGLE);
                } else if (account.getUserType() == Constants.UserType.FACEBOOK) {
                    ThirdLoginManager.get().signOut(ThirdLoginType.FACEBOOK);
                } else if (account.getUserType() == Constants.UserType.TWITTER) {
                    ThirdLoginManager.get().signOut(ThirdLoginType.TWITTER);
                }
            }
            AccountManager.newInstance().clearAllUserInfo();
        } catch (Exception e) {
            Log.e("BaseLoginUi logout:" + e);
            e.printStackTrace();
        }
        // Placed outside the try, so the callback always gets LOGOUT_SUCCESS with an empty Account
        // and empty message, even if a step above threw.
        back.onFinished(Constants.StatusCode.LOGOUT_SUCCESS,
                new LoginResult(new Account(), ""));
    }

    @Override
    public void onLoginRsp(User user) {
        // Set before showFloatWindow, which only acts when isLogin is true.
        isLogin = true;
        AccountManager.newInstance().setUser(user);
        showFloatWindow();

        // Reflects the most recent login result, because onActivityResult resets the flag on each
        // LOGIN_REQUEST_CODE result.
        if (showAutoDialog) {
            showAutoLoginDialog();
        }

        // Resets the per-uid red-point flag and the global paying flag in "velvonex_file".
        SPUtil.saveToSharedPreferences("red_point" + user.getUid(), false, "velvonex_file");
        SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");

        //是否有效退款判定回调
        showViciousRefundDialog();
        //firebase.android基础数据上传
        sendFirebaseInfo();
        //向折叠面板发送账号信息
        AccountManager.newInstance().sendAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BaseLoginUi onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only login-screen results are interpreted here. Every result, including this one, still
        // reaches ThirdLoginManager below.
        if (Constants.StatusCode.LOGIN_REQUEST_CODE == requestCode) {
            // Reset first so a true value from an earlier login does not carry over. It becomes
            // true only when the extra is present and true.
            showAutoDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handlerResult(data);

                    boolean showDailog = data.getBooleanExtra("show_auto_login_dialog", false);
                    if (showDailog) {
                        showAutoDialog = true;
                    }
                }
            } else if (resultCode == Constants.StatusCode.AUTO_LOGIN_CANCELED) {
                // Clears the debounce. Without this, the relaunch that follows immediately would
                // fall inside the 1-second window and be dropped. The relaunch reuses the stored
                // callback.
                clickLockTime = 0;
                invokeLoginUI(mLoginCallBack);
            }
        }
        // Passed on for every request code, so third-party providers receive their own activity
        // results.
        ThirdLoginManager.get().onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 展示疑似恶意退款弹窗
     * */
    protected void showViciousRefundDialog() {
        // Captured before the request. The dialog is built on this activity, not on whichever one
        // is current when the response arrives.
        final Activity activity = AndroidManager.getIns().getCurrActivity();
        Model model = new Model();
        // Uses the uid and session id of the user that onLoginRsp stored just before calling this
        // method.
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        VelvonexHttpHelper.getInstance().isMaliciousRefunds(model, new ApiCallBack<JSONObject>() {

            @Override
            public void onFinished(int status, JSONObject content) {
                // Only status 0 shows the dialog. Any other status shows nothing.
                if (status == 0) {
                    final Dialog dialog = new Dialog(activity, R.style.jh_dialog_pay_quit_style);
                    View parent = LayoutInflater.from(activity).inflate(R.layout.jh_vicious_refund, null);
                    dialog.setContentView(parent);
                    Window mWindow = dialog.getWindow();
                    mWindow.setGravity(Gravity.CENTER);
                    // Back and outside touches can dismiss the dialog, and so can the confirm
                    // button.
                    dialog.setCancelable(true);
                    Button confirm = parent.findViewById(R.id.jh_confirm);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    protected void showAutoLoginDialog() {
        new AutoLoginDialog(AndroidManager.getIns().getCurrActivity(), new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
                // Opens SwitchAccountActivity with from_auto_login set. Its result comes back
                // through onActivityResult like any other login screen.
                if (code == Constants.StatusCode.SWITCH_ACCOUNT_SUCCESS) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_auto_login", true);
                    startActivity(bundle, SwitchAccountActivity.class);
                } else if (code == Constants.StatusCode.CONTINUE_GAME) {
                    try {
                        // Delivers CONTINUE_GAME with a null result on the UI thread. Nothing is
                        // delivered when no callback was stored. If there is no current activity,
                        // the exception is printed and the callback never fires.
                        AndroidManager.getIns().getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoginCallBack != null) {
                                    mLoginCallBack.onFinished(Constants.StatusCode.CONTINUE_GAME, null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).show();
    }

    /**
     * Shared launcher for every login screen. It wraps params under "action_params", starts the
     * screen for result with LOGIN_REQUEST_CODE and turns off the transition animation. A failure,
     * such as no current activity, is printed and swallowed, so the screen does not open and the
     * callback is not invoked.
     */
    protected void startActivity(Bundle params, Class loadActivity) {
        try {
            Activity activity = AndroidManager.getIns().getCurrActivity();
            Intent intent = new Intent();
            intent.putExtra("action_params", params);
            intent.setClass(activity, loadActivity);
            activity.startActivityForResult(intent, Constants.StatusCode.LOGIN_REQUEST_CODE);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerResult(Intent data) {
        // A missing status_code is read as 1.
        int statusCode = data.getIntExtra("status_code", 1);
        LoginResult loginResult = (LoginResult) data.getSerializableExtra("user_info");

        // On status 0, the user held in AccountManager is set to null before the callback runs.
        if (statusCode == 0) {
            AccountManager.newInstance().setUser(null);
        }

        // Observers are notified only when a callback is stored. The result is passed as read and
        // is null if the extra is absent.
        if (mLoginCallBack != null) {
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginCallback());
            mLoginCallBack.onFinished(statusCode, loginResult);
        }
    }

    /*
     * 上传数据给firebase.android
     * */
    protected void sendFirebaseInfo() {
        // Failures are logged and swallowed, so onLoginRsp still goes on to sendAccount.
        try {
            VelvoNexFcm.getInstance().sendFirebase();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("sendFirebaseInfo:" + e.getMessage());
        }
    }

    @Override
    public void showFloatWindow() {
        // The four forwarders do nothing before the first onLoginRsp and after logout.
        if (isLogin) {
            UserCenterManager.get().showFloatWindow();
        }
    }

    @Override
    public void hideFloatWindow() {
        if (isLogin) {
            UserCenterManager.get().hideFloatWindow();
        }
    }

    @Override
    public void gotoFloatView(boolean isPassword) {
        if (isLogin) {
            UserCenterManager.get().gotoFloatView(isPassword);
        }
    }

    @Override
    public void gotoCustomer(RoleInfo roleInfo) {
        if (isLogin) {
            UserCenterManager.get().gotoCustomer(roleInfo);
        }
    }
}
