/*
 * Displays an image message popup described by intent extras and reports its display and clicks.
 * setIntent must run before the view setup because initView and the click handlers read the fields
 * it fills. The first window focus sends a single report to MessageTipsAction and a show event to
 * ObserverManager. Closing or tapping the image posts a click event, and tapping the image also
 * follows jumpLink through ApkInfo.
 */
package com.velvonex.sdk.ui.msgtips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.ApkInfo;

public class ImageMsgTipsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mContentImgView;
    private ImageView mCloseImgView;
    private int msgId;
    private int jumpType;
    private int sense;
    private String imageUrl;
    private String jumpLink;
    private String titleStr;
    private boolean mCloseable;
    /**
     * Guards the show report so that regaining focus later, for example after a dialog, does not
     * send it twice.
     */
    private boolean mHasReportShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_msg_tips_image);
        setIntent();
        initVariable();
        initListener();
        initView();
    }

    private void setIntent(){
        Intent intent = getIntent();
        if(intent != null){
            imageUrl = intent.getStringExtra("image_url");
            sense = intent.getIntExtra("sense",0);
            msgId =intent.getIntExtra("id",0);
            titleStr = intent.getStringExtra("title");
            // When the extras are absent, closeable defaults to true and jump_type to 1, and the
            // numeric ids default to 0.
            mCloseable = intent.getBooleanExtra("closeable",true);
            jumpType = intent.getIntExtra("jump_type",1);
            jumpLink = intent.getStringExtra("jump_link");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus, rather than onCreate, marks the moment the popup is actually on screen; the flag
        // is set before reporting, so the report happens once per instance.
        if(hasFocus && !mHasReportShow){
            mHasReportShow = true;
            MessageTipsAction.getInstance().reportMessageTipClose(msgId);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupShow(msgId,sense,2,titleStr,jumpLink));
        }
    }

    @Override
    public void initVariable() {
        mTitle = findViewById(R.id.jh_title);
        mCloseImgView = findViewById(R.id.jh_close);
        mContentImgView = findViewById(R.id.jh_iv_content);
    }

    @Override
    public void initListener() {
        mCloseImgView.setOnClickListener(this);
        mContentImgView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        try {
            mTitle.setText(titleStr);
            // INVISIBLE rather than GONE keeps the close button's space in the layout when it is
            // hidden.
            mCloseImgView.setVisibility(mCloseable ? View.VISIBLE : View.INVISIBLE);
            Glide.with(ImageMsgTipsActivity.this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mContentImgView);
        }catch (Exception e) {
            e.printStackTrace();
        }
        Glide.with(ImageMsgTipsActivity.this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mContentImgView);
    }

    @Override
    public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.jh_close) {
                // 关闭按钮
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,2, titleStr,jumpLink));
                finish();
            } else if (id == R.id.jh_iv_content) {
                //响应跳转
                ApkInfo.jumpToLink(titleStr,jumpLink,jumpType);
                finish();
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(2,msgId,sense,2,titleStr,jumpLink));
            }
    }

    @Override
    public void onBackPressed() {
        // Back is reported the same way as the close button, even when the close button is hidden.
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPopupClick(1,msgId,sense,2, titleStr,jumpLink));
        finish();
    }
}
