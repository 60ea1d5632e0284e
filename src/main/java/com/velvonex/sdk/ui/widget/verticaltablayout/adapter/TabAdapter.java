/*
 * Describes tabs by position for VerticalTabLayout. The layout asks getCount first, then the icon,
 * title and background for each index from 0 to count − 1.
 */
package com.velvonex.sdk.ui.widget.verticaltablayout.adapter;

import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;

/**
 * Supplies the look of each tab of a VerticalTabLayout.
 */
public interface TabAdapter {
    int getCount();

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    /**
     * Background drawable resource of the tab, 0 for none.
     */
    int getBackground(int position);

    /**
     * Badge of the tab, null for none.
     */
    ITabView.TabBadge getBadge(int position);
}
