/*
 * Shows a text message popup with a title and content from the intent, reporting its first display
 * and its closing. setIntent fills the fields that initView writes into the views, so onCreate
 * runs it before them. Both the close button and the back key post the same click event to
 * ObserverManager before finishing.
 */
package com.velvonex.sdk.ui.msgtips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;

public class TextMsgTipsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mContent;
    private ImageView mClose;
    private boolean mCloseable;
    private int msgId;
    private int sense;
    private String contentStr;
    private String titleStr;
    private boolean mHasReportShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_msg_tips_text);
        setIntent();
        initVariable();
        initView();
        initListener();
    }

    private void setIntent(){
            Intent intent = getIntent();
            if(intent != null){
                contentStr = intent.getStringExtra("content");
                sense = getIntent().getIntExtra("sense",0);
                msgId = getIntent().getIntExtra("id", 0);
                titleStr = intent.getStringExtra("title");
                // Unlike the image and queue popups, the close button is hidden by default when
                // the closeable extra is missing.
                mCloseable = intent.getBooleanExtra("closeable",false);
            }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reports once, on the first gain of focus, through MessageTipsAction and a show event
        // with an empty link; the flag blocks repeats.
        if(hasFocus && !mHasReportShow){
            mHasReportShow = true;
            MessageTipsAction.getInstance().reportMessageTipClose(msgId);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupShow(msgId,sense,1,titleStr,""));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
            if (id == R.id.jh_close) {
                // 点击关闭按钮
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,1,titleStr,""));
                finish();
            }
    }

    @Override
    public void initVariable() {
        mTitle = findViewById(R.id.jh_title);
        mContent = findViewById(R.id.jh_content);
        mClose = findViewById(R.id.jh_close);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mTitle.setText(titleStr);
        mContent.setText(contentStr);
        // Hidden with INVISIBLE so the layout keeps its space; the back key still closes the popup
        // and reports it.
        mClose.setVisibility(mCloseable ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    public void onBackPressed() {
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,1,titleStr,""));
        finish();
    }
}
