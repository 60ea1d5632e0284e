/*
 * Shows a dialog pinned to the top of the screen that welcomes the current user by name while a
 * daemon Timer counts down. The callback gets 15 when the countdown ends, or 21 when the user taps
 * switch account, which also notifies observers of a logout action. clearTimer acts as the gate
 * between the two paths: only the caller that cancels the timer first goes on to dismiss and
 * report. Back presses and outside taps do not close the dialog.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.SPUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog implements View.OnClickListener {
    private ImageView mLogoImg;
    private TextView mAccount;
    private TextView mSwitchAccount;
    private Timer timer;
    private final ApiCallBack<LoginResult> mApiCallBack;

    public AutoLoginDialog(Context context, ApiCallBack<LoginResult> callBack) {
        super(context, R.style.jh_auto_login_dialog_style);
        // Blocks dismissal by outside taps, leaving only the countdown or the switch tap to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_account_auto_login);

        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Point point = new Point();
            DisplayMetrics d = new DisplayMetrics();
            WindowManager winMgr = window.getWindowManager();
            winMgr.getDefaultDisplay().getMetrics(d);
            winMgr.getDefaultDisplay().getSize(point);
            WindowManager.LayoutParams p = window.getAttributes();
            // Stored vertical offset, or a default of 5dp
            int originY = SPUtil.getIntFromSharedPreferences("autodialogy", "velvonex_file");
            // A stored value above 0 is used as is plus 5, so 40 gives p.y 45. Otherwise the
            // default is 5dp converted by density, so density 3 gives 15.
            if (originY > 0) {
                originY = originY + 5;
            } else {
                originY = (int) (5 * d.density);
            }
            // Because Gravity.TOP is set below, y is the offset down from the top edge.
            p.y = originY;

            window.setAttributes(p);
            //动画
            window.setWindowAnimations(R.style.jh_auto_login_dialog_enter_exit_style);
            window.setGravity(Gravity.TOP);
        }

        mApiCallBack = callBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
        // The timer is created in initVariable, so scheduling must come after it.
        schedule();
    }

    private void schedule() {
        timer.schedule(new TimerTask() {
            // Ticks come at 0s, 1s, 2s and 3s. The first three lower time from 4 to 1, and the
            // fourth finishes, about 3 seconds after showing.
            private int time = 4;

            @Override
            public void run() {
                if (time == 1) {
                    // Cancel before reporting, so no later tick can call the callback a second
                    // time; a switch tap that cancelled first has already reported.
                    if (!clearTimer()) {
                        return;
                    }
                    dismiss();
                    // Timer tasks run on the Timer's own thread, so dismiss and the callback are
                    // called from that thread, not the main thread.
                    mApiCallBack.onFinished(15, null);
                } else {
                    time--;
                }
            }
        }, 0, 1000);

    }

    private void initListener() {
        mSwitchAccount.setOnClickListener(this);
    }

    private void initVariable() {
        // Passing true makes it a daemon timer, so it does not keep the process alive.
        timer = new Timer(true);
        mAccount = (TextView) findViewById(R.id.jh_account_tv);
        mSwitchAccount = (TextView) findViewById(R.id.jh_account_switch_tv);
        mLogoImg = (ImageView) findViewById(R.id.jh_logo);
    }

    private void initView() {
        if (SdkInfo.get().isDreamStar()) {
            mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
        }
        StringBuffer mStrBuff = new StringBuffer();
        // The text is the user's name followed directly by the welcome string, with no separator
        // added.
        mStrBuff.append(AccountManager.newInstance().getUser().getName() + getContext().getResources().getString(R.string.jh_welcome_to_the_game));
        mAccount.setText(mStrBuff.toString());
    }

    /**
     * Left empty on purpose, so a back press cannot cancel the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Stop the countdown first so it cannot also report 15 after this reports 21; a countdown
        // that cancelled first has already reported 15.
        if (!clearTimer()) {
            return;
        }
        // Observers are notified before dismissal and before the callback reports 21.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLogoutCallback(2));
        dismiss();
        mApiCallBack.onFinished(21, null);
    }

    public synchronized boolean clearTimer() {
        // Calling again after cancellation does nothing and returns false, since the field is
        // nulled. Synchronized, as the timer thread and the main thread both call it.
        if (timer != null) {
            timer.cancel();
            timer = null;
            return true;
        }
        return false;
    }
}
