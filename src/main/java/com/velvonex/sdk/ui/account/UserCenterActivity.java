/*
 * Fills the user-center screen with a vertical tab layout linked to a pager that cannot be swiped.
 * A tab adapter builds each tab's icon and title from mTabList. A page listener records the
 * selected position and calls changWebView for it. The base activity receives a map of named
 * content views, and onDestroy clears the tab list and the view map.
 */
package com.velvonex.sdk.ui.account;

import android.util.ArrayMap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.AccountExchangeCenterView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordView;
import com.velvonex.sdk.ui.widget.AccountTermsConfigurationView;
import com.velvonex.sdk.ui.widget.AccountUserProtocolView;
import com.velvonex.sdk.ui.widget.BindAccountLandView;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterView;
import com.velvonex.sdk.ui.widget.verticaltablayout.VerticalTabLayout;
import com.velvonex.sdk.ui.widget.verticaltablayout.adapter.TabAdapter;
import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.Log;

import java.util.Map;

/**
 * @Description UserCenterActivity 会员中心
 */
public class UserCenterActivity extends UserCenterBaseActivity {

  private VerticalTabLayout mTabLayout;

  /**
   * The icon and title are read from mTabList each time the layout asks, so the adapter keeps no
   * copy of its own.
   */
  @Override
  public void setTabAdapter() {
    mTabLayout.setTabAdapter(
        new TabAdapter() {
          @Override
          public int getCount() {
            return mTabList.size();
          }

          @Override
          public ITabView.TabIcon getIcon(int position) {
            UserCenterItem item = mTabList.get(position);
            // Type 1 items carry a drawable resource id, and other items supply their icon object
            // directly. Both kinds are drawn at 14 by 16 dp with a 4 dp margin.
            if (item.getType() == 1) {
              return new ITabView.TabIcon.Builder()
                  .setIcon(item.getIconResId())
                  .setIconSize(
                      DensityUtil.dip2px(mContext, 14),
                      DensityUtil.dip2px(mContext, 16))
                  .setIconMargin(DensityUtil.dip2px(mContext, 4))
                  .build();
            } else {
              return new ITabView.TabIcon.Builder()
                  .setIcon(item.getIcon())
                  .setIconSize(
                      DensityUtil.dip2px(mContext, 14),
                      DensityUtil.dip2px(mContext, 16))
                  .setIconMargin(DensityUtil.dip2px(mContext, 4))
                  .build();
            }
          }

          @Override
          public ITabView.TabTitle getTitle(int position) {
            UserCenterItem item = mTabList.get(position);
            // Two colors, orange and white, are passed for the title's text states, with text at
            // size 12.
            return new ITabView.TabTitle.Builder()
                .setContent(item.getTitle())
                .setTextColor(
                    mContext.getResources().getColor(R.color.jh_text_orange),
                    mContext.getResources().getColor(R.color.jh_white))
                .setTextSize(12)
                .build();
          }

          @Override
          public int getBackground(int position) {
            // Returns 0 for every tab background and null for every badge.
            return 0;
          }

          @Override
          public ITabView.TabBadge getBadge(int position) {
            return null;
          }
        });
    // Removing the listener before adding it keeps a single registration when setTabAdapter runs
    // more than once.
    myViewPager.removeOnPageChangeListener(pageChangeListener);
    myViewPager.addOnPageChangeListener(pageChangeListener);
  }

  private ViewPager.OnPageChangeListener pageChangeListener =
      new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
          selectPosition = position;
            changWebView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
      };

  @Override
  public void setupWithViewPager() {
    mTabLayout.setupWithViewPager(myViewPager);
  }

  @Override
  public Map<String, View> initPersonalCenterManagerViewMap() {
    // Six views go in, one under the literal key "personal" and five under the base-class key
    // constants. Each view is built with mContext.
    Map<String, View> map = new ArrayMap<>();
    map.put("personal", new PersonalCenterView(mContext));
    map.put(BIND_ACCOUNT, new BindAccountLandView(mContext));
    map.put(EDIT_PASSWORD, new AccountModifyPasswordView(mContext));
    map.put(USE_PROTOCOL, new AccountUserProtocolView(mContext));
    map.put(EXCHANGE_CENTER, new AccountExchangeCenterView(mContext));
    map.put(TERMS_CONFIGURATION, new AccountTermsConfigurationView(mContext));
    return map;
  }

  @Override
  public void initVariable() {
    try {
      // Assigned first, because the adapter and the views it creates use mContext.
      mContext = this;
      mTabLayout = findViewById(R.id.jh_tab_layout);
      myViewPager = findViewById(R.id.jh_view_pager);
      // With paging off, pages change only when a tab is selected, never by swiping.
      myViewPager.setPagingEnabled(false);
      initTabList();
      setTabAdapter();
    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  @Override
  public void initListener() {
  }

  @Override
  public void initView() {
    super.initView();
  }

  @Override
  protected void onDestroy() {
    // Both collections are cleared and nulled if present, and any error is only logged.
    // super.onDestroy is still called afterwards.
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
      Log.e("UserCenterActivity onDestroy error " + e);
      e.printStackTrace();
    }
    super.onDestroy();
  }
}
