/*
 * Hosts a single CustomerView inside the layout root and hands it the activity's back presses,
 * activity results and destruction. onCreate reads an optional role record and edit flag from the
 * "custom" bundle extra, then inflates the layout and runs initVariable, initView and initListener
 * in that order. initView needs mRoot, which only initVariable looks up, so that order must be
 * kept.
 */
package com.velvonex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velvonex.customer.R;
import com.velvonex.customer.widget.CustomerView;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.RxUtil;

public class CustomerActivity extends BaseActivity {

    private CustomerView customerView;
    private RoleInfo roleInfo;
    private boolean openEdit;
    private RelativeLayout mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("custom");
            // Without the bundle, roleInfo stays null and openEdit stays false, and both values
            // are still passed to CustomerView.
            if (bundle != null) {
                roleInfo = (RoleInfo) bundle.getSerializable("role_info");
                openEdit = bundle.getBoolean("customer_open_edit");
            }
        }
        RxUtil.getInstance().setRxJavaErrorHandler();
        setContentView(R.layout.jh_customer);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mRoot = findViewById(R.id.jh_root);
    }

    @Override
    public void initView() {
        // The true argument is fixed here, while the other two come from the intent.
        customerView = new CustomerView(this,true, roleInfo, openEdit);
        mRoot.addView(customerView);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onBackPressed() {
        // The base back handling is not called, so whether the activity closes is left entirely to
        // CustomerView.
        customerView.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        customerView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // customerView is created in initView during onCreate, so it is set by the time
        // destruction runs.
        customerView.onDestroy();
    }
}
