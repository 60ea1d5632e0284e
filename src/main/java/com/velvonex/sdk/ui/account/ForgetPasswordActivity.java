/*
 * Resets an account password by email in two server calls, then logs in with the new password.
 * First, "get code" validates the email and requests a code; status 6 starts a 60-second
 * countdown. A timer thread feeds that countdown to MHandler, which updates the button on the
 * handler's thread. Commit validates every field and sends forgetPassword; status 8 triggers
 * login() with the same email and new password. That login reports back through the same callback,
 * where status 0 clears cached credentials and finishes with RESULT_OK and the LoginResult.
 * onDestroy stops the timer and drops queued ticks.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.EmailEditText;
import com.velvonex.sdk.ui.widget.PasswordEditTextNew;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message.what for countdown ticks; arg1 carries the seconds left.
     */
    private final static int TIME_TASK = 100;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private PasswordEditTextNew mNewPassword;
    private Button mCommit;
    private TextView mGetVerificationCode;
    private ImageView mBack;
    /**
     * One daemon Timer, created lazily and reused for each countdown; each request schedules a new
     * TimerTask on it.
     */
    private Timer mTimer;
    private MHandler mHandler;
    private LoginFrom loginFrom;
    /**
     * Starts true; each tap on the eye icon flips it, and the new value is passed to the password
     * field.
     */
    private boolean passwordEyeClick = true;
    private ImageView passwordEye;
    private MyApiCallBack mApiCallBack;
    private TextView titleTv;

    private static class MHandler extends Handler {
        WeakReference<ForgetPasswordActivity> weakReference;

        MHandler(ForgetPasswordActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity weakReferenceActivity = weakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    int time = msg.arg1;
                    if (time == 0) {
                        // At zero, the label, colour and clickability are restored, so a new code
                        // can be requested.
                        weakReferenceActivity.mGetVerificationCode.setText(R.string.jh_get);
                        weakReferenceActivity.mGetVerificationCode.setClickable(true);
                        weakReferenceActivity.mGetVerificationCode.setTextColor(weakReferenceActivity.getResources().getColor(R.color.jh_text_orange));
                    } else {
                        // For non-zero ticks, the label shows the seconds left in grey;
                        // clickability stays off, as set by countDown.
                        weakReferenceActivity.mGetVerificationCode.setText(weakReferenceActivity.getString(R.string.jh_try_again, time));
                        weakReferenceActivity.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void clearCache() {
        CacheUtil.getInstance().remove("src_activity");
        CacheUtil.getInstance().remove("email");
        CacheUtil.getInstance().remove("password");
    }

    /**
     * Called after status 8, so the email and new password still in the fields are the credentials
     * just set; the result returns to mApiCallBack as status 0 or an error.
     */
    private void login() {
        InputMethodManager imm = (InputMethodManager) AndroidManager.getIns().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, using the email field's window token.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        Model model = new Model();
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);
        model.getUser().setNick_name(mEmail.getText().toString().trim());
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_name(mEmail.getText().toString().trim());
        // Uses the same generatePassword transform as commit, so the login sends the password in
        // the form the reset stored.
        model.getUser().setPassword(StringUtil.generatePassword(mNewPassword.getText().toString().trim()));
        model.getUser().setLoginType(2);
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
        // The same value 2 passed to setLoginType is passed here to the observer notification.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(2));

    }

    private void countDown() {
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }

        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        // Clearing clickable stops further taps from reaching onClick until the tick for zero
        // restores it.
        mGetVerificationCode.setClickable(false);
        mTimer.schedule(new TimerTask() {
            private int time = 60;

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = TIME_TASK;
                message.arg1 = time;
                mHandler.sendMessage(message);
                // Trace: time starts at 60, a tick is sent and then decremented; the tick for 0 is
                // sent, time drops to -1 and the task cancels, giving 61 messages about a second
                // apart.
                if (--time < 0) {
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_account_forget_password);
        mApiCallBack = new MyApiCallBack(this);
        // initVariable looks up the views, so it must run before initListener and initView use
        // them.
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        Intent intent = getIntent();
        try {
            // A missing bundle or a wrong type throws, and the exception is caught below, leaving
            // loginFrom null.
            Bundle rd = intent.getBundleExtra("action_params");
            loginFrom = (LoginFrom) rd.getSerializable("login_from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEmail = findViewById(R.id.jh_edit_email);
        mVerificationCode = findViewById(R.id.jh_edit_code);
        mNewPassword = findViewById(R.id.jh_edit_password);
        mNewPassword.setStatus(true);
        mCommit = findViewById(R.id.jh_commit);
        mGetVerificationCode = findViewById(R.id.jh_get_verification_code);
        mBack = findViewById(R.id.jh_back);
        passwordEye = findViewById(R.id.jh_edit_password_eye);
        titleTv = findViewById(R.id.jh_title_tv);
    }

    @Override
    public void initListener() {
        passwordEye.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initView() {
        titleTv.setText(R.string.jh_reset_password);
    }

    @Override
    public <T> void handlerResult(int statusCode, T data) {
        LoginResult loginResult = (LoginResult) data;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", loginFrom);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_commit) {
            // checkInput tests the untrimmed password text first; verifyInput then checks all
            // fields again after commit is called.
            if (StringUtil.checkInput(mNewPassword.getText().toString())) {
                commit();
            }
        } else if (id == R.id.jh_get_verification_code) {
            requestVerificationCode();
        } else if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.jh_edit_password_eye) {
            passwordEyeClick = !passwordEyeClick;
            // Only the background drawable changes here; what the field shows depends on
            // transformStatus.
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.jh_enable_password_orange) : getResources().getDrawable(R.drawable.jh_disable_password));
            mNewPassword.transformStatus(passwordEyeClick);
        }
    }

    private static class MyApiCallBack implements ApiCallBack<LoginResult> {

        WeakReference<ForgetPasswordActivity> weakReference;

        public MyApiCallBack(ForgetPasswordActivity mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            ForgetPasswordActivity weakReferenceActivity = weakReference.get();
            if (loginResult == null || weakReferenceActivity == null) {
                ToastUtil.showShortToast(R.string.jh_unknown_error);
                return;
            }
            Log.d("ForgetPasswordActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            // The progress dialog is hidden for every status, including ones the switch ignores.
            weakReferenceActivity.hideMyDialog();
            switch (statusCode) {
                case 8:
                    ToastUtil.showLongToast(R.string.jh_change_password_success);
                    // After the success toast, a login is chained instead of returning at once.
                    weakReferenceActivity.login();
                    break;
                case 0:
                    weakReferenceActivity.clearCache();
                    weakReferenceActivity.handlerResult(statusCode, loginResult);
                    break;
                case 1:
                case 7:
                case 9:
                    ToastUtil.showShortToast(loginResult.getMessage());

                    break;
                case 6:
                    // The countdown starts only once the server confirms the code was sent, so the
                    // button stays clickable while the request is pending.
                    weakReferenceActivity.countDown();
                    ToastUtil.showShortToast(R.string.jh_request_verification_code_success);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestVerificationCode() {
        String email = mEmail.getText().toString().trim();
        //验证
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showLongToast(R.string.jh_email_null_limit);
            return;
        }
        if (!StringUtil.validateEmail(email)) {
            ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
            return;
        }
        //显示对话框
        this.showMyDialog(R.string.jh_request_verification_code_process);

        //加载网络
        Model model = new Model();
        model.getUser().setEmail(email);
        model.getVerify().setApi_action("forgetPassword");
        // Whatever is in the code field, even empty, is sent with the request.
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setWay("email");
        VelvonexHttpHelper.getInstance().requestVerificationCode(model, mApiCallBack);
    }

    private void commit() {
        if (verifyInput()) {
            this.showMyDialog(R.string.jh_change_password_process);

            String email = mEmail.getText().toString().trim();
            String code = mVerificationCode.getText().toString().trim();
            String password = mNewPassword.getText().toString().trim();

            Model model = new Model();
            model.getUser().setEmail(email);
            model.getUser().setUser_name(email);
            model.getUser().setNick_name(email);
            model.getUser().setUser_from("email");
            // Only the transformed password is sent, in the new_password slot; no current password
            // is sent.
            model.getUser().setNew_password(StringUtil.generatePassword(password));

            model.getVerify().setApi_action("forgetPassword");
            model.getVerify().setCode(code);
            model.getVerify().setWay("email");
            VelvonexHttpHelper.getInstance().forgetPassword(model, mApiCallBack);
        }
    }

    private boolean verifyInput() {
        String email = mEmail.getText().toString().trim();
        String code = mVerificationCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();
        // Checks run in order and stop at the first failure, so the user sees one toast naming the
        // earliest bad field.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showLongToast(R.string.jh_email_null_limit);
        } else if (!StringUtil.validateEmail(email)) {
            ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showLongToast(R.string.jh_verification_code_null_limit);
        } else if (!StringUtil.validateVerificationCode(code)) {
            ToastUtil.showLongToast(R.string.jh_verification_code_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showLongToast(R.string.jh_password_null_limit);
        } else if (!StringUtil.validatePassword(password)) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_from", loginFrom);
        // Passes loginFrom on to the tip screen; onBackPressed routes here too.
        startActivityForResult(PasswordTipActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Cancelling the timer ends its thread and any running countdown task.
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            // A null token removes every queued tick, so none reach the handler after the activity
            // is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
