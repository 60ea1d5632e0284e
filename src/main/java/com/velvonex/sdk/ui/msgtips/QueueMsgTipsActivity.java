/*
 * Shows a queue notice popup with a live hours, minutes and seconds countdown to an end time
 * passed in the intent. setIntent must run first because initVariable computes the timer length
 * from endTime and sets the title and content text. The timer ticks every second into
 * setRemainingTime and is cancelled in onDestroy. Show and close events go to ObserverManager with
 * the fixed label 排队通知 and an empty link.
 */
package com.velvonex.sdk.ui.msgtips;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;

public class QueueMsgTipsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mHour;
    private TextView mTitle;
    private TextView mContent;
    private TextView mMinute;
    private TextView mSecond;
    private ImageView mCloseImgView;
    private CountDownTimer mCountDownTimer;
    private int msgId;
    private int sense;
    /**
     * Absolute end time in seconds since the epoch, compared with the current time divided by 1000
     * in initVariable; it is 0 when the extra is absent.
     */
    private int endTime;
    private String contentStr;
    private String titleStr;
    private boolean mCloseable;
    private boolean mHasReportShow = false;

    /**
     * Splits a second count into two-digit fields. Example: 3725 gives hour 1, leaving 125, then
     * minute 2, leaving 5, shown as 01, 02, 05. Hours above 99 print all their digits.
     */
    private void setRemainingTime(int second) {
        int hour = second / 3600;
        mHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));

        second -= hour * 3600;
        int minute = second / 60;
        mMinute.setText(minute < 10 ? "0" + minute : String.valueOf(minute));

        second -= minute * 60;
        mSecond.setText(second < 10 ? "0" + second : String.valueOf(second));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_msg_tips_queue);
        setIntent();
        initVariable();
        initView();
        initListener();

    }

    private void setIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            sense = intent.getIntExtra("sense",0);
            msgId = intent.getIntExtra("id", 0);
            titleStr = intent.getStringExtra("title");
            mCloseable = intent.getBooleanExtra("closeable",true);
            endTime = intent.getIntExtra("end_time", 0);
            contentStr = intent.getStringExtra("content");
        }
    }

    @Override
    public void initVariable() {
        // Current time in whole seconds; the countdown lasts endTime minus this value, converted
        // back to milliseconds with a long multiply. Example: an end 1000 seconds ahead gives a
        // 1,000,000 ms timer.
        int startTime = (int) (TimeUtil.unixTime() / 1000);
        mHour = findViewById(R.id.jh_hour);
        mTitle = findViewById(R.id.jh_title);
        mContent =findViewById(R.id.jh_content);
        mMinute = findViewById(R.id.jh_minute);
        mSecond = findViewById(R.id.jh_second);
        mCloseImgView = findViewById(R.id.jh_close);
        Log.d("startTime is " + startTime);
        Log.d("endTime is " + endTime);
        mCountDownTimer = new CountDownTimer((endTime - startTime) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, so 5999 ms left shows as 5.
                int remainingTime = (int) (millisUntilFinished / 1000);
                setRemainingTime(remainingTime);
            }

            @Override
            public void onFinish() {
            }
        };
        mCountDownTimer.start();
        try {
            mTitle.setText(titleStr);
            mContent.setText(contentStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This is the same once-only focus report as the other tip popups; the 3 passed here is
        // also used in the click events below.
        if(hasFocus && !mHasReportShow){
            mHasReportShow = true;
            MessageTipsAction.getInstance().reportMessageTipClose(msgId);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupShow(msgId,sense,3,"排队通知",""));
        }
    }

    @Override
    public void initListener() {
        mCloseImgView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // INVISIBLE keeps the button's space when closing is not allowed; the back key still
        // closes the popup.
        mCloseImgView.setVisibility(mCloseable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
            if (id == R.id.jh_close) {
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,3,"排队通知",""));
                finish();
            }
    }

    @Override
    public void onBackPressed() {
        // Back reports the same close click as the button.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,3,"排队通知",""));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks from updating views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
