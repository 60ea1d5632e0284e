package com.velvonex.sdk.pay;

import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

/**
 * One shared instance stores pending orders per pay type id.
 */
public class MissOrderManager {
    private static MissOrderManager mInstance;

    private static final String OMIT_ORDER_INFO = "velvonex_omit_order_info";

    private MissOrderManager() {

    }

    public static MissOrderManager newInstance() {

        if (mInstance == null) {
            mInstance = new MissOrderManager();
        }
        return mInstance;
    }

    /**
     * 清除残留的订单
     *
     * @param platform 支付类型
     */

    public void clearStoredOmitOrder(int platform) {
        Log.d("clear stored startPay info, platform = " + platform);
        // Each pay type id gets its own key in "velvonex_file". For example, platform 25 uses
        // "velvonex_omit_order_info_25". Saving overwrites the key, so each id keeps at most one
        // stored order.
        SPUtil.removeValueFromSharedPreferences(OMIT_ORDER_INFO + "_" + platform, "velvonex_file");

    }

    /**
     * 获取存储的订单
     *
     * @param platform 支付类型
     */
    public String getStoredOmitOrder(int platform) {
        return SPUtil.getStringFromSharedPreferences(OMIT_ORDER_INFO + "_" + platform, "velvonex_file");
    }

    public void saveOmitOrder(int platform, String omitOrder) {
        Log.d("save omitOrder to sharedPreferences : " + omitOrder);
        SPUtil.saveToSharedPreferences(OMIT_ORDER_INFO + "_" + platform, omitOrder, "velvonex_file");
    }
}
