/*
 * Portrait variant of the password form that adds a line with the current user's name, formatted
 * through R.string.jh_account.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.core.R;

/**
 * 竖屏修改密码
 */
public class AccountModifyPasswordPortraitView extends AccountModifyPasswordView {

    private TextView mUser;

    public AccountModifyPasswordPortraitView(Context context) {
        super(context);
    }

    @Override
    public void initVariable() {
        // Both overrides run inside the superclass constructor, so mUser must stay without an
        // initializer or it would be reset after that constructor returns.
        mUser = (TextView) findViewById(R.id.jh_user);
        super.initVariable();
    }

    @Override
    public void initView() {
        mUser.setText(String.format(mContext.getResources().getString(R.string.jh_account), AccountManager.newInstance().getUser().getName()));
        super.initView();
    }
}
