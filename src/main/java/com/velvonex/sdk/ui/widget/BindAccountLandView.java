/*
 * Sets up the bind-account list inherited from BindAccountPortraitView as a two-column grid. It
 * overrides only initRecyclerView, adding divider lines and a fresh BindItemAdapter.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.widget.adapter.BindItemAdapter;
import com.velvonex.sdk.utils.DensityUtil;

public class BindAccountLandView extends BindAccountPortraitView {
    public BindAccountLandView(Context context) {
        super(context);
    }

    @Override
    protected void initRecyclerView() {
        // Two columns, so for example four items form two rows.
        mFatherView.setLayoutManager(new GridLayoutManager(mContext, 2));
        CommItemDecoration dividerItemDecoration = CommItemDecoration.createVertical(mContext, mContext.getResources().getColor(R.color.jh_listview_line_color), DensityUtil.dip2px(mContext, 1));
        // Adds one vertical and one horizontal decoration, each 1dp converted to pixels, in the
        // list line color, so cells get lines in both directions.
        mFatherView.addItemDecoration(dividerItemDecoration);
        CommItemDecoration dividerItemDecoration1 = CommItemDecoration.createHorizontal(mContext, mContext.getResources().getColor(R.color.jh_listview_line_color), DensityUtil.dip2px(mContext, 1));
        mFatherView.addItemDecoration(dividerItemDecoration1);
        mBindItemAdapter = new BindItemAdapter();
        mFatherView.setAdapter(mBindItemAdapter);
    }
}
