/*
 * Builds a tabbed user-center screen from the serialized bean in the launching intent. Each bean
 * item becomes a tab entry and a page view in a pager adapter, while subclasses build the tab
 * strip and supply the personal-center views. onCreate runs initVariable, initView and
 * initListener in that order, then opens the password page when the intent asked for it. The inner
 * manager swaps pages inside the personal tab's pager slot and records the open sub-page in the
 * shared index field so the back key can route to it. Back presses and activity results go first
 * to the current page when it implements IView.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.common.IView;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.login.ThirdLoginManager;
import com.velvonex.sdk.social.SocialManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountExchangeCenterView;
import com.velvonex.sdk.ui.widget.AccountLoadView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordView;
import com.velvonex.sdk.ui.widget.AccountTermsConfigurationView;
import com.velvonex.sdk.ui.widget.AccountUserProtocolView;
import com.velvonex.sdk.ui.widget.AccountWebView;
import com.velvonex.sdk.ui.widget.BindAccountPortraitView;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.UserCenterFaqView;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.widget.webview.WebViewBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UserCenterBaseActivity extends BaseActivity {
    /**
     * Created from the application context in onCreate, returned by getWebView, and destroyed and
     * nulled in onDestroy.
     */
    protected WebViewBase webViewBase;
    protected ArrayList<UserCenterItem> mTabList;
    protected Context mContext;
    protected PersonalCenterManager mPersonalCenterManager;
    /**
     * Set from the intent's "new_password" extra in initTabList and read once in onCreate after
     * initialization.
     */
    protected boolean newPassword;
    protected MyViewPager myViewPager;
    protected MyPagerAdapter myPagerAdapter;
    /**
     * Key of the personal-center sub-page on screen, or empty when the main personal view is
     * shown. Item clicks set it, and onKeyDown clears it after the sub-page's back().
     */
    protected String index = "";
    /**
     * Index of the tab chosen by the bean's id. It stays 0 when no item matches, and the portrait
     * page listener later overwrites it.
     */
    protected int selectPosition = 0;
    /**
     * Copied from the bean only when an item matches the bean id. changWebView consumes it on the
     * first load of that tab.
     */
    protected String subActivityId;

    /**
     * These strings are both the marks sent by the personal view's item clicks and the keys of the
     * manager's viewMap.
     */
    public String BIND_EMAIL = "bindEmail";
    public String BIND_ACCOUNT = "bindAccount";
    public String USE_PROTOCOL = "useProtocol";
    public String EDIT_PASSWORD = "editPassword";
    public String ACCOUNT_CHANGE = "accountChange";
    public String BIND_TEL_NUMBER = "bindTelNumber";
    public String RECHARGE_CENTER = "rechargeCenter";
    public String EXCHANGE_CENTER = "exchangeCenter";
    public String TERMS_CONFIGURATION = "termsConfiguration";
    public String ACCOUNT_CANCELLATION = "accountCancellation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_usercenter);
        // A construction failure is only printed, leaving webViewBase null while the rest of the
        // screen still builds.
        try {
            this.webViewBase = new WebViewBase(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initVariable();
        initView();
        initListener();
        // This check runs after initialization because both newPassword and the manager are only
        // set while the tab list is built.
        if (newPassword && mPersonalCenterManager != null) {
            mPersonalCenterManager.notifyEditPassword();
        }
    }

    /**
     * 获取tabLayout view
     */
    protected View getItemView(int position, UserCenterItem item) {
        // The checks run in order: identifier "personal", identifier "faq", type 2, then the
        // customer identifiers. So a type-2 item with identifier "faq" gets the FAQ view, and a
        // type-2 "customer" item gets a web view rather than the customer view.
        String itemIdentifier = item.getItemIdentifier();
        //个人中心，包括各种子页面
        if ("personal".equals(itemIdentifier)) {
            // The manager is created for the first "personal" item's position only. A later
            // "personal" item reuses it and receives the same view instance.
            if (mPersonalCenterManager == null) {
                mPersonalCenterManager = new PersonalCenterManager(position);
            }
            // This returns null when the subclass map has no "personal" entry.
            return mPersonalCenterManager.viewMap.get(itemIdentifier);
        } else if ("faq".equals(itemIdentifier)) { //我的问题
            return new UserCenterFaqView(mContext);
        } else if (item.getType() == 2) { //内嵌的url链接
            return new AccountWebView(mContext, item);
        } else if ("customer".equals(itemIdentifier) || "vip_customer".equals(itemIdentifier)) { //在线客服
            return getCustomerView();
        } else { //占位
            return new AccountLoadView(mContext);
        }
    }

    /**
     * Builds the customer-service view by reflection through its Activity constructor. Any failure
     * yields null, and that null is then stored as the tab's page.
     */
    private View getCustomerView() {
        View view;
        try {
            Class<?> clazz = Class.forName("com.velvonex.customer" +
                    ".widget.CustomerView");
            Constructor constructor = clazz.getConstructor(Activity.class);
            // The cast requires mContext to be this activity, as the subclass's initVariable sets
            // it.
            view = (View) constructor.newInstance(
                    (Activity) mContext);
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Acts on the tab just selected according to its item. Type 2 loads the link into its embedded
     * web view. The "naver" identifier, type 3 or 5, and type 4 each open something outside and
     * finish the activity. Type 1 reloads a terms page sitting in that slot. Any exception, such
     * as an out-of-range position, is printed and ignored.
     */
    protected void changWebView(int tabPosition) {
        try {
            UserCenterItem item = mTabList.get(tabPosition);
            int type = item.getType();
            String itemIdentifier = item.getItemIdentifier();
            if (type == 2) { //内嵌的url链接
                List<View> views = myPagerAdapter.getViews();
                // The instanceof guard skips the load when the slot holds another view, such as a
                // type-2 item that matched "personal" or "faq" first.
                if (views.get(tabPosition) instanceof AccountWebView) {
                    AccountWebView accountWebView = (AccountWebView) views.get(tabPosition);
                    String jumpLink = item.getJumpLink();
                    // The sub-activity id is appended once and then cleared, so only the first
                    // load of the preselected tab carries it. Example: link L with id "7" loads L
                    // + "?type=7", or L + "&type=7" when L already has a query.
                    if (!TextUtils.isEmpty(subActivityId)) {
                        jumpLink = jumpLink + (jumpLink.contains("?") ? "&" : "?") + "type=" + subActivityId;
                        subActivityId = null;
                    }
                    accountWebView.loadUrl(jumpLink);
                }
            } else if ("naver".equals(itemIdentifier)) {
                LoginUiManager.get().openNaverBBS();
                finish();
            } else if (type == 3 || type == 5) { //外跳浏览器
                ApkInfo.gotoBrowser(item.getJumpLink());
                finish();
            } else if (type == 4) { //外跳浏览器并登录
                ApkInfo.gotoBrowserAndLogin(item.getJumpLink());
                finish();
            } else if (type == 1) {
                List<View> views = myPagerAdapter.getViews();
                // A type-1 slot reloads only when it currently holds the terms page, for example
                // after the personal tab swapped that page in.
                if (views.get(tabPosition) instanceof AccountTermsConfigurationView) {
                    AccountTermsConfigurationView termsConfigurationView = (AccountTermsConfigurationView) views.get(tabPosition);
                    termsConfigurationView.loadUrl();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills mTabList and the pager's view list in one pass, so index i means the same item in both
     * lists. If several items match the bean id, the last match sets selectPosition and
     * subActivityId. A missing extra makes the bean null, and the resulting exception is logged,
     * leaving mTabList empty or partly filled.
     */
    protected void initTabList() {
        try {
            mTabList = new ArrayList<>();
            Intent intent = getIntent();
            UserCenterBean userCenterBean = (UserCenterBean) intent.getSerializableExtra("action_params");

            List<UserCenterItem> itemList = userCenterBean.getItemList();
            List<View> views = new ArrayList<>();
            for (int i = 0; i < itemList.size(); i++) {
                // Each item id must be non-null, since equals is called on it. A null id throws
                // and ends the loop early.
                if (itemList.get(i).getId().equals(userCenterBean.getId())) {
                    this.selectPosition = i;
                    this.subActivityId = userCenterBean.getSubActivityId();
                }
                mTabList.add(itemList.get(i));
                views.add(getItemView(i, itemList.get(i)));
            }
            // The adapter keeps this list, and replaceView later edits the same list by index.
            myPagerAdapter = new MyPagerAdapter(this, views);
            //设置显示的标签集合
            myViewPager.setAdapter(myPagerAdapter);
            setupWithViewPager();

            // Without the extra, newPassword keeps its default of false.
            if (intent.hasExtra("new_password")) {
                newPassword = intent.getBooleanExtra("new_password", false);
            }
        } catch (Exception e) {
            Log.e("initTabList error " + e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the personal views, the tab list and the web view before the superclass
        // teardown. Any exception is logged so super.onDestroy still runs.
        try {
            // When a subclass has already nulled viewMap, this block is skipped and
            // mPersonalCenterManager keeps its reference.
            if (mPersonalCenterManager != null && mPersonalCenterManager.viewMap != null) {
                mPersonalCenterManager.viewMap.clear();
                mPersonalCenterManager.viewMap = null;
                mPersonalCenterManager = null;
            }
            if (mTabList != null) {
                mTabList.clear();
                mTabList = null;
            }
            if (webViewBase != null) {
                webViewBase.onDestroyWebview();
                webViewBase = null;
            }
        } catch (Exception e) {
            Log.e("UserCenterBaseActivity onDestroy error " + e);
            e.printStackTrace();
        }

        super.onDestroy();

    }

    public PersonalCenterManager getPersonalCenterManager() {
        return mPersonalCenterManager;
    }

    /**
     * Rebuilds the tab strip from mTabList. replaceView calls it after every page swap.
     */
    public abstract void setTabAdapter();

    /**
     * Links the tab strip to myViewPager. It is called after the adapter is set and again after
     * each swap.
     */
    public abstract void setupWithViewPager();

    /**
     * The result must hold a PersonalCenterPortraitView under "personal", plus the sub-page keys
     * the click handler uses. It is called once per manager.
     */
    public abstract Map<String, View> initPersonalCenterManagerViewMap();

    /**
     * Owns every view that can appear in the personal tab and swaps them in and out of pager slot
     * tabIndex.
     */
    public class PersonalCenterManager {
        Map<String, View> viewMap;

        private int tabIndex;

        PersonalCenterManager(int tabIndex) {
            this.tabIndex = tabIndex;
            // The map must exist before the click listener is registered, because registration
            // reads "personal" from it.
            this.viewMap = initPersonalCenterManagerViewMap();
            this.setPersonalCenterViewOnItemClickListener();
        }

        void setPersonalCenterViewOnItemClickListener() {
            PersonalCenterPortraitView personalCenterView =
                    (PersonalCenterPortraitView) viewMap.get("personal");
            // Without a main personal view, no click listener is set and the sub-pages can only be
            // reached through notifyEditPassword.
            if (personalCenterView == null) {
                return;
            }
            // Each recognized mark records index and swaps the main view for its sub-page. Any
            // other mark, including BIND_EMAIL and ACCOUNT_CHANGE, is ignored.
            personalCenterView.setOnItemClickListener(
                    (parent, position, mark) -> {
                        Log.d("onItemClick, position = " + position +
                                ", mark = " + mark);
                        if (mark.equals(EDIT_PASSWORD)) {
                            index = EDIT_PASSWORD;
                            replaceView(viewMap.get("personal"), viewMap.get(EDIT_PASSWORD));
                        } else if (mark.equals(BIND_ACCOUNT)) {
                            index = BIND_ACCOUNT;
                            replaceView(viewMap.get("personal"), viewMap.get(BIND_ACCOUNT));
                        } else if (mark.equals(USE_PROTOCOL)) {
                            index = USE_PROTOCOL;
                            replaceView(viewMap.get("personal"), viewMap.get(USE_PROTOCOL));
                        } else if (mark.equals(BIND_TEL_NUMBER)) {
                            index = BIND_TEL_NUMBER;
                            replaceView(viewMap.get("personal"), viewMap.get(BIND_TEL_NUMBER));
                        } else if (mark.equals(EXCHANGE_CENTER)) {
                            index = EXCHANGE_CENTER;
                            // The exchange page is placed in the pager first and then told to load
                            // its data.
                            replaceView(viewMap.get("personal"), viewMap.get(EXCHANGE_CENTER));
                            ((AccountExchangeCenterView) mPersonalCenterManager.viewMap.get(EXCHANGE_CENTER)).loadData();
                        } else if (mark.equals(TERMS_CONFIGURATION)) {
                            index = TERMS_CONFIGURATION;
                            replaceView(viewMap.get("personal"), viewMap.get(TERMS_CONFIGURATION));
                        }
                    }
            );
        }

        /**
         * 回到主头像
         */
        public void returnMainView(View currentView) {
            // This swaps whatever view is passed back to the main personal view, but it leaves
            // index unchanged.
            replaceView(currentView, viewMap.get("personal"));
        }

        /**
         * 显示修改密码页面
         */
        public void notifyEditPassword() {
            // Unlike the click path, this swap does not set index.
            replaceView(viewMap.get("personal"), viewMap.get(EDIT_PASSWORD));
        }

        public void notifyPersonBindEmail() {
            // The cast and the call throw when "personal" is missing or is another view type.
            PersonalCenterPortraitView view = (PersonalCenterPortraitView) viewMap.get("personal");
            view.notifyChanged();
        }

        /**
         * Puts nextView into slot tabIndex of the adapter's list and removes currentView from the
         * pager's children. It then refreshes the adapter and reruns setupWithViewPager and
         * setTabAdapter so the custom tabs are rebuilt over the changed pages.
         */
        private void replaceView(View currentView, View nextView) {
            List<View> views = myPagerAdapter.getViews();
            views.remove(tabIndex);
            views.add(tabIndex, nextView);
            myPagerAdapter.setViews(views);
            myViewPager.removeView(currentView);
            myPagerAdapter.notifyDataSetChanged();
            setupWithViewPager();
            setTabAdapter();
        }
    }

    @Override
    public void initView() {
        try {
            if (selectPosition != 0) {
                myViewPager.setCurrentItem(selectPosition);
            }
            if (selectPosition == 0) {
                // The key is the prefix plus the uid, so uid "42" gives "person_red_point42" in
                // file "velvonex_file".
                SPUtil.saveToSharedPreferences("person_red_point" + AccountManager.newInstance().getUser().getUid(), true, "velvonex_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key path returns false. A current page implementing IView handles the key
        // itself; otherwise an open sub-page is sent back; otherwise the activity finishes. Any
        // exception also finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (myViewPager != null && myPagerAdapter != null) {
                    int currentItem = myViewPager.getCurrentItem();
                    View view = myPagerAdapter.getViews().get(currentItem);
                    if (view instanceof IView) {
                        ((IView) view).onBackPressed();
                        return false;
                    }
                }

                // A null manager throws here, and the catch then finishes the activity.
                if (!TextUtils.isEmpty(index) && mPersonalCenterManager.viewMap.containsKey(index)) {
                    if (index.equals(EDIT_PASSWORD)) {
                        AccountModifyPasswordView modifyPasswordView = (AccountModifyPasswordView) mPersonalCenterManager.viewMap.get(index);
                        modifyPasswordView.back();
                        index = "";
                    } else if (index.equals(USE_PROTOCOL)) {
                        AccountUserProtocolView userProtocolView = (AccountUserProtocolView) mPersonalCenterManager.viewMap.get(index);
                        userProtocolView.back();
                        index = "";
                    } else if (index.equals(EXCHANGE_CENTER)) {
                        AccountExchangeCenterView exchangeCenterView = (AccountExchangeCenterView) mPersonalCenterManager.viewMap.get(index);
                        exchangeCenterView.back();
                        index = "";
                    } else if (index.equals(TERMS_CONFIGURATION)) {
                        AccountTermsConfigurationView termsConfigurationView = (AccountTermsConfigurationView) mPersonalCenterManager.viewMap.get(index);
                        termsConfigurationView.back();
                        index = "";
                    } else if (index.equals(BIND_ACCOUNT)) {
                        BindAccountPortraitView bindAccountView = (BindAccountPortraitView) mPersonalCenterManager.viewMap.get(index);
                        // back() reports whether the bind page actually left. index is kept while
                        // the page stays open, so the next back press reaches it again.
                        if (bindAccountView.back()) {
                            index = "";
                        }
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                this.finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public WebViewBase getWebView() {
        return webViewBase;
    }

    /**
     * Detaches the clients, removes the view from its parent and stops loading, but keeps the
     * reference so onDestroy can still destroy it.
     */
    public void clearWebView() {
        try {
            if (webViewBase != null) {
                Log.d("clearWebView");

                webViewBase.setWebViewClient(null);
                webViewBase.setWebChromeClient(null);
                ViewParent parent = webViewBase.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webViewBase);
                }
                webViewBase.stopLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterBaseActivity onActivityResult, requestCode = " + requestCode);
        // The current page gets the result first, and then both the social and third-login
        // managers always receive it as well.
        if (myViewPager != null && myPagerAdapter != null) {
            int currentItem = myViewPager.getCurrentItem();
            View view = myPagerAdapter.getViews().get(currentItem);
            if (view instanceof IView) {
                ((IView) view).onActivityResult(requestCode, resultCode, data);
            }
        }
        SocialManager.get().onActivityResult(requestCode, resultCode, data);
        ThirdLoginManager.get().onActivityResult(requestCode, resultCode, data);

    }
}
