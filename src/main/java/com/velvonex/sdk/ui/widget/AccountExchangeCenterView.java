/*
 * Builds the exchange-center page. It has a header with back and close icons and two tabs, gift
 * code and physical code, kept in step with a pager that holds a GiftBagCodeView and a
 * PhysicalCodeView. The constructor inflates the layout, then fills the view fields, then builds
 * tabs and pages, then wires the header clicks. That order matters because initView and
 * initListener use fields set by initVariable. Choosing a tab moves the pager, and swiping a page
 * selects the matching tab, so the highlight styling lives only in the tab listener. Close and
 * back cast the context to UserCenterBaseActivity and fail for any other host.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 礼品码、兑换码兑换界面
 */
public class AccountExchangeCenterView extends RelativeLayout implements View.OnClickListener {


    private TabLayout mTablayout;
    private MyViewPager myViewPager;
    private TextView mTitle;
    private ImageView mBack;
    private ImageView mClose;
    protected final Context mContext;
    private String[] tabTitles;
    private MyPagerAdapter myPagerAdapter;

    public AccountExchangeCenterView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_exchange_center, this);
        initVariable();
        initView();
        initListener();
    }

    private void initView() {
        mTitle.setText(R.string.jh_exchange_center);
        tabTitles = new String[]{mContext.getResources().getString(R.string.jh_gift_code_title),
                mContext.getResources().getString(R.string.jh_physical_code_title)};
        // Each tab gets its own inflated custom view so its title colour and underline can be
        // restyled per tab. Tab i shows tabTitles[i].
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = mTablayout.newTab();
            View tabView = View.inflate(mContext, R.layout.jh_account_exchange_tablayout, null);
            TextView tabTitle = tabView.findViewById(R.id.jh_tab_title);
            tabTitle.setText(tabTitles[i]);
            tab.setCustomView(tabView);
            mTablayout.addTab(tab);
        }

        // Tab 0 is styled as selected by hand because TabLayout selects the first tab as it is
        // added, before the selection listener below exists, so onTabSelected never fires for it.
        TabLayout.Tab tabAt = mTablayout.getTabAt(0);
        View customView = tabAt.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.jh_tab_title);
        title.setText(tabTitles[0]);
        title.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));
        View jhTabLine = customView.findViewById(R.id.jh_tab_line);
        jhTabLine.setVisibility(VISIBLE);
        tabAt.setCustomView(customView);

        // The TabLayout's first child is the strip holding the tab views. A middle divider on it
        // draws one line between the two tabs, inset 15dp converted to pixels.
        LinearLayout linearLayout = (LinearLayout) mTablayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.jh_tab_divider));
        linearLayout.setDividerPadding(DensityUtil.dip2px(mContext, 15f));

        // Page order must match tabTitles, since both listeners treat tab position and pager index
        // as the same number.
        List<View> views = new ArrayList<>();
        GiftBagCodeView giftBagCodeView = new GiftBagCodeView(mContext);
        views.add(giftBagCodeView);
        PhysicalCodeView physicalCodeView = new PhysicalCodeView(mContext);
        views.add(physicalCodeView);
        myPagerAdapter = new MyPagerAdapter(mContext, views);
        myViewPager.setAdapter(myPagerAdapter);

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                myViewPager.setCurrentItem(tab.getPosition());
                View customView = tab.getCustomView();
                TextView title = (TextView) customView.findViewById(R.id.jh_tab_title);
                title.setText(tabTitles[tab.getPosition()]);
                title.setTextColor(mContext.getResources().getColor(R.color.jh_text_orange));
                View jhTabLine = customView.findViewById(R.id.jh_tab_line);
                jhTabLine.setVisibility(VISIBLE);
                tab.setCustomView(customView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView title = (TextView) customView.findViewById(R.id.jh_tab_title);
                title.setText(tabTitles[tab.getPosition()]);
                title.setTextColor(mContext.getResources().getColor(R.color.jh_tab_text_color));
                View jhTabLine = customView.findViewById(R.id.jh_tab_line);
                jhTabLine.setVisibility(View.INVISIBLE);
                tab.setCustomView(customView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a tab that is already selected goes to the empty onTabReselected, so
                // the tab and pager listeners do not call each other in a loop.
                TabLayout.Tab tabAt = mTablayout.getTabAt(i);
                tabAt.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /***
     * 重置并重新加载各页面数据
     */
    public void loadData() {
        // Goes through the pager's pages and, for each of the two known types, calls resetData and
        // then getData. Views of any other type are skipped.
        List<View> views = myPagerAdapter.getViews();
        for (View view : views) {
            if (view instanceof GiftBagCodeView)  {
                GiftBagCodeView giftBagCodeView = (GiftBagCodeView) view;
                giftBagCodeView.resetData();
                giftBagCodeView.getData();
            } else if (view instanceof PhysicalCodeView){
                PhysicalCodeView physicalCodeView = (PhysicalCodeView) view;
                physicalCodeView.resetData();
                physicalCodeView.getData();
            }

        }
    }

    private void initVariable() {
        mTablayout = (TabLayout) findViewById(R.id.jh_tab_layout);
        myViewPager = findViewById(R.id.jh_view_pager);
        mTitle = findViewById(R.id.jh_head_title);
        mBack = findViewById(R.id.jh_back);
        mClose = findViewById(R.id.jh_close);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_back) {
            back();
        }
    }

    /**
     * Finishes the host activity, which assumes mContext is a UserCenterBaseActivity.
     */
    protected void close() {
        ((UserCenterBaseActivity) mContext).finish();
    }

    /**
     * Passes this view to the activity's personal-center manager so it can return to the main
     * view.
     */
    public void back() {
        ((UserCenterBaseActivity) mContext).getPersonalCenterManager().returnMainView(this);
    }

}
