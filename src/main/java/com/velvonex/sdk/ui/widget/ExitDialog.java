/*
 * Shows a centered confirmation dialog with the full-screen window flag and reports the user's
 * choice through the ApiCallBack given to the constructor. Each button and the back key report a
 * status code with an empty string. The dialog is dismissed before each callback. The button views
 * are looked up in onCreate, so the click handling depends on the dialog having been shown.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

/**
 * 退出
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
    private Button mExit;
    private Button mCancel;

    private ApiCallBack<String> apiCallBack;

    public ExitDialog(Context context, ApiCallBack<String> apiCallBack) {
        super(context, R.style.jh_auto_login_dialog_style);
        // Outside taps are ignored, so only the buttons or the back key close the dialog.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_exit);
        Window mWindow = this.getWindow();
        if (mWindow != null) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mWindow.setGravity(Gravity.CENTER);
        }
        this.apiCallBack = apiCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initListener();
    }

    private void initListener() {
        mExit.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void initVariable() {
        mExit = (Button) findViewById(R.id.jh_exit_confirm);
        mCancel = (Button) findViewById(R.id.jh_exit_cancel);
    }

    // 15: exit cancelled, 14: exit confirmed
    @Override
    public void onBackPressed() {
        dismiss();
        apiCallBack.onFinished(15, "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here as well as in onBackPressed, and the event is still passed
        // on to the superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            apiCallBack.onFinished(15, "");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismisses on any click; a view that is neither button closes the dialog without a
        // callback.
        dismiss();
        // The ids are read from the buttons found in initVariable, so this comparison relies on
        // onCreate having run.
        if (id == mExit.getId()) {
            apiCallBack.onFinished(14, "");
        } else if (id == mCancel.getId()) {
            apiCallBack.onFinished(15, "");
        }
    }
}
