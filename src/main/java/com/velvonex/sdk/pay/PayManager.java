/*
 * Routes in-game purchases through one payment module chosen when the singleton is first built.
 * The constructor tries each ThirdPayType in declaration order and loads its class by reflection.
 * It keeps the first class that implements IPay, along with its type, and most later calls
 * delegate to that module. invokePayUI asks the server which payment path to use: it either opens
 * PayActivity for web payment or hands off to the module, and it keeps the game's callback for
 * later lookup. Helper methods map PayInfo to and from the server Model and key stored omitted
 * orders by the chosen type's id.
 */
package com.velvonex.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.Constants.EventCode;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Held as a lazily created singleton, so the payment module picked by init stays fixed for the
 * life of the process.
 */
public class PayManager {

    private static PayManager instance;
    /**
     * Request code given to startActivityForResult when PayActivity opens for web payment.
     */
    public static final int PAY_REQUEST_CODE = 1001;
    /**
     * Module picked by init; null when no ThirdPayType class could be loaded and cast to IPay.
     */
    private IPay iPay;
    /**
     * Type that matches iPay; its id is stamped onto outgoing PayInfo and keys stored omitted
     * orders. It is null under the same condition as iPay.
     */
    private ThirdPayType thirdPayType;
    /**
     * Time in milliseconds of the last invokePayUI call that passed its checks; it starts at 0, so
     * the first call is never throttled.
     */
    private long clickLockTime = 0;
    /**
     * Callback from the last accepted invokePayUI call, returned by getGamePayCallback.
     */
    private ApiCallBack<PayResult> gamePayCallback;
    /**
     * Time of the last accepted invokeQueryPreRecord call, used for its own 5000 ms window.
     */
    private long queryPayTime = 0L;

    private PayManager() {
        Log.d("PayManager init");
        init();
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Stops at the first type that loads, so declaration order decides: if both GOOGLE and MIDAS
     * classes are present, GOOGLE is chosen. If none loads, both fields stay null.
     */
    private void init() {
        for (ThirdPayType payType : ThirdPayType.values()) {
            IPay iPay = createPayModule(payType);
            if (iPay != null) {
                this.iPay = iPay;
                this.thirdPayType = payType;
                return;
            }
        }
    }

    /**
     * With no module loaded, the callback is never called.
     */
    public void initPay(Activity activity, MidasInfo midasPayInfo, ApiCallBack<String> callback) {
        if (iPay != null) {
            iPay.init(activity, midasPayInfo, callback);
        }
    }

    /**
     * Returns without calling payCallback when throttled, on a currency mismatch, on a non-web and
     * non-third-party server answer, or when any exception is caught and logged. Only a missing
     * user is reported back, with code 202.
     */
    public void invokePayUI(PayInfo payInfo, ApiCallBack<PayResult> payCallback) {

        try {
            Log.d("clickLockTime = " + clickLockTime);
            Log.d("PayAction invokePayUI " + (System.currentTimeMillis() - clickLockTime));
            // For example, a call 3000 ms after an accepted one is dropped, since 3000 < 5000, and
            // no callback fires.
            if (System.currentTimeMillis() - clickLockTime < 5000) {
                Log.d("twice click last than 5 second");
                return;
            }
            // Currency is checked only when the config has a package currency code; a mismatch
            // shows a toast and stops.
            if (!TextUtils.isEmpty(CoreConfig.getInstance().getPackageCurrencyCode())
                    && !payInfo.getCurrencyCode().equals(CoreConfig.getInstance().getPackageCurrencyCode())) {
                ToastUtil.showShortToast("货币不对");
                return;
            }
            if (AccountManager.newInstance().getUser() == null) {
                payCallback.onFinished(202, new PayResult(new JSONObject(), "Account can not be null"));
                return;
            }
            // The lock starts only after the currency and user checks pass, so a rejected request
            // does not block the next attempt.
            clickLockTime = System.currentTimeMillis();
            gamePayCallback = payCallback;

            DialogHelper.showProgressDialog(AndroidManager.getIns().getCurrActivity(), R.string.jh_google_connect_process);
            // The default-pay-type request carries only the user id and session token.
            Model createOrderParams = new Model();
            createOrderParams.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
            createOrderParams.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
            VelvonexHttpHelper.getInstance().getDefaultPayType(createOrderParams, new ApiCallBack<PayResult>() {
                @Override
                public void onFinished(int code, PayResult result) {
                    DialogHelper.hideProgressDialog();
                    // If no activity is current when the response arrives, the flow ends silently
                    // and payCallback is not called.
                    if (AndroidManager.getIns().getCurrActivity() == null) {
                        return;
                    }
                    if (code == 211) {
                        // 网页支付
                        Intent intent = new Intent();
                        intent.setClass(AndroidManager.getIns().getCurrActivity(), PayActivity.class);
                        // PayActivity receives the full PayInfo and the web_pay_url taken from the
                        // server's pay info.
                        intent.putExtra("action_params", payInfo);
                        intent.putExtra("web_pay_url",result.getPayInfo().optString("web_pay_url"));
                        AndroidManager.getIns().getCurrActivity().startActivityForResult(intent, PAY_REQUEST_CODE);
                        AndroidManager.getIns().getCurrActivity().overridePendingTransition(R.anim.jh_bottom_in, R.anim.jh_bottom_silent);
                        // Reports pay start with 2 on the web path; the third-party path below
                        // passes 1.
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPayStart(payInfo, 2));
                    } else if (code == 210) {
                        // 第三方支付
                        startThirdPay(payInfo, payCallback);
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onPayStart(payInfo, 1));
                    } else {
                        // Any other code only shows the server's message; payCallback is not
                        // called.
                        ToastUtil.showShortToast(result.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("invokePayUI error " + e);
        }

    }

    /**
     * An unusable or missing account is reported as 202. Throttled calls, or calls made while the
     * stored "ispaying" flag is true, return with no callback. Any exception thrown along the way
     * is reported as 202 with its message.
     */
    public void invokeQueryPreRecord(ApiCallBack<PayResult> payCallback) {
        try {
            if (!AccountManager.newInstance().judgeAccountAvailable() || AccountManager.newInstance().getUser() == null) {
                Log.d("Account can not be null");
                payCallback.onFinished(202, new PayResult(new JSONObject(), "Account can not be null"));
                return;
            }
            if (System.currentTimeMillis() - queryPayTime < 5000 || SPUtil.getBooleanFromSharedPreferences("ispaying", "velvonex_file")) {
                Log.d("twice click last than 5 second");
                return;
            }
            Log.d("invokeQueryPreRecord  start");
            // The timestamp is set only after every check passes, so rejected calls do not extend
            // the window.
            queryPayTime = System.currentTimeMillis();
            iPay.queryPreRecord(AndroidManager.getIns().getCurrActivity(), payCallback);
        } catch (Exception e) {
            Log.e("invokeQueryPreRecord error " + e);
            payCallback.onFinished(202, new PayResult(new JSONObject(), e.getMessage()));
        }
    }

    /**
     * The platform on payInfo is overwritten with the loaded type's id before the module sees it;
     * with no module, the callback gets code 1.
     */
    public void startThirdPay(PayInfo payInfo, ApiCallBack<PayResult> payCallback) {
        if (iPay != null) {
            payInfo.setPlatform(thirdPayType.getId());
            iPay.pay(AndroidManager.getIns().getCurrActivity(), payInfo, payCallback);
        } else {
            payCallback.onFinished(1, new PayResult(new JSONObject(), "iPay is null"));
        }
    }

    /**
     * A null or empty list, or no module, yields code 1 with an empty map, and the module is not
     * called.
     */
    public void getSkuDetails(List<String> skuIds, ApiCallBack<Map<String, JSONObject>> googleCallBack) {
        if (skuIds == null || skuIds.isEmpty() || iPay == null) {
            Log.e("skuIds is empty ");
            googleCallBack.onFinished(1, new HashMap<>());

            return;
        }

        iPay.getSkuDetails(AndroidManager.getIns().getCurrActivity(), skuIds, googleCallBack);
    }

    /**
     * With no module, the callback gets code 1 and an empty string.
     */
    public void getMarketInfo(MidasInfo midasPayInfo, ApiCallBack<String> callback) {
        if (iPay != null) {
            iPay.getMarketInfo(midasPayInfo, callback);
        } else {
            callback.onFinished(1, "");
        }
    }

    /**
     * Every result is forwarded, including PAY_REQUEST_CODE from PayActivity; nothing is filtered
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iPay != null) {
            iPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only when a module exists and SdkInfo enables auto repay, and it returns early when
     * TimeUtil.isFastClick(3000) reports true.
     */
    public void rePay() {
        if (iPay != null && SdkInfo.get().isAutoRepay()) {
            if (TimeUtil.isFastClick(3000)) {
                return;
            }
            Log.d("rePay");
            iPay.rePay();
        }
    }

    public void preRegister() {
        if (iPay != null ) {
            if (TimeUtil.isFastClick(3000)) {
                return;
            }
            Log.d("preRegister");
            // Only code 0 opens the pre-registration window; other codes are ignored.
            iPay.queryPreRegister((code, preRegBean) -> {
                if (code == 0){
                    MessageTipsAction.getInstance().showPreRegWindow(preRegBean);
                }

            });
        }
    }

    public void onDestroy() {
        if (iPay != null) {
            iPay.onDestroy();
        }
    }

    /**
     * True when a non-empty string is stored under the loaded type's id. GOOGLE and MIDAS share id
     * 8, so they read the same stored slot.
     */
    public boolean hasOmitOrder() {
        int platform = thirdPayType.getId();
        return !TextUtils.isEmpty(MissOrderManager.newInstance().getStoredOmitOrder(platform));
    }

    public String getOmitOrder() {
        int platform = thirdPayType.getId();
        return MissOrderManager.newInstance().getStoredOmitOrder(platform);
    }

    public void clearOmitOrder() {
        int platform = thirdPayType.getId();
        MissOrderManager.newInstance().clearStoredOmitOrder(platform);
    }

    /**
     * Saving replaces any earlier order stored for the same id.
     */
    public void saveOmitOrder(String omitOrder) {
        int platform = thirdPayType.getId();
        MissOrderManager.newInstance().saveOmitOrder(platform, omitOrder);
    }

    public ApiCallBack<PayResult> getGamePayCallback() {
        return gamePayCallback;
    }

    //创建第三方下单参数
    public Model createOrderParams(final PayInfo payInfo) {
        // With no logged-in user, only the extend part can be filled; the user, channel, product,
        // order and role sections keep their Model defaults. The platform is sent as text, so
        // platform 25 becomes "25".
        Model createOrderParams = new Model();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            createOrderParams.getUser().setUser_id(user.getUid());
            createOrderParams.getUser().setAccess_token(user.getSessionId());

            createOrderParams.getPayments_channel().setPayments_channel_id(payInfo.getPlatform() + "");

            createOrderParams.getGame_product().setOut_trade_no(payInfo.getOrderId());
            createOrderParams.getGame_product().setCurrency_amount(payInfo.getAmount());
            createOrderParams.getGame_product().setCurrency_code(payInfo.getCurrencyCode());
            createOrderParams.getGame_product().setProduct_id(payInfo.getVelvonexProductId());
            createOrderParams.getGame_product().setProduct_name(payInfo.getProductName());
            createOrderParams.getGame_product().setProduct_count(payInfo.getCount());
            createOrderParams.getGame_product().setCash_back(payInfo.getCashBack());
            createOrderParams.getGame_product().setRequest_url(payInfo.getNotifyUrl());

            createOrderParams.getOrder().setOrder_sn(payInfo.getVelvonexOrderId());

            // Role fields come from AccountManager's current role info, not from payInfo.
            createOrderParams.getRole().setRole_name(AccountManager.newInstance().getRoleInfo().getRoleName());
            createOrderParams.getRole().setRole_level(AccountManager.newInstance().getRoleInfo().getRoleLevel());
            createOrderParams.getRole().setRole_server_id(AccountManager.newInstance().getRoleInfo().getServerId());
            createOrderParams.getRole().setRole_id(AccountManager.newInstance().getRoleInfo().getRoleId());
        }
        // The extend section is attached only when a real currency code is present.
        if (!TextUtils.isEmpty(payInfo.getRealCurrencyCode())) {
            Model.Extend extend = new Model.Extend();
            extend.setReal_currency_code(payInfo.getRealCurrencyCode());
            createOrderParams.setExtend(extend);
        }
        return createOrderParams;
    }

    //处理第三方下单返回
    public PayInfo createPayInfo(Model json) {
        // Reverses createOrderParams for the channel, product, order and extend fields; user and
        // role are not copied. If any step throws, the error is logged and fields set before it
        // are kept. For example, channel id "abc" fails at parseInt and leaves every field unset.
        PayInfo payInfo = new PayInfo();
        try {
            payInfo.setPlatform(Integer.parseInt(json.getPayments_channel().getPayments_channel_id()));
            payInfo.setOrderId(json.getGame_product().getOut_trade_no());
            payInfo.setAmount(json.getGame_product().getCurrency_amount());
            payInfo.setCurrencyCode(json.getGame_product().getCurrency_code());
            payInfo.setVelvonexProductId(json.getGame_product().getProduct_id());
            payInfo.setProductName(json.getGame_product().getProduct_name());
            payInfo.setCount(json.getGame_product().getProduct_count());
            payInfo.setCashBack(json.getGame_product().getCash_back());
            payInfo.setNotifyUrl(json.getGame_product().getRequest_url());
            payInfo.setVelvonexOrderId(json.getOrder().getOrder_sn());
            if (json.getExtend() != null) {
                payInfo.setRealCurrencyCode(json.getExtend().getReal_currency_code());
            }
        } catch (Exception e) {
            Log.e("createPayInfo:" + e);
        }
        return payInfo;
    }

    /**
     * 发送支付成功的消息
     *
     * @param payInfo
     */
    public void notifyObserverPaySuccess(PayInfo payInfo) {
        // The map carries payment fields under fixed keys, with exchange_rate taken from getRate,
        // and is posted as ON_PAY_SUCCESS.
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", payInfo.getAmount());
        map.put("product_name", payInfo.getProductName());
        map.put("product_id", payInfo.getVelvonexProductId());
        map.put("order_id", payInfo.getVelvonexOrderId());
        map.put("cash_back", payInfo.getCashBack());
        map.put("currency_code", payInfo.getCurrencyCode());
        map.put("exchange_rate", payInfo.getRate());
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = EventCode.ON_PAY_SUCCESS;
        eventMessage.obj = map;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    /**
     * A non-zero server code, or any exception while building the result, is reported as code 1
     * with null.
     */
    public void getRepairOrderInfo(String orderId, final ApiCallBack<PayInfo> apiCallBack) {
        VelvonexHttpHelper.getInstance().getRepairOrderInfo(orderId, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                if (code == 0) {
                    try {
                        PayInfo info = new PayInfo();
                        info.setVelvonexOrderId(orderId);
                        // Amount and platform fall back together: if either money or pay_type
                        // fails to parse, the raw money string and the loaded type's id are used.
                        // For example, money "4.99" with pay_type "" gives amount "4.99".
                        try {
                            // "money" is scaled by 100 to whole cents. For example, "4.99"
                            // becomes "499" and "12" becomes "1200".
                            info.setAmount(Math.round(Double.parseDouble(result.optString("money")) * 100) + "");
                            info.setPlatform(Integer.parseInt(result.optString("pay_type")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            info.setAmount(result.optString("money"));
                            info.setPlatform(thirdPayType.getId());
                        }
                        // optString returns an empty string for a missing key, so absent fields
                        // become "" rather than null.
                        info.setVelvonexProductId(result.optString("goods_id"));
                        info.setProductName(result.optString("goods_name"));
                        info.setOrderId(result.optString("cp_trade_sn"));
                        info.setNotifyUrl(result.optString("game_url"));
                        info.setCurrencyCode(result.optString("money_type"));
                        apiCallBack.onFinished(0, info);
                    } catch (Exception e) {
                        Log.d("getRepairOrderInfo:" + e.getMessage());
                        apiCallBack.onFinished(1, null);
                    }
                } else {
                    apiCallBack.onFinished(1, null);
                }
            }
        });
    }

    /**
     * Instantiates through the no-argument constructor only when the class is assignable to IPay.
     * A missing class or failed construction is logged and returns null, so init tries the next
     * type.
     */
    private IPay createPayModule(ThirdPayType thirdPayType) {
        Class<?> c;
        IPay iPay = null;
        try {
            Class<IPay> payClass = IPay.class;
            c = Class.forName(thirdPayType.getClassName());
            if (payClass.isAssignableFrom(c)) {
                iPay = (IPay) c.newInstance();
                Log.d("createPayModule:" + "type--" + thirdPayType.getName());
            }
        } catch (Exception e) {
            Log.e("createPayModule:" + e);
        }
        return iPay;
    }

}
