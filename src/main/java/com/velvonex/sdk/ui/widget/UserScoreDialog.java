/*
 * Shows a dialog asking the user to rate the app and reports each step to the analytics observers.
 * The constructor records an event, sets up a fullscreen centred window, and sends a popup-show
 * notice. onCreate then binds the views and listeners. Close and back send click code 1. The
 * rating button sends code 4 after recording feedback and opening the app detail page for
 * packageName. The feedback button sends code 3 after opening customer service or a
 * FeedbackDialog. Each of these paths then dismisses the dialog.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.ApkInfo;

public class UserScoreDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ImageView mClose;
    private TextView mName;
    private String packageName;
    // 曝光只曝光一次
    private boolean mHasReportShow = false;
    // 消息队列 action提示所需
    private int popupId;
    private TextView mGood;
    private TextView mFeedback;
    private int sense;

    /**
     * The layout is set here in the constructor, so the findViewById calls in onCreate find their
     * views. popupMessageQueueId and sense are passed unchanged into every observer notice.
     */
    public UserScoreDialog(Context context, int popupMessageQueueId, int sense, String packageName) {
        super(context, R.style.jh_auto_login_dialog_style);
        //统计数据,评分弹窗弹出事件
        VelvonexSDK.newInstance().trackEvent("active_comment");
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_uer_score_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.CENTER);
        }
        this.mContext = context;
        this.packageName = packageName;
        popupId = popupMessageQueueId;
        this.sense = sense;
        // The show notice goes out when the dialog is constructed, before show() is called.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupShow(popupMessageQueueId, sense,
                4, "\u8bc4\u5206\u5f39\u7a97", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The report runs only on the first focus gain; later gains, such as returning from
        // another screen, are skipped.
        if (hasFocus && !mHasReportShow) {
            mHasReportShow = true;
            MessageTipsAction.getInstance().reportMessageTipClose(popupId);
        }
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mGood.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
    }

    private void initVariable() {
        mClose = findViewById(R.id.jh_close);
        mName = findViewById(R.id.jh_name);
        mFeedback = findViewById(R.id.jh_feedback);
        mGood = findViewById(R.id.jh_good);
    }


    private void initView() {
        // The string resource must have one format placeholder, which receives the app name.
        mName.setText(String.format(mContext.getResources().getString(R.string.jh_use_score_name), ApkInfo.getApkName()));
    }

    @Override
    public void onBackPressed() {
        // Back sends the same click code 1 as the close button before dismissing.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1, popupId, sense,
                4, "\u8bc4\u5206\u5f39\u7a97", ""));
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        int widgetId = view.getId();
        // The close check is a separate if from the chain below, but the view ids differ, so at
        // most one branch runs for a click.
        if (view.getId() == R.id.jh_close) {
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1, popupId, sense,
                    4, "\u8bc4\u5206\u5f39\u7a97", ""));
            // 关闭
            this.dismiss();

        }
        if (widgetId == R.id.jh_good) {
            //统计数据，用户好评点击事件
            VelvonexSDK.newInstance().trackEvent("comment_praise");
            VelvonexHttpHelper.getInstance().feedbackRecord(null);
            ApkInfo.launchAppDetail(packageName);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(4, popupId, sense,
                    4, "\u8bc4\u5206\u5f39\u7a97", ""));
            this.dismiss();
        } else if (widgetId == R.id.jh_feedback) {
            //统计数据，用户反馈评价意见点击事件
            VelvonexSDK.newInstance().trackEvent("comment_criticism");
            // The SdkInfo flag chooses the path: customer service when it is set, otherwise a
            // FeedbackDialog on the same context.
            if (SdkInfo.get().isOpenCustomer()) {
                ApkInfo.openCustomer(true);
            } else {
                FeedbackDialog dialog = new FeedbackDialog(mContext);
                dialog.show();
            }
            // Code 3 is reported on both feedback paths, after the chosen screen has been opened.
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(3, popupId, sense,
                    4, "\u8bc4\u5206\u5f39\u7a97", ""));
            this.dismiss();
        }
    }
}
