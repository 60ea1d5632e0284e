/*
 * Lets the logged-in user bind an email to the current account. notifyLayout uses the account's
 * extra field to choose between a bound panel that shows the stored email and an unbound form; it
 * runs on construction and on each attach. Requesting a code and confirming both build a Model
 * from the current Account, send it through VelvonexHttpHelper, and leave every result code to
 * innerCallBack. A successful code request starts a 60-second countdown: a background Timer posts
 * each remaining second to MHandler, which updates the button, and detaching the view stops the
 * timer and resets the button.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AccountBindEmailView extends RelativeLayout implements View.OnClickListener {


    private Context mContext;
    /**
     * The message "what" value that the countdown task sends and MHandler checks.
     */
    private static final int TIME_TASK = 100;
    private RelativeLayout bindLayout;
    private TextView mEmailTv;
    private ImageView mProblem;
    private RelativeLayout unbindLayout;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private Button mConfirm;
    /**
     * Created on the first countdown and reused after that; onDetachedFromWindow removes its
     * pending messages.
     */
    private MHandler mHandler;
    /**
     * Written by both the timer thread and the main thread. It is set to null when the countdown
     * ends or the view detaches, so the next countdown creates a new timer.
     */
    private Timer mTimer;
    private InputMethodManager manager;

    public AccountBindEmailView(Context context) {
        super(context);
        mContext = context;
        // The layout is inflated into this view first, so that the findViewById calls in
        // initVariable find its children and notifyLayout can set their visibility.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_bind_email, this);
        manager = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initVariable();
        initListener();
        notifyLayout();
    }

    private void initVariable() {
        bindLayout = findViewById(R.id.jh_bind_layout);
        mEmailTv = findViewById(R.id.jh_tv_email);
        mProblem = findViewById(R.id.jh_img_problem);

        unbindLayout = findViewById(R.id.jh_unbind_layout);
        mEmail = findViewById(R.id.jh_edit_email);
        mVerificationCode = findViewById(R.id.jh_edit_code);
        mGetVerificationCode = findViewById(R.id.jh_get_verification_code);
        mConfirm = findViewById(R.id.jh_confirm);

    }

    private void initListener() {
        mConfirm.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        mProblem.setOnClickListener(this);
    }


    private void notifyLayout() {
        // With no account, both panels keep their inflated visibility. A null or empty extra
        // counts as unbound: the form is shown and the bound panel is gone. Any other value is
        // shown as the bound email.
        if (AccountManager.newInstance().getAccount() != null) {
            String email = AccountManager.newInstance().getAccount().getExtra();
            if (TextUtils.isEmpty(email)) {
                unbindLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.GONE);
            } else {
                unbindLayout.setVisibility(View.GONE);
                bindLayout.setVisibility(View.VISIBLE);
                mEmailTv.setText(email);
            }
        }
    }

    private void countDown() {
        try {
            // 新建定时器
            if (mHandler == null) {
                mHandler = new MHandler(this);
            }
            if (mTimer == null) {
                // The timer runs as a daemon thread, and the code button stops taking clicks
                // before the first tick.
                mTimer = new Timer(true);
            }
            mGetVerificationCode.setClickable(false);
            // 定时任务
            mTimer.schedule(new TimerTask() {

                // The counter lives inside the task. With a 0 ms delay and a 1000 ms period the
                // ticks send 60, 59, …, 0, which is 61 messages over about 60 seconds.
                private int time = 60;

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = TIME_TASK;
                    message.arg1 = time;
                    mHandler.sendMessage(message);
                    time--;
                    // After the tick that sends 0, time falls to -1, and the timer is cancelled,
                    // purged and cleared.
                    if (time < 0) {
                        // Read once: a detach on the main thread may null the field meanwhile.
                        Timer timer = mTimer;
                        if (timer != null) {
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_confirm) {
            confirm();
        } else if (id == R.id.jh_get_verification_code) {
            getVerificationCode();
        } else if (id == R.id.jh_img_problem) {
            clickProblem(v);
        }

    }

    private void confirm() {
        if (!verifyInput()) {
            return;
        }
        // Validation runs before the keyboard is hidden and the progress dialog appears, so bad
        // input only produces a toast.
        manager.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        DialogHelper.showProgressDialog(mContext, R.string.jh_bind_account_process);
        Model model = new Model();
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setOpenid(account.getOpenId());
        // Maps the account's numeric user type to the user_from label that is sent: 0 email, 1
        // tourist, 2 facebook, 3 google, 4 naver, 5 twitter, 6 huawei, 7 kakao. Any other value
        // leaves user_from unset, and getVerificationCode repeats the same mapping.
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        }else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }else if (account.getUserType() == 5) {
            model.getUser().setUser_from("twitter");
        }
        // The "bind" action goes to bindEmail along with the trimmed code, and the outcome arrives
        // in innerCallBack.
        model.getVerify().setApi_action("bind");
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        VelvonexHttpHelper.getInstance().bindEmail(model, innerCallBack);
    }

    /**
     * The checks run in this order, and the first failure shows its toast and returns false: empty
     * email, email format, empty code, code format. Emptiness is tested on the raw text, while
     * format is tested on the trimmed text.
     */
    private boolean verifyInput() {
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_email_null_limit);
            return false;
        } else if (!StringUtil.validateEmail(mEmail.getText().toString().trim())) {
            ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
            return false;
        } else if (TextUtils.isEmpty(mVerificationCode.getText().toString())) {
            ToastUtil.showLongToast(R.string.jh_verification_code_null_limit);
            return false;
        } else if (!StringUtil.validateVerificationCode(mVerificationCode.getText().toString().trim())) {
            ToastUtil.showLongToast(R.string.jh_verification_code_error);
            return false;
        }

        return true;
    }

    private void getVerificationCode() {
        // Only the email is validated here. The countdown starts only when innerCallBack reports
        // that the code was sent, so the button stays clickable while the request is pending.
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showLongToast(R.string.jh_email_null_limit);
            return;
        } else if (!StringUtil.validateEmail(email)) {
            ToastUtil.showLongToast(R.string.jh_email_illegal_limit);
            return;
        }
        DialogHelper.showProgressDialog(mContext, R.string.jh_request_verification_code_process);
        Model model = new Model();
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setEmail(email);
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        }else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        }else if (account.getUserType() == 5) {
            model.getUser().setUser_from("twitter");
        }
        // This request uses way "email" and action "giftEmail", unlike the "bind" action that
        // confirm sends.
        model.getVerify().setWay("email");
        model.getVerify().setApi_action("giftEmail");
        VelvonexHttpHelper.getInstance().requestVerificationCode(model, innerCallBack);
    }

    // 6: code sent, 7: code request failed, 12: bind succeeded, 13: bind failed
    private ApiCallBack<LoginResult> innerCallBack = (code, result) -> {
        // The progress dialog from either request is hidden for every code, including codes the
        // switch ignores.
        DialogHelper.hideProgressDialog();
        switch (code) {
            case 6:
                countDown();
                ToastUtil.showShortToast(R.string.jh_request_verification_code_success);
                break;
            case 12:
                // The flag is keyed by uid, so each user gets a separate bind record in
                // "velvonex_file".
                SPUtil.saveToSharedPreferences("bindemail" + AccountManager.newInstance().getUser().getUid(), true, "velvonex_file");
                ToastUtil.showShortToast(R.string.jh_bind_success);
                // Chooses the panels again from the account's extra; the bound panel appears only
                // if that field now holds an email.
                notifyLayout();
                break;
            case 7:
                // On a failed code request the server's message is shown as it is, and no
                // countdown starts.
                ToastUtil.showShortToast(result.getMessage());
                break;
            case 13:
                ToastUtil.showShortToast(R.string.jh_bind_fail);
                break;

            default:
                break;
        }
    };

    private void clickProblem(View v) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.jh_problem_pop_widow, null);
        TextView tv = view.findViewById(R.id.jh_tv);
        tv.setText(Html.fromHtml(getResources().getString(R.string.jh_problem_tip)));
        // The popup is 255 by 55 dp, and the offsets move it left of the icon and above it.
        // Example at density 2 with a 40 px icon: a 510 px width gives x = -(510 - 68) = -442, and
        // a 110 px height gives y = -110 - 60 = -170, measured from the icon's lower left corner.
        int width = DensityUtil.dip2px(mContext, 255);
        int height = DensityUtil.dip2px(mContext, 55);
        PopupWindow popupWindow = new PopupWindow(view, width, height);
        // Because the popup is focusable and outside-touchable, a tap outside it or the back key
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        PopupWindowCompat.showAsDropDown(popupWindow, v, (int) (-(width - v.getWidth() * 1.7)), (int) (-height - v.getHeight() * 1.5), Gravity.START);
    }

    /**
     * Static and holding only a weak reference, so queued countdown messages do not keep the view
     * alive. It binds to the looper of the thread that first calls countDown.
     */
    private static class MHandler extends Handler {
        WeakReference<AccountBindEmailView> weakReference;

        MHandler(AccountBindEmailView object) {
            weakReference = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindEmailView object = weakReference.get();
            if (msg.what == TIME_TASK) {
                // A tick of 0 restores the label, clickability and orange colour; any other tick
                // shows the remaining seconds in gray in the try-again text.
                if (msg.arg1 == 0) {
                    object.mGetVerificationCode.setText(R.string.jh_get);
                    object.mGetVerificationCode.setClickable(true);
                    object.mGetVerificationCode.setTextColor(object.getContext().getResources().getColor(R.color.jh_text_orange));
                } else {
                    object.mGetVerificationCode.setText(object.getContext().getString(R.string.jh_try_again, msg.arg1));
                    object.mGetVerificationCode.setTextColor(Color.GRAY);
                }
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN touches that reach this view itself, and are not taken by a child, hide
        // the keyboard. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        if (event.getAction() == MotionEvent.ACTION_DOWN && manager.isActive()) {
            manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            // The timer is stopped and queued ticks are dropped before the button is reset, so a
            // later attach starts with a usable button rather than a stalled countdown.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The account is read again on every attach, so the panels match a binding made while the
        // view was off screen.
        notifyLayout();
    }
}
