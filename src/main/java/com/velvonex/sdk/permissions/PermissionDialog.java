/*
 * Shows a modal prompt about app permissions and reports the user's choice through an ApiCallBack
 * as code 0 (confirm or OK) or 1 (cancel or back). The layout is set in the constructor, and
 * onCreate then looks up and wires the views before choosing the text from the type and message
 * given at construction. Every reporting path dismisses the dialog before calling back.
 */
package com.velvonex.sdk.permissions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private ApiCallBack<String> apiCallBack;


    private TextView mTitleTv;

    private TextView mMsgTv;

    private TextView mCancel;

    private TextView mConfirm;

    private TextView permissionOk;


    private int type;

    private String msg;

    private RelativeLayout relayout;


    public PermissionDialog(Context context,int type, String msg, ApiCallBack<String> apiCallBack) {
        super(context, R.style.jh_auto_login_dialog_style);
        // Taps outside do not close it, so the dialog closes only through paths that report a
        // code.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_permission_tip_dialog);
        this.apiCallBack = apiCallBack;
        this.type=type;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化变量
        initVariable();
        //初始化监听器
        initListener();
        setText();
    }

    /**
     * Types 3 and 2 keep both buttons and share a title, differing only in the confirm label. Type
     * 1 hides the two-button row and shows the single OK view. Any other type keeps the layout's
     * defaults, and an empty or null msg keeps the layout's message text.
     */
    private void setText(){
        // 3: 永久拒绝，2: 拒绝，1: 提示
        if(type==3){
            mConfirm.setText(R.string.jh_permission_setting_go);
            mTitleTv.setText(R.string.jh_never_ask_title);
        }
        if(type==2){
            mConfirm.setText(R.string.jh_ask_permission_again);
            mTitleTv.setText(R.string.jh_never_ask_title);
        }
        if(type==1){
            relayout.setVisibility(View.GONE);
            permissionOk.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(msg)) {
            mMsgTv.setText(msg);
        }
    }

    private void initListener(){
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        permissionOk.setOnClickListener(this);
    }


    //初始化变量
    private void initVariable() {
        permissionOk=findViewById(R.id.jh_permission_ok);
        relayout=findViewById(R.id.jh_relayout);
        mTitleTv=findViewById(R.id.jh_title_text);
        mMsgTv=findViewById(R.id.jh_msg_text);
        mConfirm=findViewById(R.id.jh_permission_confirm);
        mCancel=findViewById(R.id.jh_permission_cancel);
    }

    @Override
    public void onBackPressed() {
        dismiss();
        apiCallBack.onFinished(1,"");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any clicked view dismisses first; confirm and the single OK both report 0, cancel
        // reports 1.
        dismiss();
        if(id==mConfirm.getId()){
            apiCallBack.onFinished(0,"");
        }else if(id==mCancel.getId()){
            apiCallBack.onFinished(1,"");
        }else if (id==permissionOk.getId()){
            apiCallBack.onFinished(0,"");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses and reports 1, the same as cancel; every other key returns true and so
        // counts as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            apiCallBack.onFinished(1,"");
            return false;
        }
        return true;
    }

}
