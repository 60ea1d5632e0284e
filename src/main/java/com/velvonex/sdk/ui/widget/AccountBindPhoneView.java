/*
 * Lets the user bind or change the phone number on the current account. The user picks a country
 * through SelectCodeActivity, which reports back by a "select_country_code" broadcast to
 * MyReceiver, and types the local number. getVerificationCode asks the server for an SMS code, and
 * status 6 starts countDown, which drives the button label through MHandler. confirm sends the
 * number and code to bindPhone, and status 343 refreshes the masked-number hint, resets the form
 * and stops the timer. The country code is held only as the "<nameCode>+<code>" text of
 * tvCountryCode, which getTelCode parses back. The receiver is registered on attach and released
 * on detach, together with the timer.
 */
package com.velvonex.sdk.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AccountBindPhoneView extends RelativeLayout implements View.OnClickListener {
    /**
     * Message.what used for countdown ticks; MHandler ignores any other value.
     */
    private static final int TIME_TASK = 100;
    protected Context mContext;
    private RelativeLayout gotoSelectCode;
    private TextView tvCountryCode;
    private EmailEditText mPhone;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private Button mConfirm;
    /**
     * Created lazily by countDown on first use and kept for the life of the view.
     */
    private MHandler mHandler;
    /**
     * Set to null when a countdown ends, on bind success and on detach. The next countDown then
     * builds a fresh Timer, because a cancelled java.util.Timer rejects new tasks.
     */
    private Timer mTimer;
    /**
     * Caller's callback. It is only invoked with status 343, after a successful bind.
     */
    private ApiCallBack<LoginResult> apiCallBack;
    private TextView telContent;
    private LinearLayout telTips;
    private MyReceiver myReceiver;
    /**
     * System keyboard service, used by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager manager;

    /**
     * Inflation must come before initVariable because findViewById needs the inflated children.
     * initVariable must come before the other three calls, which all use the fields it sets.
     */
    public AccountBindPhoneView(Context context, ApiCallBack<LoginResult> callBack) {
        super(context);
        mContext = context;
        apiCallBack = callBack;
        manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(mContext).inflate(R.layout.jh_account_bind_phone, this);
        this.initVariable();
        this.initListener();
        this.initCountryCode();
        this.notifyLayout();
    }

    /**
     * Ticks every 1000 ms starting at once and posts 60, 59, … 0 to the handler: 61 messages over
     * about 60 seconds. The send button is made unclickable here and only becomes clickable again
     * when the 0 message is handled or the view is detached.
     */
    private void countDown() {
        try {
            if(mHandler == null) {
                mHandler = new MHandler(this);
            }
            if(mTimer == null) {
                mTimer = new Timer(true);
            }
            mGetVerificationCode.setClickable(false);
            // run() executes on the Timer's background thread, so it only posts the remaining
            // seconds. The UI change happens in MHandler.handleMessage.
            mTimer.schedule(new TimerTask() {
                private int time = 60;

                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = TIME_TASK;
                    msg.arg1 = time;
                    mHandler.sendMessage(msg);
                    time -= 1;
                    // After the 0 message is sent, time becomes -1, and the timer cancels itself
                    // so no further ticks are posted.
                    if (time < 0) {
                        // Read once: a detach on the main thread may null the field meanwhile.
                        Timer timer = mTimer;
                        if(timer != null) {
                            timer.cancel();
                            timer.purge();
                            mTimer = null;
                        }
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        mConfirm.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        gotoSelectCode.setOnClickListener(this);
    }

    private void initCountryCode() {
        // The local country name code selects the initial country. If the lookup returns null,
        // setTvCountryCode leaves the label as the layout set it.
        String country = StringUtil.getLocalCountry();
        setTvCountryCode(CountryCodeConfig.getInstance()
                .getCountyUseNameCode(country));
    }

    private void notifyLayout() {
        // A non-empty saved number shows the tips row with a masked copy; otherwise the row is
        // hidden.
        String userTel = AccountManager.newInstance().getAccount().getTel();
        if (TextUtils.isEmpty(userTel)) {
            telTips.setVisibility(GONE);
        } else {
            String telCode = AccountManager.newInstance().getAccount().getTelCode();
            telTips.setVisibility(VISIBLE);
            telContent.setText(hintPhone(telCode, userTel));
        }
    }

    /**
     * Strips the prefix, masks indices 3 to 6 and puts the prefix back. Example: prefix "82" and
     * tel "821012345678" give number "1012345678", then "101****678", then "82101****678". A
     * stripped number of 6 or fewer digits is returned unmasked. A tel equal to the prefix yields
     * an empty number, so tel is returned as is.
     */
    private String hintPhone(String preFix, String tel) {
        String number = tel;
        if (!TextUtils.isEmpty(preFix)) {
            if (tel.startsWith(preFix)) {
                number = tel.replaceFirst(preFix, "");
            }
        }
        if (TextUtils.isEmpty(number)) {
            return tel;
        }
        if (number.length() > 6) {
            // mask the digits at positions 3 to 6
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                char ch = number.charAt(i);
                if (i < 3 || i > 6) {
                    sb.append(ch);
                } else {
                    sb.append('*');
                }
            }
            tel = sb.toString();
            if(!TextUtils.isEmpty(preFix)) {
                return preFix + tel;
            }
        }
        return tel;
    }

    /**
     * Clears both inputs after a successful bind so a second bind starts empty.
     */
    private void resetEditText() {
        mPhone.setText("");
        mVerificationCode.setText("");
    }

    private void initVariable() {
        telTips = (LinearLayout) findViewById(R.id.jh_ll_phone_tips);
        telContent = (TextView) findViewById(R.id.jh_phone_content);
        gotoSelectCode = (RelativeLayout) findViewById(R.id.jh_rl_goto_code);
        tvCountryCode = (TextView) findViewById(R.id.jh_tv_country_code);
        mPhone = (EmailEditText) findViewById(R.id.jh_edit_phone);
        mVerificationCode = (EditText) findViewById(R.id.jh_edit_code);
        mGetVerificationCode = (TextView) findViewById(R.id.jh_get_verification_code);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
    }


    @Override
    public void onClick(View v) {
        // Country selection does not return a result directly; the chosen code comes back through
        // MyReceiver's broadcast.
        int id = v.getId();
        if (id == R.id.jh_confirm) {
            this.confirm();
        } else if (id == R.id.jh_get_verification_code) {
            this.getVerificationCode();
        } else if (id == R.id.jh_rl_goto_code) {
            Intent intentCountry =new Intent(mContext, SelectCodeActivity.class);
            this.mContext.startActivity(intentCountry);
        }
    }

    protected void getVerificationCode() {
        // The number sent is country code plus typed digits, e.g. "82" and "1012345678" give
        // "821012345678". It is empty when the country label is empty, in which case getTelCode
        // has already shown a toast.
        String phoneNumber = getWholePhone();
        if (TextUtils.isEmpty(mPhone.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_phone_null_limit);
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showLongToast(R.string.jh_phone_null_limit);
            return;
        }
        // The digit check runs on the combined number, so the country code must be all digits too.
        if(!StringUtil.isNumber(phoneNumber)) {
            ToastUtil.showLongToast(R.string.jh_phone_null_limit);
            return;
        }
        DialogHelper.showProgressDialog(mContext, R.string.jh_request_verification_code_process);
        Model model = new Model();
        Account account = AccountManager.newInstance().getAccount();

        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        // Maps the account's user type to the server's user_from string. A type outside 0 to 8
        // leaves user_from unset.
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        }else if(account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        }else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }else if (account.getUserType() == 8) {
            model.getUser().setUser_from("tel");
        } else if (account.getUserType() == 5) {
            model.getUser().setUser_from("twitter");
        }
        model.getUser().setTel(phoneNumber);
        model.getVerify().setWay("tel");
        // An account without a saved number gets "bind"; one that already has a number gets
        // "edit". The same rule is applied again in confirm.
        if (TextUtils.isEmpty(account.getTel())) {
            model.getVerify().setApi_action("bind");
        }else{
            model.getVerify().setApi_action("edit");
        }
        VelvonexHttpHelper.getInstance().requestSmsCode(model, innerCallBack);
    }

    /**
     * Shared by requestSmsCode and bindPhone. The progress dialog is hidden for every status, and
     * statuses other than 6, 7, 339 and 343 produce no visible result.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            DialogHelper.hideProgressDialog();
            switch (statusCode) {
                case 6:
                    // The countdown starts only after the server accepts the SMS request, so a
                    // failed request leaves the button clickable.
                    countDown();
                    String message = loginResult.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.showShortToast(R.string.jh_request_verification_phone_code_success);
                    } else {
                        ToastUtil.showShortToast(message);
                    }
                    break;
                case 7:
                    ToastUtil.showShortToast(loginResult.getMessage());
                    break;
                case 339:
                    ToastUtil.showShortToast(R.string.jh_bind_fail);
                    break;
                case 343:
                    ToastUtil.showShortToast(R.string.jh_bind_success);
                    notifyLayout();
                    resetEditText();
                    mGetVerificationCode.setText(R.string.jh_get);
                    mGetVerificationCode.setClickable(true);
                    mGetVerificationCode.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));
                    // Stops an unfinished countdown. Nulling the field lets a later countDown
                    // create a new Timer.
                    if(mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // The caller receives a new empty Account and an empty message, not the
                    // server's result.
                    apiCallBack.onFinished(343, new LoginResult(new Account(),""));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unlike the SMS request, this also sends tel_code separately, the session id as access token,
     * and the trimmed verification code.
     */
    protected void confirm() {
        if (!verifyInput()) {
            return;
        }
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
        DialogHelper.showProgressDialog(mContext,R.string.jh_bind_account_process);
        Model model = new Model();
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getNickName());
        model.getUser().setTel(getWholePhone());
        model.getUser().setTel_code(getTelCode());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        }else if(account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        }else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        } else if (account.getUserType() == 8) {
            model.getUser().setUser_from("tel");
        } else if (account.getUserType() == 5) {
            model.getUser().setUser_from("twitter");
        }
        if (TextUtils.isEmpty(account.getTel())) {
            model.getVerify().setApi_action("bind");
        }else{
            model.getVerify().setApi_action("edit");
        }
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        VelvonexHttpHelper.getInstance().bindPhone(model, innerCallBack);
    }

    /**
     * An empty country code is caught by getTelCode, which shows its own toast.
     */
    private boolean verifyInput() {
        if (TextUtils.isEmpty(mPhone.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_phone_null_limit);
            return false;
        }
        if (TextUtils.isEmpty(getTelCode())) {
            return false;
        }
        // Only the typed local digits are checked here, since the country code has already been
        // checked for emptiness.
        if(!StringUtil.isNumber(mPhone.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_phone_null_limit);
            return false;
        }
        if(TextUtils.isEmpty(mVerificationCode.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_verification_code_null_limit);
            return false;
        }
        return true;
    }

    /**
     * Builds the label that getTelCode parses. Example: nameCode "KR" and code "82" give "KR+82".
     * A null country, such as a broadcast without the extra, is only logged.
     */
    public void setTvCountryCode(CountryCode countryCode) {
        if (countryCode == null) {
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        tvCountryCode.setText(countryCode.getNameCode() + "+" + countryCode.getCode());
    }

    private String getWholePhone() {
        String telCode = getTelCode();
        if (TextUtils.isEmpty(telCode)) {
           return "";
        }
        String phoneNumber = mPhone.getText().toString().trim();
        return telCode + phoneNumber;
    }

    /**
     * Side effect: shows an error toast when the label is empty, which is why callers do not toast
     * for that case themselves.
     */
    private String getTelCode() {
        String tel = tvCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showLongToast(R.string.jh_unknown_error);
            Log.d("国家代码为空");
            return "";
        }
        // The plus sign is escaped because split takes a regex. For "KR+82" this gives ["KR",
        // "82"] and returns "82".
        String[] split = tel.split("\\+");
        return split[1];
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on each attach and unregistered in onDetachedFromWindow, so
        // a view that is reattached keeps one registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("select_country_code");
        myReceiver = new MyReceiver();
        mContext.registerReceiver(myReceiver, filter);
        // Refreshes the hint in case the saved number changed while the view was detached.
        this.notifyLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The timer is stopped and queued ticks are dropped so no countdown messages are
            // handled after detach. The button is restored, so a reattached view can request a
            // code again.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mHandler != null) {
                // A null token removes every pending message, including ticks already queued
                // before the timer was cancelled.
                mHandler.removeCallbacksAndMessages(null);
            }
            mGetVerificationCode.setText(R.string.jh_get);
            mGetVerificationCode.setClickable(true);
            mGetVerificationCode.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));

            if (myReceiver != null) {
                this.mContext.unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //隐藏键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (manager.isActive()) {
                // HIDE_NOT_ALWAYS does not close a keyboard that was explicitly forced open.
                manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Static, with only a weak reference to the view, so queued countdown messages do not keep a
     * detached view alive through the handler.
     */
    private static class MHandler extends Handler {
        WeakReference<AccountBindPhoneView> weakReference;

        MHandler(AccountBindPhoneView view) {
            this.weakReference = new WeakReference<AccountBindPhoneView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final AccountBindPhoneView view = this.weakReference.get();
            switch(msg.what) {
                case TIME_TASK:
                    // arg1 0 is the last tick: it restores the "get" label, the orange colour and
                    // clickability. Any other value shows the seconds left in grey.
                    if (msg.arg1 == 0) {
                        view.mGetVerificationCode.setText(R.string.jh_get);
                        view.mGetVerificationCode.setClickable(true);
                        view.mGetVerificationCode.setTextColor(view.mContext.getResources().getColor(R.color.jh_text_orange));
                    }else {
                        view.mGetVerificationCode.setText(view.mContext.getString(R.string.jh_try_again, msg.arg1));
                        view.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-static, so it can update the enclosing view. It reads the CountryCode sent in the
     * "country_param" serializable extra.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CountryCode countryCode = (CountryCode) intent.getSerializableExtra("country_param");
            AccountBindPhoneView.this.setTvCountryCode(countryCode);
        }
    }
}
