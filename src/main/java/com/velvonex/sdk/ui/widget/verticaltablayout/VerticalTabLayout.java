/*
 * Builds a vertical tab list inside a ScrollView: one LinearLayout strip holds a TabView per tab,
 * and populate rebuilds the whole strip whenever the adapter or pager is set. Count and look come
 * from the TabAdapter when there is one; otherwise count and plain titles come from the pager's
 * adapter. Selection flows both ways through selectTab. A tap checks the tab and moves the pager,
 * while the page listener checks the tab without moving the pager back. Each selection then
 * scrolls the chosen tab toward the middle.
 */
package com.velvonex.sdk.ui.widget.verticaltablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velvonex.sdk.ui.widget.verticaltablayout.adapter.TabAdapter;
import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;

/**
 * Vertical, scrollable tab strip. Tabs come from a TabAdapter or, without one, from the page
 * titles of the attached ViewPager. Selecting a tab moves the pager, and a page change selects the
 * matching tab.
 */
public class VerticalTabLayout extends ScrollView {
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    /**
     * Index of the checked tab. It survives populate when no pager is attached, and the posted
     * scroll reads it.
     */
    private int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Passes false because the pager has already moved to this page.
            selectTab(position, false);
        }
    };

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rebuilds every tab from the adapter, keeping the current selection.
     */
    public void setTabAdapter(TabAdapter adapter) {
        this.tabAdapter = adapter;
        populate();
    }

    /**
     * Follows the pager's pages; called again after the pager's pages change.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager's listener is removed first, so that pager can no longer change this
            // layout's selection.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        populate();
    }

    private void populate() {
        tabStrip.removeAllViews();
        PagerAdapter pagerAdapter = viewPager == null ? null : viewPager.getAdapter();
        // Example: a TabAdapter with 3 tabs gives 3 tabs even when the pager has 5 pages. Without
        // a TabAdapter or a pager, the strip stays empty.
        int count = tabAdapter != null ? tabAdapter.getCount() : (pagerAdapter == null ? 0 : pagerAdapter.getCount());
        for (int i = 0; i < count; i++) {
            TabView tab = new TabView(getContext());
            if (tabAdapter != null) {
                tab.setIcon(tabAdapter.getIcon(i)).setTitle(tabAdapter.getTitle(i));
                if (tabAdapter.getBackground(i) != 0) {
                    tab.setBackgroundResource(tabAdapter.getBackground(i));
                }
            } else {
                // Reached only without a TabAdapter, so pagerAdapter is not null here: otherwise
                // count would be 0 and the loop would not run.
                CharSequence title = pagerAdapter.getPageTitle(i);
                tab.setTitle(new ITabView.TabTitle.Builder().setContent(title == null ? "" : title.toString()).build());
            }
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position, true));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (count > 0) {
            // The pager's page wins over the remembered index, and either is clamped to the last
            // tab. For example, index 4 with 3 tabs selects tab 2.
            selectTab(Math.min(viewPager != null ? viewPager.getCurrentItem() : selectedPosition, count - 1), false);
        }
    }

    private void selectTab(int position, boolean moveViewPager) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TabView) tabStrip.getChildAt(i)).setChecked(i == position);
        }
        if (moveViewPager && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        // Posted because freshly added tabs have no layout yet, so their top and height would read
        // 0 now. The scroll reads selectedPosition when it runs, so only the latest selection
        // counts.
        post(() -> {
            View tab = tabStrip.getChildAt(selectedPosition);
            if (tab != null) {
                // Centres the tab. Example: a view 600 high with a tab at top 900 and 100 high
                // scrolls to 900 - 250 = 650. ScrollView clamps values past either end.
                smoothScrollTo(0, tab.getTop() - (getHeight() - tab.getHeight()) / 2);
            }
        });
    }

    /**
     * A tab row: optional icon left of the title.
     */
    private static class TabView extends LinearLayout implements ITabView {
        private final ImageView iconView;
        private final TextView titleView;
        private TabTitle title = new TabTitle.Builder().build();

        TabView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padH = dp(10);
            int padV = dp(12);
            setPadding(padH, padV, padH, padV);
            iconView = new ImageView(context);
            iconView.setVisibility(GONE);
            addView(iconView);
            titleView = new TextView(context);
            addView(titleView);
        }

        private int dp(int dp) {
            // Rounds to the nearest pixel: 10dp at density 1.75 is 17.5, and adding 0.5 then
            // truncating gives 18.
            return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public ITabView setIcon(TabIcon icon) {
            // An icon with neither a resource nor a URL counts as no icon, and the image view is
            // hidden instead of taking space.
            if (icon == null || (icon.getIconResId() == 0 && TextUtils.isEmpty(icon.getIconUrl()))) {
                iconView.setVisibility(GONE);
                return this;
            }
            LayoutParams lp = new LayoutParams(
                    icon.getIconWidth() > 0 ? icon.getIconWidth() : LayoutParams.WRAP_CONTENT,
                    icon.getIconHeight() > 0 ? icon.getIconHeight() : LayoutParams.WRAP_CONTENT);
            lp.rightMargin = icon.getMargin();
            iconView.setLayoutParams(lp);
            iconView.setVisibility(VISIBLE);
            if (icon.getIconResId() != 0) {
                iconView.setImageResource(icon.getIconResId());
            } else {
                ColorDrawable grey = new ColorDrawable(Color.parseColor("#EDEDED"));
                // Glide loads the URL asynchronously and shows the same grey drawable while
                // loading and on failure.
                Glide.with(getContext()).load(icon.getIconUrl()).placeholder(grey).error(grey).into(iconView);
            }
            return this;
        }

        @Override
        public ITabView setTitle(TabTitle title) {
            this.title = title == null ? new TabTitle.Builder().build() : title;
            titleView.setText(this.title.getContent());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.title.getTextSize());
            // The colour follows the current selected state, so retitling a checked tab keeps its
            // selected colour.
            titleView.setTextColor(isSelected() ? this.title.getColorSelected() : this.title.getColorNormal());
            return this;
        }

        @Override
        public void setChecked(boolean checked) {
            setSelected(checked);
            titleView.setTextColor(checked ? title.getColorSelected() : title.getColorNormal());
        }
    }
}
