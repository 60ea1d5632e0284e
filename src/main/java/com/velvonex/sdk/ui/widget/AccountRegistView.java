/*
 * Registration screen that lets a user sign up by email or by phone number with a country code,
 * then logs the new account in. Clicks go through onClick to getVerificationCode or regist, and
 * both send a Model to VelvonexHttpHelper with innerCallBack, which maps the returned state code
 * to toasts, the countdown, an automatic login or a hand-off to the caller's mApiCallBack.
 * currentRegistType, set only by setRegistTypeView, decides which fields each request reads.
 * Countdown ticks come from a Timer thread and reach the label through MHandler, and a receiver
 * registered while attached updates the country-code label. The host context must be a
 * BaseActivity, because progress dialogs are shown and hidden through a cast to it.
 */
package com.velvonex.sdk.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AccountRegistView extends RelativeLayout implements View.OnClickListener {
    /**
     * Value of Message.what for countdown ticks, the only case MHandler acts on.
     */
    private static final int TIME_TASK = 100;
    /**
     * Values of currentRegistType; the field starts at 0, so the view is in email mode until a tab
     * is chosen.
     */
    public static final int EMAIL_REGIST = 0;
    public static final int PHONE_REGIST = 1;

    private EmailEditText mEmail;
    private EmailEditText mPhone;
    private EditText mVerificationCode;
    private PasswordEditTextNew mPassword;
    private TextView mGetVerificationCode;
    private Button mRegist;
    private RelativeLayout mGotoAccountLogin;

    private ApiCallBack<LoginResult> mApiCallBack;
    private MHandler mHandler;
    private Timer mTimer;
    private Context mContext;
    private RelativeLayout mPhoneRegist;
    private int currentRegistType;
    private TextView tvPhoneRegist;
    private View phoneLine;
    private TextView tvEmailRegist;
    private View emailLine;
    private RelativeLayout tabEmailRegist;
    private RelativeLayout tabPhoneRegist;
    private ImageView passwordEye;
    /**
     * Starts true to match mPassword.setStatus(true) in initVariable; each eye click flips it and
     * passes it to transformStatus.
     */
    private boolean passwordEyeClick = true;
    private TextView tvCountryCode;
    private RelativeLayout rlGotoCode;
    private MyReceiver myReceiver;

    public AccountRegistView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        super(context);
        mContext = context;
        // Inflation must come before initVariable, since its findViewById calls need the inflated
        // children, and initView and initListener then rely on the fields it fills.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_regist, this);
        this.mApiCallBack = apiCallBack;
        initVariable();
        initView();
        initListener();
    }

    /**
     * Receives the results of requestSmsCode, requestVerificationCode and regist; a state code not
     * listed in the switch is ignored, leaving any shown dialog up.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>(){

        @Override
        public void onFinished(int stateCode, LoginResult result) {
            switch (stateCode) {
                case 0:
                    ((BaseActivity) getContext()).hideMyDialog();
                    // Only this code is forwarded to the caller's callback; the others are handled
                    // inside this view.
                    mApiCallBack.onFinished(stateCode, result);
                    break;
                case 1:
                    ((BaseActivity) getContext()).hideMyDialog();
                    ToastUtil.showShortToast(result.getMessage());
                    break;
                case 7:
                    ToastUtil.showShortToast(result.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 3:
                    // The dialog is not hidden here: login sends its result straight to
                    // mApiCallBack, not back through this callback.
                    login(result.getAccount());
                    break;
                case 4:
                    ((BaseActivity) getContext()).hideMyDialog();
                    ToastUtil.showLongToast(result.getMessage());
                    break;
                case 6:
                    // The countdown starts only on this code, so a failed code request leaves the
                    // label clickable.
                    countDown();
                    if(currentRegistType == PHONE_REGIST) {
                        String message = result.getMessage();
                        if(TextUtils.isEmpty(message)) {
                            ToastUtil.showShortToast(R.string.jh_request_verification_phone_code_success);
                        } else {
                            ToastUtil.showShortToast(message);
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.jh_request_verification_code_success);
                    }
                    ((BaseActivity)getContext()).hideMyDialog();
                    break;
            }
        }
    };

    /**
     * Logs in right after registration with the same user_from and user_type pairs that
     * registPhone and registEmail send (tel with 8, email with 0). The password comes from the
     * returned Account, not from the input field.
     */
    private void login(Account account) {
        Model model = new Model();
        if(currentRegistType == PHONE_REGIST) {
            model.getUser().setUser_from("tel");
            model.getUser().setNick_name(account.getTel());
            model.getUser().setUser_name(account.getTel());
            model.getUser().setTel(account.getTel());
            model.getUser().setTel_code(account.getTelCode());
            model.getUser().setUser_type(8);
        } else {
            model.getUser().setUser_from("email");
            model.getUser().setNick_name(account.getEmail());
            model.getUser().setUser_name(account.getEmail());
            model.getUser().setEmail(account.getEmail());
            model.getUser().setUser_type(0);
        }

        model.getUser().setPassword(account.getPassword());
        model.getUser().setLoginType(2);
        // mApiCallBack rather than innerCallBack gets this result, so the caller sees the login
        // outcome directly.
        VelvonexHttpHelper.getInstance().login(model, mApiCallBack);
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginRequest(2));
    }

    /**
     * Moves countdown ticks from the Timer's background thread onto the looper of the thread that
     * created the handler, because views must not be touched from the timer thread. The weak
     * reference keeps queued messages from holding the view.
     */
    private static class MHandler extends Handler {
        WeakReference<AccountRegistView> weakReference;

        MHandler(AccountRegistView accountRegistView) {
            weakReference = new WeakReference<>(accountRegistView);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountRegistView accountRegistView = weakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // arg1 counts down from 60 to 0; for example 45 shows the try-again text with
                    // 45 in grey, and only 0 restores the text, color and clickability.
                    if (msg.arg1 == 0) {
                        accountRegistView.mGetVerificationCode.setText(R.string.jh_get);
                        accountRegistView.mGetVerificationCode.setClickable(true);
                        accountRegistView.mGetVerificationCode.setTextColor(accountRegistView.getContext().getResources().getColor(R.color.jh_text_orange));
                    } else {
                        accountRegistView.mGetVerificationCode.setText(accountRegistView.getContext().getString(R.string.jh_try_again, msg.arg1));
                        accountRegistView.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }
    }

    /**
     * Sends one tick per second, starting at once. A daemon Timer is created on first use and
     * after a detach, and reused for later countdowns.
     */
    private void countDown() {
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        // Blocks further code requests until the tick carrying 0 re-enables the label.
        mGetVerificationCode.setClickable(false);
        mTimer.schedule(new TimerTask() {
            // Each task sends 61 ticks, 60 down to 0, one second apart, and cancels itself after
            // sending 0 while the shared Timer stays alive for the next countdown.
            private int time = 60;

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = TIME_TASK;
                message.arg1 = time;
                mHandler.sendMessage(message);
                time--;
                if (time < 0) {
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    private void initView() {
        initCountryCode();
        // Starting in email mode also applies the 6-character code limit.
        setRegistTypeView(EMAIL_REGIST);
    }

    private void initCountryCode() {
        String localCountry = StringUtil.getLocalCountry();
        // If no country matches, setTvCountryCode gets null and leaves the label as the layout set
        // it.
        CountryCode country = CountryCodeConfig.getInstance().getCountyUseNameCode(localCountry);
        setTvCountryCode(country);
    }

    private void initVariable() {
        passwordEye = findViewById(R.id.jh_edit_password_eye);
        mEmail = (EmailEditText) findViewById(R.id.jh_edit_email);
        mPhone = findViewById(R.id.jh_edit_phone);
        mVerificationCode = (EditText) findViewById(R.id.jh_edit_code);
        mPassword = (PasswordEditTextNew) findViewById(R.id.jh_edit_password);
        mPassword.setStatus(true);
        mGetVerificationCode = (TextView) findViewById(R.id.jh_get_verification_code);
        mRegist = (Button) findViewById(R.id.jh_regist);
        mGotoAccountLogin = (RelativeLayout) findViewById(R.id.jh_goto_account_login);
        mPhoneRegist = (RelativeLayout) findViewById(R.id.jh_rl_phone_regist);
        tabEmailRegist = (RelativeLayout) findViewById(R.id.jh_tab_email_regist);
        tabPhoneRegist = (RelativeLayout) findViewById(R.id.jh_tab_phone_regist);
        tvEmailRegist = (TextView) findViewById(R.id.jh_tv_email_regist);
        emailLine = findViewById(R.id.jh_email_line);
        tvPhoneRegist = (TextView) findViewById(R.id.jh_tv_phone_regist);
        phoneLine = findViewById(R.id.jh_phone_line);
        tvCountryCode = findViewById(R.id.jh_tv_country_code);
        rlGotoCode = findViewById(R.id.jh_rl_goto_code);
        // 恢复缓存中的输入内容，并清空缓存
        if(!TextUtils.isEmpty(CacheUtil.getInstance().getValue(
                "account_register_account"))) {
            // The cached account always goes into the email field, even if phone mode is chosen
            // later.
            mEmail.setText(CacheUtil.getInstance().getValue(
                    "account_register_account"));
            CacheUtil.getInstance().setValue("account_register_account", "");
        }

        if(!TextUtils.isEmpty(CacheUtil.getInstance().getValue(
                "account_register_password"))) {
            mPassword.setText(CacheUtil.getInstance().getValue(
                    "account_register_password"));
            CacheUtil.getInstance().setValue("account_register_password", "");
        }

        if(!TextUtils.isEmpty(CacheUtil.getInstance().getValue(
                "account_register_verification_code"))) {
            mVerificationCode.setText(CacheUtil.getInstance().getValue(
                    "account_register_verification_code"));
            CacheUtil.getInstance().setValue(
                    "account_register_verification_code", "");
        }
    }

    private void initListener() {
        // Every click goes to onClick, which dispatches on the view id.
        passwordEye.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        mRegist.setOnClickListener(this);
        mGotoAccountLogin.setOnClickListener(this);
        tabEmailRegist.setOnClickListener(this);
        tabPhoneRegist.setOnClickListener(this);
        rlGotoCode.setOnClickListener(this);
    }

    /**
     * Runs local checks for the current mode first; any failure shows a toast and returns before a
     * dialog is shown or a request sent. The result comes back to innerCallBack, whose case 6
     * starts the countdown.
     */
    private void getVerificationCode() {
        Model model = new Model();
        if(currentRegistType == PHONE_REGIST) {
            String wholePhone = getWholePhone();
            // getWholePhone returns "" only when the country code is missing. An empty number with
            // a known code would give the bare code, so the number itself is checked too.
            if("".equals(wholePhone) || "".equals(mPhone.getText().toString().trim())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return;
            }
            // The number check covers the joined string, e.g. code 1 and number 5551234 give
            // 15551234.
            if(!StringUtil.isNumber(wholePhone)) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return;
            }
            // The phone is sent with its dialing code prefixed and no separator.
            model.getUser().setTel(wholePhone);
            model.getVerify().setWay("tel");
            model.getVerify().setApi_action("register");
            ((BaseActivity) getContext()).showMyDialog(R.string.jh_request_verification_code_process);
            VelvonexHttpHelper.getInstance().requestSmsCode(model, innerCallBack);
        } else {
            String email = this.mEmail.getText().toString().trim();
            if ("".equals(email)) {
                ToastUtil.showLongToast(R.string.jh_email_null_limit);
                return;
            }
            if (!StringUtil.validateEmail(email)) {
                ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
                return;
            }
            model.getUser().setEmail(email);
            model.getVerify().setWay("email");
            model.getVerify().setApi_action("register");
            ((BaseActivity) getContext()).showMyDialog(R.string.jh_request_verification_code_process);
            VelvonexHttpHelper.getInstance().requestVerificationCode(model, innerCallBack);
        }
    }

    /**
     * 注册
     */
    private void regist() {
        // 输入验证
        if(!verifyInput()) {
            return;
        }
        if(currentRegistType == PHONE_REGIST) {
            registPhone();
        } else {
            registEmail();
        }
    }

    /**
     * 邮箱注册
     */
    private void registEmail() {
        // Observers get 2 for an email attempt, where registPhone sends 12.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(2));
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.jh_regist_process);
        Model model = new Model();
        // The password goes through StringUtil.generatePassword before sending; the email and code
        // are trimmed.
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);
        model.getVerify().setApi_action("register");
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setWay("email");
        VelvonexHttpHelper.getInstance().regist(model, innerCallBack);
    }

    /**
     * 手机号注册
     */
    private void registPhone() {
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLoginButtonClick(12));
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.jh_regist_process);
        Model model = new Model();
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        // 手机注册没有user_name一说
        model.getUser().setUser_type(8);
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setApi_action("register");
        String wholePhone = getWholePhone();
        // tel carries code plus number while tel_code carries the code alone, e.g. 15551234 and 1.
        model.getUser().setTel(wholePhone);
        model.getUser().setTel_code(getTelCode());
        model.getUser().setUser_from("tel");
        model.getVerify().setWay("tel");
        VelvonexHttpHelper.getInstance().regist(model, innerCallBack);
    }

    /**
     * 注册输入验证
     */
    private boolean verifyInput() {
        // Checks run in order and stop at the first failure with one toast. Phone mode only
        // requires a non-empty code, while email mode also applies validateVerificationCode; the
        // password checks apply to both modes.
        if(currentRegistType == PHONE_REGIST) {
            // 验证phone
            if (TextUtils.isEmpty(mPhone.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            // 验证国家代码
            if(TextUtils.isEmpty((getTelCode()))) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            // Here the number is tested without its dialing code, unlike getVerificationCode,
            // which tests the joined string.
            if(!StringUtil.isNumber(mPhone.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_phone_null_limit);
                return false;
            }
            if(TextUtils.isEmpty(mVerificationCode.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_verification_code_null_limit);
                return false;
            }
        } else {
            // 验证email
            if (TextUtils.isEmpty(mEmail.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_email_null_limit);
                return false;
            }
            if (!StringUtil.validateEmail(mEmail.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
                return false;
            }
            if(TextUtils.isEmpty(mVerificationCode.getText().toString())) {
                ToastUtil.showLongToast(R.string.jh_verification_code_null_limit);
                return false;
            }
            if (!StringUtil.validateVerificationCode(mVerificationCode.getText().toString().trim())) {
                ToastUtil.showLongToast(R.string.jh_verification_code_error);
                return false;
            }
        }

        // Emptiness is tested on the raw text, validatePassword on the trimmed text.
        if (TextUtils.isEmpty(mPassword.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_password_null_limit);
            return false;
        }
        if (!StringUtil.validatePassword(mPassword.getText().toString().trim())) {
            ToastUtil.showLongToast(R.string.jh_password_length_limit);
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_get_verification_code) {
            getVerificationCode();
        } else if (id == R.id.jh_regist) {
            // regist runs only when StringUtil.checkInput accepts the untrimmed password text;
            // otherwise the click does nothing.
            if(StringUtil.checkInput(mPassword.getText().toString())) {
                regist();
            }
        } else if (id == R.id.jh_goto_account_login) {
            // Hands control back to the caller with code 334 and a new empty Account; this view
            // does nothing more.
            mApiCallBack.onFinished(334, new LoginResult(new Account(), "null"));
        } else if (id == R.id.jh_edit_password_eye) {
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.jh_enable_password_orange) :
                    getResources().getDrawable(R.drawable.jh_disable_password));
            mPassword.transformStatus(passwordEyeClick);
        } else if (id == R.id.jh_tab_email_regist) {
            setRegistTypeView(EMAIL_REGIST);
        } else if (id == R.id.jh_tab_phone_regist) {
            setRegistTypeView(PHONE_REGIST);
        } else if (id == R.id.jh_rl_goto_code) {
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            // The activity is started without a result request; the label changes only when
            // MyReceiver gets a select_country_code broadcast.
            this.getContext().startActivity(intent);
        }
    }

    private void setRegistTypeView(int registType) {
        if(registType == PHONE_REGIST) {
            currentRegistType = PHONE_REGIST;
            // Phone codes may be up to 8 characters and email codes up to 6. setFilters replaces
            // the earlier filter but does not cut text already entered.
            InputFilter[] filters = {new InputFilter.LengthFilter(8)};
            mVerificationCode.setFilters(filters);
            mPhoneRegist.setVisibility(VISIBLE);
            // INVISIBLE keeps the email field's space in the layout; its text stays and is ignored
            // in phone mode.
            mEmail.setVisibility(INVISIBLE);
            emailLine.setVisibility(INVISIBLE);
            tvEmailRegist.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            phoneLine.setVisibility(VISIBLE);
            tvPhoneRegist.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));
        } else {
            InputFilter[] filters ={new InputFilter.LengthFilter(6)};
            mVerificationCode.setFilters(filters);
            currentRegistType = EMAIL_REGIST;
            mPhoneRegist.setVisibility(INVISIBLE);
            mEmail.setVisibility(VISIBLE);
            emailLine.setVisibility(VISIBLE);
            tvEmailRegist.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));
            phoneLine.setVisibility(INVISIBLE);
            tvPhoneRegist.setTextColor(mContext.getResources().getColor(R.color.jh_white));
        }
    }

    /**
     * The label format is name code, plus sign, dialing code, e.g. US+1, and getTelCode depends on
     * it. A null country is logged and leaves the label unchanged.
     */
    public void setTvCountryCode(CountryCode country) {
        if(country == null) {
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        tvCountryCode.setText(country.getNameCode()+ "+" + country.getCode());
    }

    // 手机
    private String getWholePhone() {
        // Returns an empty string only when no code is present; otherwise the code then the
        // trimmed number, e.g. 44 and 7700 give 447700.
        String telCode = getTelCode();
        if(TextUtils.isEmpty(telCode)) {
            return "";
        }
        return telCode + mPhone.getText().toString().trim();
    }

    /**
     * Shows an error toast itself when the label is empty, so a caller that then rejects the empty
     * result adds a second toast.
     */
    private String getTelCode() {
        String countryCode = this.tvCountryCode.getText().toString().trim();
        if(TextUtils.isEmpty(countryCode)) {
            ToastUtil.showLongToast(R.string.jh_unknown_error);
            Log.d("国家代码为空");
            return "";
        }
        // The part after the first plus sign is the dialing code: US+1 splits into US and 1.
        String[] split = countryCode.split("\\+");
        return split[1];
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on each attach and released in onDetachedFromWindow, so
        // each attach is paired with one unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction("select_country_code");
        myReceiver = new MyReceiver();
        getContext().registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer and drops queued ticks so nothing updates the label after detach, and
        // restores the button so a reattached view can request a code again with a new timer. The
        // catch keeps an unregister failure from skipping super.onDetachedFromWindow.
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mGetVerificationCode.setText(R.string.jh_get);
            mGetVerificationCode.setClickable(true);
            mGetVerificationCode.setTextColor(getContext().getResources().getColor(R.color.jh_text_orange));
            if(myReceiver != null) {
                getContext().unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Non-static so onReceive can call setTvCountryCode on this view; a missing country_param
     * extra gives null, which setTvCountryCode logs and ignores.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CountryCode countryCode = (CountryCode) intent.getSerializableExtra("country_param");
            setTvCountryCode(countryCode);
        }
    }
}
