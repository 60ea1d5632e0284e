/*
 * Holds one FloatView, created with an empty item list, and forwards item updates, show, hide and
 * navigation requests to it.
 */
package com.velvonex.sdk.usercenter.floatwindow;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.UserCenterItem;

import java.util.ArrayList;

public class FloatWindowManager {
    private BaseFloatView<ArrayList<UserCenterItem>> baseFloatView;

    public FloatWindowManager() {
        this.baseFloatView = new FloatView(new ArrayList<UserCenterItem>());
    }

    /**
     * Items can be replaced after construction; FloatView.setItems needs its adapter to exist
     * already.
     */
    public void setFloatItems(ArrayList<UserCenterItem> items) {
        baseFloatView.setItems(items);
    }

    public void show() {
        baseFloatView.show();
    }

    public void hide() {
        // Hiding maps to the float's dismiss.
        baseFloatView.dismiss();
    }

    public void gotoFloatView(boolean isPassword) {
        baseFloatView.gotoFloatView(isPassword);
    }

    public void gotoUserCenter(String itemId) {
        baseFloatView.gotoUserCenter(itemId);
    }

    public void gotoCustomer(RoleInfo roleInfo) {
        baseFloatView.gotoCustomer(roleInfo);
    }
}
