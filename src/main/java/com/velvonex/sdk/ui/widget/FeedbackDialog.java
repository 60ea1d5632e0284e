/*
 * Collects free-text feedback in a centered dialog with the full-screen window flag and shows a
 * live character count that changes colour above 200. On confirm, the text must be non-empty and
 * at most 200 characters before it is Base64-encoded and sent with gameFeedback. The confirm
 * button stays disabled and grey until the reply arrives. Status 0 shows a success toast, requests
 * feedbackRecord and closes the dialog; any other status keeps it open with a failure toast. Back
 * presses are ignored, so only the close button or a successful send dismisses it.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.ToastUtil;

public class FeedbackDialog extends Dialog implements View.OnClickListener {

    public FeedbackDialog(Context context) {
        super(context, R.style.jh_auto_login_dialog_style);
        // Outside taps don't close the dialog.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_feedback_dialog);
        Window mWindow = this.getWindow();
        if (mWindow != null) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mWindow.setGravity(Gravity.CENTER);
        }
        // The context is needed later for colours and drawables. It is set here, before onCreate
        // can use it.
        mContext = context;
    }

    private Context mContext;
    private EditText mEtContent;
    private ImageView mClose;
    private Button mConfirm;
    private TextView mTvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    private void initVariable() {
        mTvCount = (TextView) findViewById(R.id.jh_text_count);
        mEtContent = (EditText) findViewById(R.id.jh_et_content);
        mClose = (ImageView) findViewById(R.id.jh_close);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
    }

    private void initView() {
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the Java string length, the same measure onClick uses for the
                // limit. Example: 201 characters shows "201" in the over-limit colour, and confirm
                // then refuses to send.
                mTvCount.setText(s.length() + "");
                if (s.length() > 200) {
                    mTvCount.setTextColor(mContext.getResources().getColor(R.color.jh_feedback));
                } else {
                    mTvCount.setTextColor(mContext.getResources().getColor(R.color.jh_score_btn));
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_close) {
            dismiss();
        } else if (id == R.id.jh_confirm) {
            // The same untrimmed text is checked against both limits and then sent.
            String content = mEtContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShortToast(R.string.jh_feedback_tip);
            } else if (content.length() > 200) {
                ToastUtil.showShortToast(R.string.jh_feedback_tip_max);
            } else {
                // The event is tracked only after both checks pass, right before the request.
                VelvonexSDK.newInstance().trackEvent("criticism_submit");
                sendFeedback(content);
            }
        }
    }

    private void sendFeedback(String content) {
        // Disabling the button blocks repeat submissions while the request is pending; the
        // callback re-enables it and restores its colour for every status.
        mConfirm.setEnabled(false);
        mConfirm.setBackground(ContextCompat.getDrawable(mContext,  R.drawable.jh_button_gray));
        // getBytes uses the default charset, and Base64.DEFAULT wraps lines and ends the output
        // with a newline. Example: "hi" becomes "aGk=" followed by a newline.
        content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        VelvonexHttpHelper.getInstance().gameFeedback(content, new ApiCallBack<String>() {
            @Override
            public void onFinished(int status, String data) {
                mConfirm.setBackground(ContextCompat.getDrawable(mContext,  R.drawable.jh_button_bind_orange));
                mConfirm.setEnabled(true);
                if (status == 0) {
                    ToastUtil.showShortToast(R.string.jh_feedback_success);
                    // The result of feedbackRecord is not handled here, since it is given a null
                    // callback.
                    VelvonexHttpHelper.getInstance().feedbackRecord(null);
                    dismiss();
                } else {
                    ToastUtil.showShortToast(R.string.jh_feedback_fair);
                }
            }
        });
    }

}
