/*
 * Hosts the email login and registration views as the two pages of a pager that cannot be swiped,
 * and hands a login result back to its caller. onCreate builds one shared ApiCallBack first,
 * because initView constructs both page views with it. The pages report server status codes
 * through that callback. The callback then switches pages (334, 335), shows an error (1), or on 0
 * clears the cached source activity, email and password and finishes with RESULT_OK. A cached
 * FROM_PROTOCOL_ACTIVITY flag puts registration first and is reset to an empty string once read.
 * Back relaunches the cached src_activity, or SwitchAccountActivity when none is cached.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountLoginAndRegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returns the value read from the launch bundle in initVariable; it is null when the intent
     * carried no action_params.
     */
    public LoginFrom getLoginFrom() {
        return loginFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_account_login_and_regist);
        // Must exist before initView runs, since both page views are constructed with this
        // callback.
        mApiCallBack = new MyApiCallBack(this);
        initVariable();
        initView();
        initListener();
    }

    private MyViewPager myViewPager;
    private MyPagerAdapter myPagerAdapter;
    private ImageView mBack;
    private ImageView mLogoImg;
    private AccountLoginView accountLoginView;
    private AccountRegistView accountRegistView;
    private LoginFrom loginFrom;
    /**
     * True when the registration view sits at page 0; the callback uses it to map status codes to
     * the right page index.
     */
    private boolean isFromProtocol;
    private MyApiCallBack mApiCallBack;

    @Override
    public void initVariable() {
        myViewPager = (MyViewPager) findViewById(R.id.jh_view_pager);
        mBack = findViewById(R.id.jh_back);
        mLogoImg = findViewById(R.id.jh_trigirls_logo_img);

        Intent intent = getIntent();
        // The source activity name is cached so back() can relaunch it. back() and a login clear
        // it again.
        if (intent != null && intent.getBundleExtra("action_params") != null) {
            Bundle params = intent.getBundleExtra("action_params");
            if (params.getString("src_activity") != null) {
                CacheUtil.getInstance().setValue("src_activity",
                        intent.getBundleExtra("action_params").getString("src_activity"));
            }
            // Also copied unchanged into the result intent by handlerResult, so a missing extra
            // yields a null login_from there.
            loginFrom = (LoginFrom) params.getSerializable("login_from");
        }
        // For this SDK flavour, the default logo from the layout is replaced with a different
        // drawable.
        if (SdkInfo.get().isDreamStar()) {
            mLogoImg.setImageResource(R.drawable.jh_meta_dream_logo);
        }
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        List<View> viewList = new ArrayList<>();
        accountLoginView = new AccountLoginView(this, mApiCallBack);
        accountRegistView = new AccountRegistView(this, mApiCallBack);

        // Acts as a one-shot flag: any non-empty value reorders the pages, and the value is
        // blanked right after so the next launch opens on login.
        String value = CacheUtil.getInstance().getValue("FROM_PROTOCOL_ACTIVITY");
        if (!TextUtils.isEmpty(value)) {
            isFromProtocol = true;
            viewList.add(accountRegistView);
            viewList.add(accountLoginView);
            CacheUtil.getInstance().setValue("FROM_PROTOCOL_ACTIVITY", "");
        } else {
            isFromProtocol = false;
            viewList.add(accountLoginView);
            viewList.add(accountRegistView);
        }
        myPagerAdapter = new MyPagerAdapter(this, viewList);
        // With swiping off, the shown code changes pages only through setCurrentItem in the
        // callback (status 334 or 335).
        myViewPager.setPagingEnabled(false);
        myViewPager.setAdapter(myPagerAdapter);
        // With two pages, this keeps both views attached, so text typed on one page survives
        // switching to the other.
        myViewPager.setOffscreenPageLimit(myPagerAdapter.getCount());
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Posting defers the relayout until after the current selection handling has
                // returned on the UI thread.
                myViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myViewPager.requestLayout();
                    }
                }, 20);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public <T> void handlerResult(int statusCode,T data) {
        // The unchecked cast assumes a LoginResult, which is what MyApiCallBack passes.
        LoginResult loginResult = (LoginResult) data;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", loginFrom);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_back) {
            back();
        }
    }

    private static class MyApiCallBack implements ApiCallBack<LoginResult> {

        /**
         * The pending request holds the activity only weakly, so it can be collected; get() then
         * returns null and the callback falls into the error toast.
         */
        WeakReference<AccountLoginAndRegistActivity> weakReference;

        public MyApiCallBack(AccountLoginAndRegistActivity mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            AccountLoginAndRegistActivity weakReferenceActivity = weakReference.get();
            // A null result shows the generic error even while the activity is alive, and the page
            // stays unchanged.
            if (loginResult == null || weakReferenceActivity == null) {
                ToastUtil.showShortToast(R.string.jh_unknown_error);
                return;
            }
            Log.d("AccountLoginAndRegistActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = "
                    + loginResult.toString());
            switch (statusCode) {
                case 0:
                    weakReferenceActivity.hideMyDialog();
                    // Clears the cache before finishing, so a later back() cannot relaunch a stale
                    // source screen.
                    weakReferenceActivity.clearCache();
                    weakReferenceActivity.handlerResult(statusCode,loginResult);

                    break;
                // Selects whichever index holds the login view: with isFromProtocol true the order
                // is register, login, so 1; otherwise 0.
                case 334:
                    weakReferenceActivity.myViewPager.setCurrentItem(weakReferenceActivity.isFromProtocol ? 1 : 0, false);

                    break;
                case 335:
                    // Mirror of 334 for the registration view: index 0 when it was placed first,
                    // else 1.
                    weakReferenceActivity.myViewPager.setCurrentItem(weakReferenceActivity.isFromProtocol ? 0 : 1, false);
                    break;
                // Unlike 0, this keeps the activity open and leaves the cached values in place, so
                // the user can retry.
                case 1:
                    weakReferenceActivity.hideMyDialog();
                    ToastUtil.showShortToast(loginResult.getMessage());

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * super is not called, so the system default of finishing this activity does not run here;
     * back() decides what comes next.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        String srcActivity = CacheUtil.getInstance().getValue("src_activity");
        if (!TextUtils.isEmpty(srcActivity)) {
            try {
                // The cached value must be a fully qualified class name; a bad name throws, and
                // the exception is caught and logged below.
                Class<?> clazz = Class.forName(srcActivity);
                startActivityForResult(clazz, new Bundle());
            } catch (Exception e) {
                Log.e("back error" + e);
                e.printStackTrace();
            }
        } else {
            startActivityForResult(SwitchAccountActivity.class, new Bundle());
        }
        // Runs on every path, including after a failed class lookup, so a bad cached name is
        // attempted only once.
        clearCache();
    }


    /**
     * Removes the same three keys that ForgetPasswordActivity clears; CacheUtil is a shared
     * singleton, so these values are visible across the account screens.
     */
    private void clearCache() {
        CacheUtil.getInstance().remove("src_activity");
        CacheUtil.getInstance().remove("email");
        CacheUtil.getInstance().remove("password");
    }
}
