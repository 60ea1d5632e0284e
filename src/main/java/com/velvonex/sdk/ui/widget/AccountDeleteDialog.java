/*
 * Asks the user to confirm an account deletion and reports the choice through the ApiCallBack
 * given to the constructor. Confirm reports code 0 with an empty string, and cancel or the back
 * key reports code 1 with an empty string. Each path dismisses the dialog before calling the
 * callback. Buttons are looked up and get their listeners in onCreate, so the dialog must be shown
 * before clicks reach onClick.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

public class AccountDeleteDialog extends Dialog implements View.OnClickListener {

    /**
     * Final and never null-checked, so a null callback would fail on the first button or back
     * press.
     */
    private final ApiCallBack<String> apiCallBack;
    private TextView mConfirm;
    private TextView mCancel;


    public AccountDeleteDialog(Context context, ApiCallBack<String> apiCallBack) {
        super(context, R.style.jh_auto_login_dialog_style);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_account_delete_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.dimAmount = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.apiCallBack = apiCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initListener();
    }

    private void initListener() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void initVariable() {
        mConfirm = findViewById(R.id.jh_confirm);
        mCancel = findViewById(R.id.jh_cancel);
    }


    @Override
    public void onBackPressed() {
        dismiss();
        apiCallBack.onFinished(1, "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissed before the id check, so the dialog closes whichever button was pressed.
        dismiss();
        if (id == mConfirm.getId()) {
            apiCallBack.onFinished(0, "");
        }else if (id == mCancel.getId()){
            apiCallBack.onFinished(1, "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default handling: it dismisses, reports 1, and
        // returns false. Every other key returns true, so the dialog consumes it and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            apiCallBack.onFinished(1, "");
            return false;
        }
        return true;
    }
}
