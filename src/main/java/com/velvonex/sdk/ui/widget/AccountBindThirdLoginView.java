/*
 * Shows one bound third-party login account with a button to unbind it. After construction the
 * caller must call setLogo(type), which picks the provider and sets userFrom and bindType for the
 * later unbind. A click unbinds only if the account's getGender() value is 1 or more than one
 * usable provider is bound; otherwise a tip dialog is shown. On server success (code 0) the
 * provider is signed out locally and 340 is reported to the caller.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.login.ThirdLoginType;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

public class AccountBindThirdLoginView extends RelativeLayout implements View.OnClickListener {
    private TextView mThirdLoginTv;
    private TextView mThirdLoginTip;
    private Button mUnbindBtn;
    private Context mContext;
    /**
     * Provider string sent to the server as user_from; null until setLogo has matched a known
     * type.
     */
    private String userFrom;
    /**
     * Type passed to setLogo: 1 Facebook, 2 Google, 3 Twitter, 4 Naver, 5 Kakao, 8 Huawei.
     * signThirdLoginOut reads it again after the unbind.
     */
    private int bindType;
    private ImageView mThirdLoginImg;
    private ApiCallBack<LoginResult> mApiCallBack;


    public AccountBindThirdLoginView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        super(context);
        this.mContext = context;
        this.mApiCallBack = apiCallBack;
        LayoutInflater.from(context).inflate(R.layout.jh_account_bind_third_login, this);
        this.initVariable();
    }


    private void initVariable() {
        mThirdLoginImg = (ImageView) this.findViewById(R.id.jh_third_login_img);
        mThirdLoginTv = (TextView) this.findViewById(R.id.jh_third_login_text);
        mThirdLoginTip = (TextView) this.findViewById(R.id.jh_third_login_tip);
        mUnbindBtn = (Button) this.findViewById(R.id.jh_unbinding);
        this.mUnbindBtn.setOnClickListener(this);
    }


    /**
     * Fills the name, tip, icon and button text for the chosen provider from the account's bound
     * identifier. An unknown type changes only bindType and leaves the other fields as they were.
     */
    public void setLogo(int type) {
        this.bindType = type;
        switch (type) {
            case 1:
                userFrom = "facebook";
                mUnbindBtn.setText(R.string.jh_unbind_facebook);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindFacebook());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Facebook"));
                mThirdLoginImg.setImageResource(R.drawable.jh_facebook_logo);
                break;
            case 2:
                userFrom = "google";
                mUnbindBtn.setText(R.string.jh_unbind_google);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindGoogle());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Google"));
                mThirdLoginImg.setImageResource(R.drawable.jh_google_logo);
                break;
            case 3:
                userFrom = "twitter";
                mUnbindBtn.setText(R.string.jh_unbind_twitter);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindTwitter());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Twitter"));
                mThirdLoginImg.setImageResource(R.drawable.jh_twitter_logo);
                break;
            case 4:
                userFrom = "naver";
                mUnbindBtn.setText(R.string.jh_unbind_naver);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindNaver());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Naver"));
                mThirdLoginImg.setImageResource(R.drawable.jh_naver_logo);
                break;
            case 8:
                userFrom = "huawei";
                mUnbindBtn.setText(R.string.jh_unbind_huawei);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindHuawei());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Huawei"));
                mThirdLoginImg.setImageResource(R.drawable.jh_huawei_bind_logo);
                break;
            case 5:
                userFrom = "kakao";
                mUnbindBtn.setText(R.string.jh_unbind_kakao);
                mThirdLoginTv.setText(AccountManager.newInstance().getAccount().getBindKakao());
                mThirdLoginTip.setText(mContext.getResources().getString(R.string.jh_unbind_tip, "Kakao"));
                mThirdLoginImg.setImageResource(R.drawable.jh_kakao_logo);
                break;
            default:
                break;

        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_unbinding) {
            // Example: if only Google is bound and its module is present, the count is 1, so the
            // dialog is shown unless the getGender() value is 1.
            if (AccountManager.newInstance().getAccount().getGender() == 1 || getBindTotalNum() > 1) {
                unBind();
            } else {
                new AccountBindTipDialog(mContext, mContext.getString(R.string.jh_unbind_fail_tip)).show();
            }
        }
    }

    private void unBind() {
        DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
        Model model = new Model();
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setUser_from(userFrom);
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        // The callback receives a status int and a message; any non-zero status just shows the
        // server message, and the view stays unchanged.
        VelvonexHttpHelper.getInstance().unbindAccount(model, (i, s) -> {
            DialogHelper.hideProgressDialog();
            if(i == 0) {
                ToastUtil.showLongToast(R.string.jh_unbind_success);
                // The local provider session is ended only after the server confirms the unbind.
                signThirdLoginOut();
                // 340 is reported with a null result, so the caller must not read the result for
                // this status.
                mApiCallBack.onFinished(340, null);
            } else {
                ToastUtil.showLongToast(s);
            }
        });
    }

    /**
     * 判断绑定列表中登陆成功的个数
     */
    private int getBindTotalNum() {
        // A provider counts only if its bound identifier is non-empty and its login module is
        // present. Example: Facebook and Google bound with no Facebook module gives 1.
        int bindCount = 0;
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindFacebook())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.FACEBOOK)) {
                bindCount += 1;
            }
        }
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindGoogle())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.GOOGLE)) {
                bindCount += 1;
            }
        }
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindTwitter())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.TWITTER)) {
                bindCount += 1;
            }
        }
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindHuawei())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.HUAWEI)) {
                bindCount += 1;
            }
        }
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindKakao())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.KAKAO)) {
                bindCount += 1;
            }
        }
        if (!TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindNaver())) {
            if(ThirdLoginManager.get().hasLoginModule(ThirdLoginType.NAVER)) {
                bindCount += 1;
            }
        }
        return bindCount;
    }

    /**
     * Maps bindType to the matching login type. A type with no case signs nothing out.
     */
    private void signThirdLoginOut() {
        switch(bindType) {
            case 1:
                ThirdLoginManager.get().signOut(ThirdLoginType.FACEBOOK);
                break;
            case 2:
                ThirdLoginManager.get().signOut(ThirdLoginType.GOOGLE);
                break;
            case 3:
                ThirdLoginManager.get().signOut(ThirdLoginType.TWITTER);
                break;
            case 4:
                ThirdLoginManager.get().signOut(ThirdLoginType.NAVER);
                break;
            case 8:
                ThirdLoginManager.get().signOut(ThirdLoginType.HUAWEI);
                break;
            case 5:
                ThirdLoginManager.get().signOut(ThirdLoginType.KAKAO);
                break;
        }

    }
}
