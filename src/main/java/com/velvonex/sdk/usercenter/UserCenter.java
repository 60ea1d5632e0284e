/*
 * Builds the floating user-center menu from a server navigation list and forwards navigation
 * requests to a float window manager. init must run first, because it creates the manager and the
 * identifier-keyed title and icon tables; until then every public method returns without acting.
 * showFloatWindow fetches the list on each call, converts it into menu items, stores them in the
 * manager, and shows the window only on success when SdkInfo allows a float view. Each successful
 * fetch also resets and then sets the customer-service flag in SdkInfo.
 */
package com.velvonex.sdk.usercenter;

import android.util.ArrayMap;

import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.NavigationItem;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.IUserCenter;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.usercenter.floatwindow.FloatWindowManager;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCenter implements IUserCenter {
    private FloatWindowManager mFloatWindowManager;

    private Map<String, String> itemNameDict;
    private Map<String, Integer> itemImgDict;


    public UserCenter() {
    }

    @Override
    public void init() {
        Log.d("UserCenter init");
        // The maps must exist before initItemDict fills them, so these assignments stay ahead of
        // the call.
        itemNameDict = new ArrayMap<>();
        itemImgDict = new ArrayMap<>();
        initItemDict();
    }

    /**
     * Creating the manager here ties every later null check on it to init having run. vip_customer
     * reuses the customer title string, while faq and naver get their own identifiers upper-cased
     * as titles.
     */
    private void initItemDict() {
        mFloatWindowManager = new FloatWindowManager();
        itemNameDict.put("personal", AndroidManager.getIns().getContext()
            .getResources().getString(R.string.jh_personal));
        itemNameDict.put("customer", AndroidManager.getIns().getContext()
            .getResources().getString(R.string.jh_customer));
        itemNameDict.put("vip_customer", AndroidManager.getIns().getContext()
                .getResources().getString(R.string.jh_customer));
        itemNameDict.put("faq", "faq".toUpperCase());
        itemNameDict.put("naver", "naver".toUpperCase());

        itemImgDict.put("personal", R.drawable.jh_per_user_white);
        itemImgDict.put("customer", R.drawable.jh_per_custom_white);
        itemImgDict.put("vip_customer", R.drawable.jh_per_vip_custom_white);
        itemImgDict.put("faq", R.drawable.jh_per_faq_white);
        itemImgDict.put("naver", R.drawable.jh_centern_sidebar_cafe_nor);
    }


    /**
     * Converts each navigation entry that carries a UserCenterItem, copying its type and id. Type
     * 1 entries are built-in and take their title and icon from the tables by identifier. Other
     * types keep the server title, which also becomes their identifier. For example, type 1 faq,
     * then type 1 personal, then a type 2 entry titled Shop gives the order personal, faq, Shop,
     * because personal is inserted at index 0.
     */
    private void getUserCenterItem (final ApiCallBack<String> apiCallBack) {
        Model model = new Model();
        VelvonexHttpHelper.getInstance().getNavigationList(model, new ApiCallBack<List<NavigationItem>>() {
            @Override
            public void onFinished(int errCode, List<NavigationItem> navigationItems) {
                if (errCode == 0) {
                    ArrayList<UserCenterItem> items = new ArrayList<>();
                    //默认关闭客服，列表中有客服项时再开启
                    SdkInfo.get().setOpenCustomer(false);
                    for(NavigationItem item : navigationItems) {
                        UserCenterItem userCenterItem = item.getUserCenterItem();
                        int type = item.getType();
                        if(userCenterItem == null) {
                            continue;
                        }
                        userCenterItem.setType(type);
                        userCenterItem.setId(item.getId());

                        //获取用户中心数据
                        if(type == 1) {
                            String itemIdentifier = userCenterItem.getItemIdentifier();
                            userCenterItem.setTitle(itemNameDict.get(itemIdentifier));
                            userCenterItem.setIconResId(itemImgDict.get(itemIdentifier));
                            if("personal".equals(itemIdentifier)) {
                                items.add(0, userCenterItem);
                            } else {
                                items.add(userCenterItem);
                            }

                            //有客服项时开启客服
                            if("customer".equals(itemIdentifier) || "vip_customer".equals(itemIdentifier)) {
                                SdkInfo.get().setOpenCustomer(true);
                            }
                            // Skips the generic handling below, so built-in items keep their own
                            // identifier and are added only once.
                            continue;
                        }
                        userCenterItem.setItemIdentifier(userCenterItem.getTitle());
                        items.add(userCenterItem);
                    }
                    // The manager holds the finished list before the caller learns of success, so
                    // show() sees the new items.
                    mFloatWindowManager.setFloatItems(items);
                    // Only the error code matters to callers; the result string is always empty.
                    apiCallBack.onFinished(0, "");
                } else {
                    Log.e("getUserCenterItem fail");
                    apiCallBack.onFinished(1, "");
                }
            }
        });
    }


    @Override
    public void showFloatWindow() {
        if (mFloatWindowManager == null) {
            return;
        }
        getUserCenterItem(new ApiCallBack<String>() {
            @Override
            public void onFinished(int errCode, String result) {
                // The window appears only after a successful fetch and when the SDK setting
                // permits it; on failure nothing is shown.
                if (errCode == 0 && mFloatWindowManager != null && SdkInfo.get().isShowFloatView()) {
                    mFloatWindowManager.show();
                }
            }
        });

    }

    @Override
    public void hideFloatWindow() {
        if(mFloatWindowManager != null) {
            mFloatWindowManager.hide();
        }
    }

    @Override
    public void release() {
        // After init this only logs. It neither hides the window nor clears the manager.
        if(mFloatWindowManager == null) {
            return;
        }
        Log.d("UserCenter release");
    }


    @Override
    public void gotoFloatView(boolean isPassword) {
        // Any exception from the manager is logged here instead of reaching the caller; the two
        // goto methods below follow the same pattern.
        try {
            if (mFloatWindowManager != null) {
                mFloatWindowManager.gotoFloatView(isPassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoFloatView is error " + e.getMessage());
        }
    }

    @Override
    public void gotoUserCenter(String itemId) {
        try {
            if (mFloatWindowManager != null) {
                mFloatWindowManager.gotoUserCenter(itemId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoUserCenter is error " + e.getMessage());
        }
    }

    @Override
    public void gotoCustomer(RoleInfo role) {
        try {
            if (mFloatWindowManager != null) {
                mFloatWindowManager.gotoCustomer(role);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoCustomer error " + e.getMessage());
        }

    }
}
