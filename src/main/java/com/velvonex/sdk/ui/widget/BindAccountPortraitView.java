/*
 * Shows the account-binding screen inside a user-center activity. The screen has a list of bind
 * items and a child area that swaps in an email, phone or third-party detail view. Tapping an
 * unbound third-party item signs out of that provider and starts its bind flow. The shared
 * MyApiCallBack first gets the provider login result, which thirdBindLogin turns into a server
 * bind request, and then gets that request's result. back() switches from a detail view to the
 * list, or from the list back to the activity's personal center main view.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.login.ThirdLoginType;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.ui.widget.adapter.BindItemAdapter;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.lang.ref.WeakReference;

public class BindAccountPortraitView extends RelativeLayout implements View.OnClickListener, BindItemAdapter.OnItemClickListener {

    private ImageView mClose;
    protected UserCenterBaseActivity mContext;

    protected RecyclerView mFatherView;
    protected BindItemAdapter mBindItemAdapter;
    private ImageView mBack;
    private TextView headTitle;

    private RelativeLayout mChildView;
    private AccountBindEmailView mBindEmailView;
    private AccountBindPhoneView mBindPhoneView;
    private AccountBindThirdLoginView mBindThirdLoginView;

    /**
     * Created once in the constructor and passed to every provider bind flow, to the phone and
     * third-party child views and to the server bind request, so all their results arrive in
     * MyApiCallBack.onFinished.
     */
    private MyApiCallBack mApiCallBack;
    /**
     * Set on every item tap before any branch runs, so they always hold the latest tap; the
     * bind-success status reads them to open the detail view for that same item.
     */
    private int tempBindType;
    private String tempTitleStr;

    public BindAccountPortraitView(Context context) {
        super(context);
        // The context must be a UserCenterBaseActivity or this cast throws ClassCastException. The
        // activity is used later to finish the screen and to return to the main view.
        mContext = (UserCenterBaseActivity) context;
        LayoutInflater.from(mContext).inflate(R.layout.jh_bind_account, this);
        mApiCallBack = new MyApiCallBack(this);
        initVariable();
        initRecyclerView();
        initListener();

        // The result code is ignored: whatever the outcome, the list rows are redrawn once the
        // user info request answers.
        VelvonexHttpHelper.getInstance().getUserInfo((code, data) -> {
            Log.d("BindAccountPortraitView notifyChanged");
            notifyChanged();
        });
    }

    private void initVariable() {
        mChildView = (RelativeLayout) findViewById(R.id.jh_child_layout);
        mBack = (ImageView) findViewById(R.id.jh_back);
        headTitle = (TextView) findViewById(R.id.jh_head_title);
        mFatherView = (RecyclerView) findViewById(R.id.jh_father_view);
        mClose = (ImageView) findViewById(R.id.jh_close);

        headTitle.setText(R.string.jh_bind_account);
        // The back arrow is always shown because back() handles both leaving a detail view and
        // leaving this screen.
        mBack.setVisibility(VISIBLE);
    }

    protected void initRecyclerView() {
        mFatherView.setLayoutManager(new LinearLayoutManager(mContext));
        mBindItemAdapter = new BindItemAdapter();
        mFatherView.setAdapter(mBindItemAdapter);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mBindItemAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close finishes the whole activity, while back only steps out one level through back().
        int id = v.getId();
        if (id == R.id.jh_close) {
            mContext.finish();
        } else if (id == R.id.jh_back) {
            back();
        }
    }

    // Bind types: 1 facebook, 2 google, 3 twitter, 4 naver, 5 kakao, 6 email, 7 phone, 8 huawei
    @Override
    public void onItemClick(int bindType, String title) {
        // The type and title are stored before the switch so that status 338 in MyApiCallBack,
        // which arrives later and asynchronously, can reopen this item's detail view.
        tempBindType = bindType;
        tempTitleStr = title;
        switch (bindType) {
            case 1:
                // An empty bound id means the provider is not linked yet, so the bind flow starts;
                // otherwise the detail view for the linked account opens. Types 2 to 5 and 8
                // follow the same pattern.
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindFacebook())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    // Signing out of the provider first makes bindThirdAccount start a fresh
                    // login; its result reaches mApiCallBack as one of the statuses handled there.
                    ThirdLoginManager.get().signOut(ThirdLoginType.FACEBOOK);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.FACEBOOK, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindGoogle())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    ThirdLoginManager.get().signOut(ThirdLoginType.GOOGLE);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.GOOGLE, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            case 3:
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindTwitter())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    ThirdLoginManager.get().signOut(ThirdLoginType.TWITTER);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.TWITTER, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            case 4:
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindNaver())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    ThirdLoginManager.get().signOut(ThirdLoginType.NAVER);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.NAVER, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            case 5:
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindKakao())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    ThirdLoginManager.get().signOut(ThirdLoginType.KAKAO);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.KAKAO, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            // Email and phone skip the bound check and always open their input view.
            case 6:
            case 7:
                headTitle.setText(title);
                changeEmailPhoneView(bindType);
                break;
            case 8:
                if (TextUtils.isEmpty(AccountManager.newInstance().getAccount().getBindHuawei())) {
                    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
                    ThirdLoginManager.get().signOut(ThirdLoginType.HUAWEI);
                    ThirdLoginManager.get().bindThirdAccount(mContext, ThirdLoginType.HUAWEI, mApiCallBack);
                } else {
                    headTitle.setText(title);
                    changeThirdLoginView(bindType);
                }
                break;
            // Unknown types only overwrite the stored type and title; nothing on screen changes.
            default:
                break;
        }
    }

    private void changeEmailPhoneView(int bindType) {
        // The list is hidden and the child area cleared before one view is added, so only one
        // detail view shows at a time. Each detail view is created on first use and reused on
        // later taps.
        mFatherView.setVisibility(GONE);
        mChildView.removeAllViews();
        // A type other than 6 or 7 leaves the child area empty but still makes it visible.
        if (bindType == 6) {
            if (mBindEmailView == null) {
                mBindEmailView = new AccountBindEmailView(mContext);
            }
            mChildView.addView(mBindEmailView);
        } else if (bindType == 7) {
            if (mBindPhoneView == null) {
                mBindPhoneView = new AccountBindPhoneView(mContext, mApiCallBack);
            }
            // Phone replaces the title set by onItemClick with its own string.
            headTitle.setText(R.string.jh_modify_phone);
            mChildView.addView(mBindPhoneView);
        }
        mChildView.setVisibility(VISIBLE);
    }

    private void changeThirdLoginView(int bindType) {
        mFatherView.setVisibility(GONE);
        mChildView.removeAllViews();
        if (mBindThirdLoginView == null) {
            mBindThirdLoginView = new AccountBindThirdLoginView(mContext, mApiCallBack);
        }
        // One third-party view serves all providers; setLogo relabels it for the tapped type on
        // each visit.
        mBindThirdLoginView.setLogo(bindType);
        mChildView.addView(mBindThirdLoginView);
        mChildView.setVisibility(VISIBLE);
    }

    private static class MyApiCallBack implements ApiCallBack<LoginResult> {
        /**
         * The weak reference lets the view be collected while a login or bind request is pending.
         * If the view is gone, the callback only shows an error toast.
         */
        WeakReference<BindAccountPortraitView> weakReference;

        public MyApiCallBack(BindAccountPortraitView view) {
            this.weakReference = new WeakReference<>(view);
        }

        // Third-party login results start a bind request; bind request results update the view
        @Override
        public void onFinished(int status, LoginResult result) {
            // The progress dialog is hidden for every status, because both the provider flow and
            // the bind request show it before they start.
            DialogHelper.hideProgressDialog();
            BindAccountPortraitView view = weakReference.get();
            if (view == null) {
                ToastUtil.showShortToast(R.string.jh_unknown_error);
                return;
            }
            // Three groups: provider login statuses call thirdBindLogin with the matching item
            // type (16→1, 18→2, 24→3, 22→4, 328→5, 327→8); failure statuses only toast; and 338 to
            // 343 change this view or open a tip dialog.
            switch (status) {
                case 16:
                    view.thirdBindLogin(result, 1);
                    break;
                case 17:
                case 19:
                    ToastUtil.showLongToast(R.string.jh_bind_fail);
                    break;
                case 18:
                    view.thirdBindLogin(result, 2);
                    break;
                case 22:
                    view.thirdBindLogin(result, 4);
                    break;
                case 23:
                case 25:
                    ToastUtil.showLongToast(R.string.jh_bind_fail);
                    break;
                case 24:
                    view.thirdBindLogin(result, 3);
                    break;
                case 326:
                case 329:
                    ToastUtil.showLongToast(R.string.jh_bind_fail);
                    break;
                case 327:
                    view.thirdBindLogin(result, 8);
                    break;
                case 328:
                    view.thirdBindLogin(result, 5);
                    break;
                // On success the list is redrawn first, then the stored title and type reopen that
                // account's detail view. Example: a tap on type 2 stores 2, and status 338 then
                // calls changeThirdLoginView(2).
                case 338:
                    view.notifyChanged();
                    ToastUtil.showLongToast(R.string.jh_bind_success);
                    view.headTitle.setText(view.tempTitleStr);
                    view.changeThirdLoginView(view.tempBindType);
                    break;
                // back() closes the detail view if one is open; if the list is already showing, it
                // returns to the personal center main view.
                case 340:
                case 343:
                    view.back();
                    break;
                case 339:
                    // The tip text here is the server's message, while status 342 uses a fixed
                    // local string.
                    AccountBindTipDialog dialog = new AccountBindTipDialog(view.mContext, result.getMessage());
                    dialog.show();
                    break;
                case 342:
                    AccountBindTipDialog dialog1 = new AccountBindTipDialog(view.mContext, view.mContext.getString(R.string.jh_bind_fail_tip));
                    dialog1.show();
                    break;
                default:
                    break;
            }
        }
    }

    private void thirdBindLogin(LoginResult result, int bindType) {
        // The dialog hidden at the start of onFinished is shown again here, and this request's
        // result returns through the same callback.
        DialogHelper.showProgressDialog(mContext, R.string.jh_bind_account_process);
        Model model = new Model();
        // The bind type selects the user_from value; a type outside 1 to 5 and 8 leaves it unset.
        if (bindType == 1) {
            Log.d("facebook bind request");
            model.getUser().setUser_from("facebook");
        } else if (bindType == 2) {
            Log.d("google bind request");
            model.getUser().setUser_from("google");
        } else if (bindType == 3) {
            Log.d("twitter bind request");
            model.getUser().setUser_from("twitter");
        } else if (bindType == 8) {
            Log.d("huawei bind request");
            model.getUser().setUser_from("huawei");
        } else if (bindType == 4) {
            Log.d("naver bind request");
            model.getUser().setUser_from("naver");
        } else if (bindType == 5) {
            Log.d("kakao bind request");
            model.getUser().setUser_from("kakao");
        }
        // User id and session id come from the signed-in account, while nickname, user name and
        // openid come from the provider login result, so one request carries both sides of the
        // link.
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setNick_name(result.getAccount().getNickName());
        model.getUser().setUser_name(result.getAccount().getUserName());
        model.getUser().setOpenid(result.getAccount().getOpenId());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        VelvonexHttpHelper.getInstance().bindAccount(model, mApiCallBack);
    }

    private void notifyChanged() {
        // Redraws every row of the list.
        mBindItemAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false when it only closed a detail view and true when it handed control to the
     * personal center manager. A GONE list is the marker that a detail view is open.
     */
    public boolean back() {
        if (mFatherView.getVisibility() == GONE) {
            headTitle.setText(R.string.jh_bind_account);
            mFatherView.setVisibility(VISIBLE);
            mChildView.removeAllViews();
            mChildView.setVisibility(GONE);
            // The rows are redrawn on the way back to the list, so they show the account data as
            // it stands now.
            notifyChanged();
            return false;
        } else {
            mContext.getPersonalCenterManager().returnMainView(this);
            return true;
        }
    }
}
