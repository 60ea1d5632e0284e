/*
 * Forgot-password tip screen that keeps the LoginFrom passed in the "action_params" bundle and
 * hands it to whichever screen it opens next. The commit button opens ForgetPasswordActivity; the
 * back arrow and the system back key both open AccountLoginAndRegistActivity instead of simply
 * closing. A result delivered through handlerResult is wrapped in an intent with the status code,
 * the origin and a flag to show the auto-login dialog, and returned as RESULT_OK.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;

public class PasswordTipActivity extends BaseActivity implements View.OnClickListener {

  private LoginFrom loginFrom;
  private ImageView mBack;
  private TextView titleTv, text;
  private Button emailPassword;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jh_password_tip);
    initVariable();
    initListener();
    initView();
  }

  @Override public void initVariable() {
    Bundle params = this.getIntent().getBundleExtra("action_params");
    // The launching intent must carry an "action_params" bundle; the value read here is the only
    // state this screen passes on.
    loginFrom = (LoginFrom) params.getSerializable("login_from");
    mBack = (ImageView) findViewById(R.id.jh_back);
    text = (TextView) findViewById(R.id.jh_text_1);
    emailPassword = (Button) findViewById(R.id.jh_commit);
    titleTv = (TextView) findViewById(R.id.jh_title_tv);
  }

  @Override public void initListener() {
    mBack.setOnClickListener(this);
    emailPassword.setOnClickListener(this);
    // The texts are set here, so initView has nothing left to do.
    titleTv.setText(R.string.jh_forget_password);
    // The tip string is parsed as HTML so any markup in it renders as styled text.
    text.setText(Html.fromHtml(getResources().getString(R.string.jh_forgot_tip)));
  }

  @Override public void initView() {

  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.jh_back) {
      back();
    } else if (v.getId() == R.id.jh_commit) {
      Bundle params = new Bundle();
      params.putSerializable("login_from",loginFrom);
      startActivityForResult(ForgetPasswordActivity.class, params);
    }
  }

  @Override public void onBackPressed() {
    back();
  }

  private void back() {
    Bundle params = new Bundle();
    params.putSerializable("login_from",loginFrom);
    startActivityForResult(AccountLoginAndRegistActivity.class, params);
  }

  @Override public <T> void handlerResult(int resultCode, T data) {
    // data must be a LoginResult, or this cast throws ClassCastException.
    LoginResult result = (LoginResult) data;
    Intent intent = new Intent();
    intent.putExtra("user_info", result);
    intent.putExtra("status_code", resultCode);
    intent.putExtra("show_auto_login_dialog", true);
    intent.putExtra("login_from", loginFrom);
    setResult(Activity.RESULT_OK, intent);
    // Finishing right after setResult hands the packed result back to the activity that started
    // this one.
    finish();
  }
}
