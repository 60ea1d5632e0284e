/*
 * Shows the same personal-center panel as its parent, but as a two-column grid with divider lines.
 * Only initView is replaced, and the parent's loading and click handling are unchanged.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.utils.DensityUtil;

public class PersonalCenterView extends PersonalCenterPortraitView {
    public PersonalCenterView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        /*加线*/
        CommItemDecoration commItemDecoration = CommItemDecoration.createVertical(mContext, mContext.getResources().getColor(R.color.jh_listview_line_color), DensityUtil.dip2px(mContext, 1.0F));
        mRecyclerView.addItemDecoration(commItemDecoration);
        CommItemDecoration commItemDecoration1 = CommItemDecoration.createHorizontal(mContext, mContext.getResources().getColor(R.color.jh_listview_line_color), DensityUtil.dip2px(mContext, 1.0F));
        mRecyclerView.addItemDecoration(commItemDecoration1);
        mPersonalCenterItemAdapter = new PersonalCenterItemAdapter(getContext(), items);
        mRecyclerView.setAdapter(mPersonalCenterItemAdapter);
        String account = mContext.getResources().getString(R.string.jh_account);
        mUser.setText(String.format(account, AccountManager.newInstance().getUser().getName()));
        showVipLogo();
    }
}
