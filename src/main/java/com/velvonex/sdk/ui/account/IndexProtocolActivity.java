/*
 * Protocol agreement screen shown before the account home. The title fills the jh_agree_tip format
 * string with the host app's name, and the logo is swapped when SdkInfo reports isDreamStar. Each
 * of the three buttons first notifies observers with an event from AfActionUtils, passing 1, 2 or
 * 3 to tell the buttons apart, then opens another activity with a "from_index_protocol" flag. Only
 * the confirm button records agreement through AccountManager, before it opens
 * AccountIndexActivity.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.ApkInfo;

/**
 * 首页的协议activity
 */
public class IndexProtocolActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLogoImg;
    private TextView mTitle;
    private Button mLeftProtocolBtn;
    private Button mRightProtocolBtn;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_index_protocol_activity);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mConfirm = findViewById(R.id.jh_confirm);
        mTitle = findViewById(R.id.jh_title);
        mLeftProtocolBtn = findViewById(R.id.jh_left_protocol_btn);
        mRightProtocolBtn = findViewById(R.id.jh_right_protocol_btn);
        mLogoImg =(ImageView) findViewById(R.id.jh_trigirls_logo_img);
    }

    @Override
    public void initListener() {
        mLeftProtocolBtn.setOnClickListener(this);
        mRightProtocolBtn.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        String tipStr = getResources().getString(R.string.jh_agree_tip);
        String thirdAppName = ApkInfo.getApkName();
        // The format string receives the app name as its argument.
        mTitle.setText(String.format(tipStr, thirdAppName));
        if (SdkInfo.get().isDreamStar()) {
            mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        if (v.getId() == R.id.jh_left_protocol_btn) {
            // Both protocol buttons open UserProtocolActivity; only this flag, true here and false
            // for the right button, tells that screen which button was pressed.
            bundle.putBoolean("from_index_protocol", true);
          ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClickProtocolButton(
              1,1));
            startActivityForResult(UserProtocolActivity.class,bundle);
        } else if (v.getId() == R.id.jh_right_protocol_btn) {
          ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClickProtocolButton(
              2,1));
            bundle.putBoolean("from_index_protocol", false);
            startActivityForResult(UserProtocolActivity.class,bundle);
        } else if (v.getId() == R.id.jh_confirm) {
          ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClickProtocolButton(
              3,1));
          // Agreement is stored before navigating, so the next screen already finds it confirmed.
          AccountManager.newInstance().confirmProtocol();
          bundle.putBoolean("from_index_protocol", true);
          startActivityForResult(AccountIndexActivity.class,bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key event as handled, so the default back handling is not
        // started from this key press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
