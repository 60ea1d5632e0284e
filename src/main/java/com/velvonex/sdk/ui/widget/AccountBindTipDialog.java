/*
 * Shows a modal, dimmed tip dialog whose message is passed to the constructor and kept until
 * onCreate binds it to the layout's text view. The confirm button and the back key both dismiss
 * the dialog, and a touch outside it does not because the constructor turns that off. Nothing is
 * reported back to the caller.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.sdk.core.R;

public class AccountBindTipDialog extends Dialog implements View.OnClickListener {

    private String tipStr;

    private TextView mTipTv;
    private Button mGood;

    public AccountBindTipDialog(Context context, String tip) {
        super(context, R.style.jh_auto_login_dialog_style);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_account_bind_tip_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Dim level runs from 0 (no dimming) to 1 (black), and it only applies together with the
        // FLAG_DIM_BEHIND flag added two lines below.
        lp.dimAmount = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Stored here and applied in initVariable, which runs from onCreate when the dialog is
        // first shown.
        tipStr = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    private void initVariable() {
        mTipTv = findViewById(R.id.jh_tip_tv);
        mGood = findViewById(R.id.jh_confirm);

        mGood.setOnClickListener(this);

        mTipTv.setText(tipStr);
    }


    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_confirm){
            dismiss();
        }
    }
}
