/*
 * Portrait user center that shows one custom TabItemView per tab above a pager with swiping turned
 * off. Selecting a page records it in selectPosition, highlights and scrolls to its tab, and runs
 * changWebView. Unselecting a tab restores its normal colors. initVariable finds the views, builds
 * the pages and then the tabs, and this class supplies the six personal-center views the manager
 * swaps.
 */
package com.velvonex.sdk.ui.account;

import android.graphics.Color;
import android.util.ArrayMap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.AccountExchangeCenterView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordPortraitView;
import com.velvonex.sdk.ui.widget.AccountTermsConfigurationView;
import com.velvonex.sdk.ui.widget.AccountUserProtocolView;
import com.velvonex.sdk.ui.widget.BindAccountPortraitView;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.TabItemView;
import com.velvonex.sdk.utils.Log;

import java.util.Map;

public class UserCenterPortraitActivity extends UserCenterBaseActivity {
    private TabLayout mTabLayout;

    /**
     * Page selection drives both the tab highlight and the per-item action, so a rebuilt tab strip
     * picks up the highlight again through selectPosition.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectPosition = position;
            changeTabSelect(mTabLayout.getTabAt(position));
            mTabLayout.setScrollPosition(position, 0, true);
            changWebView(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only unselection is handled here, because highlighting happens through the page listener.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            if (tab != null) {
                changeTabNormal(tab);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    @Override
    public void setTabAdapter() {
        // All tabs are removed and re-added in mTabList order, so tab i always matches page i
        // after each swap.
        mTabLayout.removeAllTabs();
        TabLayout.Tab tab;

        for (UserCenterItem item : mTabList) {
            tab = mTabLayout.newTab();
            // Type-1 items use a resource icon, and a null getIconResId throws when it is unboxed.
            if (item.getType() == 1) {
                tab.setCustomView(new TabItemView(this, item.getTitle(), item.getIconResId().intValue()));
            } else {
                tab.setCustomView(new TabItemView(this, item.getTitle(), item.getIcon()));
            }
            //添加此TAB到 TabLayout
            mTabLayout.addTab(tab);
        }
        // Removing before adding keeps repeated calls, one per page swap, from stacking duplicate
        // listeners.
        myViewPager.removeOnPageChangeListener(pageChangeListener);
        myViewPager.addOnPageChangeListener(pageChangeListener);

        mTabLayout.removeOnTabSelectedListener(tabSelectedListener);
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Rebuilt tabs start uncolored, so the tab at selectPosition is highlighted again.
        changeTabSelect(mTabLayout.getTabAt(selectPosition));
    }

    @Override
    public void setupWithViewPager() {
        mTabLayout.setupWithViewPager(myViewPager);
    }

    @Override
    public Map<String, View> initPersonalCenterManagerViewMap() {
        // The keys match the base-class constants the click handler and onKeyDown look up.
        // BIND_TEL_NUMBER has no entry here.
        Map<String, View> viewMap = new ArrayMap<>();
        viewMap.put("personal", new PersonalCenterPortraitView(mContext));
        viewMap.put(BIND_ACCOUNT, new BindAccountPortraitView(mContext));
        viewMap.put(EDIT_PASSWORD, new AccountModifyPasswordPortraitView(mContext));
        viewMap.put(USE_PROTOCOL, new AccountUserProtocolView(mContext));
        viewMap.put(EXCHANGE_CENTER, new AccountExchangeCenterView(mContext));
        viewMap.put(TERMS_CONFIGURATION, new AccountTermsConfigurationView(mContext));
        return viewMap;
    }

    private void changeTabSelect(TabLayout.Tab tab) {
        if (tab == null) return;
        try {
            View customView = tab.getCustomView();
            if (customView instanceof TabItemView) {
                TabItemView tabItem = (TabItemView) customView;
                tabItem.setTextViewColor(getResources().getColor(R.color.jh_text_orange));
                // The color string is ARGB, so the leading "ff" gives a fully opaque tint.
                tabItem.setColorFilter(Color.parseColor("#fffd6b00"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect:" + e.getMessage());
        }
    }

    private void changeTabNormal(TabLayout.Tab tab) {
        if (tab == null) return;
        try {
            View customView = tab.getCustomView();
            if (customView instanceof TabItemView) {
                TabItemView tabItem = (TabItemView) customView;
                tabItem.setTextViewColor(getResources().getColor(R.color.jh_white));
                tabItem.setColorFilter(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect" + e.getMessage());
        }
    }

    @Override
    public void initVariable() {
        try {
            mContext = this;
            mTabLayout = findViewById(R.id.jh_tab_layout);
            myViewPager = findViewById(R.id.jh_view_pager);
            // With paging disabled, pages change only through tab selection or setCurrentItem.
            myViewPager.setPagingEnabled(false);
            // initTabList must run before setTabAdapter, because the tabs are built from mTabList.
            // Any failure finishes the activity.
            initTabList();
            setTabAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void initView() {
        super.initView();
        try {
            if (selectPosition != 0) {
                // Runs 200 ms later, after the base initView has moved the pager, so that the tab
                // strip scrolls to the preselected tab.
                mTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTabLayout.setScrollPosition(selectPosition, 0, true);
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the personal views and the tab list, then lets the base class destroy the web
        // view.
        try {
            if (mPersonalCenterManager != null && mPersonalCenterManager.viewMap != null) {
                mPersonalCenterManager.viewMap.clear();
                mPersonalCenterManager.viewMap = null;
            }
            if (mTabList != null) {
                mTabList.clear();
                mTabList = null;
            }
        } catch (Exception e) {
            Log.e("UserCenterPortActivity onDestroy error " + e);
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
