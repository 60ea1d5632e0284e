/*
 * Runs Google Play one-time purchases for the SDK's IPay contract as a chain of async steps. A pay
 * call connects the BillingClient, asks the SDK server for the Google product id, settles any
 * saved omitted order or unconsumed purchase, queries product details, creates a server order and
 * opens the billing flow. The result arrives in onPurchasesUpdated, is confirmed with the server
 * and the purchase is then consumed. The steps share billingClient, mContext, gameApiCallback, the
 * prePayinfos cache keyed by Google product id and an "ispaying" shared-preferences flag, which is
 * set when a pay connects and cleared by dispose or when a result dialog finishes. Results are
 * shown in a dialog by notifyPayResult, and the game callback only fires when that dialog's
 * countdown ends. getSkuDetails and queryPreRecord open their own connection and release it
 * through dispose.
 */
package com.velvonex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvonex.googleiap.R;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.GoogleRewardBean;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.utils.Base64;
import com.velvonex.sdk.pay.utils.GooglePreRegister;
import com.velvonex.sdk.pay.utils.GoogleProductBean;
import com.velvonex.sdk.pay.utils.VelvonexPurchase;
import com.velvonex.sdk.pay.utils.ReGooglePay;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayPay extends IPay implements PurchasesUpdatedListener {

    /**
     * Set by pay and queryPreRecord. It is used for dialogs and strings, and launchBillingFlow
     * casts it to Activity, so pay needs an Activity context.
     */
    private Context mContext;
    /**
     * Built lazily with this object as its purchase listener and reused across calls; dispose ends
     * and nulls it only when it is ready.
     */
    private BillingClient billingClient;
    /**
     * Maps a Google product id to the PayInfo of the request that asked for it, so that later
     * steps keyed only by Google's product id can find it again. Holds 5 entries: caching a sixth
     * product id evicts the least recently used one, and a later lookup for it returns null and
     * fails that step.
     */
    private LruCache<String, PayInfo> prePayinfos = new LruCache<String, PayInfo>(cacheSize);
    /**
     * Game order ids that have already reached launchBillingFlow. Entries are only added, so a
     * repeated order id is refused for the lifetime of this object.
     */
    private List<String> orderSns = new ArrayList<>();
    /**
     * A compile-time constant, so its value is already available to the prePayinfos initializer
     * declared above it.
     */
    private final static int cacheSize = 5;
    /**
     * Set from the server reply in getGoogleProductId. It selects which unconsumed purchase to
     * repair and which product details to query.
     */
    private String mGoogleProductId = "";
    private ApiCallBack<PayResult> gameApiCallback;
    /**
     * True while a purchase update is being handled. onPurchasesUpdated drops further updates
     * while it is set, and it is cleared by pay, by an empty OK update and when the result dialog
     * finishes.
     */
    private boolean payIng;
    /**
     * Mirrored in shared preferences under "queryPayTime", so the 1.5 second guard in
     * queryAllInventor holds across instances.
     */
    private long queryPayTime = 0;


    /**
     * Resets the update guard, keeps the callback for the final result and starts the chain. The
     * outcome reaches apiCallback later, after the result dialog's countdown.
     */
    @Override
    public void pay(final Context context, final PayInfo payInfo, ApiCallBack<PayResult> apiCallback) {
        mContext = context;
        payIng = false;
        this.gameApiCallback = apiCallback;
        DialogHelper.showProgressDialog(context, R.string
                .jh_google_connect_process);
        initGooglePay(payInfo);
    }

    /**
     * Builds the client once. When it is not ready, the client connects first. Both routes then
     * mark "ispaying" true and fetch the product id, and that flag makes queryPreRecord return
     * early until it is cleared.
     */
    private void initGooglePay(final PayInfo payInfo) {
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(GooglePlayPay.this)
                    .build();
        }
        if (!billingClient.isReady()) {
            // Setup failures and later disconnections both report code 202 through the result
            // dialog.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SPUtil.saveToSharedPreferences("ispaying", true, "velvonex_file");
                        Log.d("GooglePlayPay startConnection success");
                        getGoogleProductId(payInfo);
                    } else {
                        Log.e("initGooglePay:" + billingResult.getResponseCode());
                        notifyPayResult(202, mContext.getString(
                                R.string.jh_googlepay_onBillingSetup, billingResult
                                        .getResponseCode()));

                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("GooglePlayPay onBillingServiceDisconnected");
                    notifyPayResult(202, mContext.getString(
                            R.string
                                    .jh_googlepay_disconnected));
                }
            });
        } else {
            SPUtil.saveToSharedPreferences("ispaying", true, "velvonex_file");
            Log.d("GooglePlayPay startConnection success");
            getGoogleProductId(payInfo);
        }
    }

    /**
     * google商品id
     *
     * @param payInfo
     */
    private void getGoogleProductId(final PayInfo payInfo) {
        Log.d("getGoogleProductId");
        VelvonexHttpHelper.getInstance().getPayChannelProductId(PayManager.getInstance()
                .createOrderParams(payInfo), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult result) {
                if (code == 208) {
                    try {
                        // A reply without channel_product_id throws here. The catch clears the
                        // flag and reports 202.
                        mGoogleProductId = result.getPayInfo().getString("channel_product_id");
                        prePayinfos.put(mGoogleProductId, payInfo);
                        checkOmitOrder();
                    } catch (Exception e) {
                        SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");
                        e.printStackTrace();
                        notifyPayResult(202, e.getMessage());
                    }
                } else {
                    // Any reply code other than 208 ends this pay with the server's message.
                    notifyPayResult(202, result.getMessage());
                }
            }
        });
    }

    /**
     * 补单校验
     *
     */
    private void checkOmitOrder() {
        Log.d("checkOmitOrder");
        if (PayManager.getInstance().hasOmitOrder()) {
            clearOldErrorOrder();
        }

        // Checked a second time because clearOldErrorOrder may have just removed the saved order.
        if (PayManager.getInstance().hasOmitOrder()) {
            //调用接口补单验证
            confirmOmitOrder(PayManager.getInstance().getOmitOrder());
        } else {
            //查询未消耗订单
            queryUnConsumed();
        }
    }

    /**
     * 查询未消耗订单
     */
    private void queryUnConsumed() {
        Log.d("queryUnConsumed");
        try {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(), new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == 0) {
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                // Only the first product is compared; purchases launched by this
                                // class carry one product.
                                if (purchase.getProducts().get(0).equals(mGoogleProductId)) {
                                    if (purchase.getPurchaseState() == 1) {//已购
                                        Log.d("isAcknowledged:" + purchase.isAcknowledged());
                                        // The return stops the loop, so at most one matching
                                        // purchase is repaired per pay call.
                                        getRepairOrderInfo(purchase);
                                        return;
                                    } else if (purchase.getPurchaseState() == 0) {//未定状态
                                        notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached on a failed query, an empty list, or when no purchase matched with
                    // state 1 or 0.
                    querySkuDetailsAsync();
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while issuing the query, not those raised inside the
            // listener.
            e.printStackTrace();
            Log.e("queryUnConsumed:" + e.getMessage());
            notifyPayResult(202, mContext.getString(R.string
                    .jh_pay_fail));
        }
    }

    private void getRepairOrderInfo(final Purchase purchase) {
        DialogHelper.showProgressDialog(mContext, R.string
                .jh_remedy_order_process);

        if (purchase.getAccountIdentifiers() != null && !TextUtils.isEmpty(purchase
                .getAccountIdentifiers().getObfuscatedProfileId())) {
            PayManager.getInstance().getRepairOrderInfo(purchase.getAccountIdentifiers()
                    .getObfuscatedProfileId(), new ApiCallBack<PayInfo>() {
                @Override
                public void onFinished(int code, PayInfo payInfo) {
                    if (code == 0) {
                        Model model = PayManager.getInstance().createOrderParams(payInfo);
                        // The purchase is encoded into channel data for the server check.
                        // confirmApiCallback decodes it back from the server reply to get the
                        // token to consume.
                        model.getChannel_product().setChannel_data(Base64.encodeGooglePurchase(purchase));
                        confirmOrder(model);
                        // The repair paths pass 2 as the second argument, while the live purchase
                        // path in checkResponseOrderStatus passes 1.
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                                .onConfirmOrder(1, 2, model.getOrder().getOrder_sn()));
                    } else {
                        Log.d("未消耗补单，getRepairOrderInfo获取失败");
                        notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
                    }
                }
            });
        } else {
            purchaseCreateOrderId(purchase);
        }
    }

    /**
     * Handles an unconsumed purchase without a profile id. It looks up the PayInfo cached under
     * the purchase's product id, creates a server order (reply code 203), stores its order sn and
     * confirms the order. Only reply codes 203 and 202 are acted on.
     */
    private void purchaseCreateOrderId(final Purchase purchase) {
        //通过可订购商品获取支付参数
        Log.d("createOrderId");
        final PayInfo payInfo = prePayinfos.get(purchase.getProducts().get(0));
        if (payInfo == null) {
            Log.e("通过商品id获取支付参数为空");
            notifyPayResult(202, mContext.getString(R
                    .string.jh_unknown_error));
            return;
        }

        VelvonexHttpHelper.getInstance().getOrderInfo(PayManager.getInstance().createOrderParams
                (payInfo), new ApiCallBack<PayResult>() {

            @Override
            public void onFinished(int code, PayResult result) {
                // A reply without order.order_sn throws inside the try and is reported as 202 with
                // the exception message.
                if (code == 203) {
                    try {
                        payInfo.setVelvonexOrderId(result.getPayInfo().getJSONObject("order")
                                .getString("order_sn"));
                        Model model = PayManager.getInstance().createOrderParams(payInfo);
                        model.getChannel_product().setChannel_data(Base64.encodeGooglePurchase(purchase));
                        confirmOrder(model);
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                                .onConfirmOrder(1, 2, model.getOrder().getOrder_sn()));
                    } catch (Exception e) {
                        notifyPayResult(202, e.getMessage());
                    }
                } else if (code == 202) {
                    notifyPayResult(code, result.getMessage());
                }
            }
        });
    }

    /**
     * 同步查询Sku详情
     */
    private void querySkuDetailsAsync() {
        Log.d("querySkuDetailsAsync");
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mGoogleProductId)
                .setProductType(BillingClient.ProductType.INAPP).build();
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product))
                        .build();
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // list.get(0) is enough because exactly one product id was requested.
                    if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
                        getVelvonexOrderId(list.get(0));
                    } else {
                        Log.d("querySkuDetailsAsync code:" + billingResult.getResponseCode());
                        notifyPayResult(202, mContext.getString(R.string
                                .jh_product_id_error));
                    }
                }
            });
        } else {
            Log.d("querySkuDetailsAsync error");
            notifyPayResult(202, mContext.getString(R.string
                    .jh_pay_fail_again));
        }
    }

    /**
     * 获取订单号
     *
     * @param productDetail
     */
    private void getVelvonexOrderId(final ProductDetails productDetail) {
        Log.d("getVelvonexOrderId");
        final PayInfo payInfo = prePayinfos.get(productDetail.getProductId());
        if (payInfo == null) {
            notifyPayResult(202, "payinfo is null");
            return;
        }
        VelvonexHttpHelper.getInstance().getOrderInfo(PayManager.getInstance().createOrderParams
                (payInfo), new ApiCallBack<PayResult>() {

            @Override
            public void onFinished(int code, PayResult result) {
                if (code == 203) {
                    try {
                        // For a product without one-time offer details this call throws, and the
                        // catch reports it as 202.
                        payInfo.setRealCurrencyCode(productDetail.getOneTimePurchaseOfferDetails()
                                .getPriceCurrencyCode());
                        payInfo.setVelvonexOrderId(result.getPayInfo().getJSONObject("order").getString("order_sn"));
                        launchBillingFlow(productDetail, payInfo);
                    } catch (Exception e) {
                        notifyPayResult(202, e.getMessage());
                    }
                } else if (code == 202) {
                    notifyPayResult(code, result.getMessage());
                }
            }
        });
    }

    /**
     * 拉起支付
     *
     * @param productDetail
     */
    public void launchBillingFlow(ProductDetails productDetail, PayInfo payInfo) {
        Log.d("launchBillingFlow");
        try {
            // checkOrderIdSn returns false the first time a game order id is seen and true after
            // that, so only the first launch for a given order id proceeds.
            if (checkOrderIdSn(payInfo.getOrderId())) {
                Log.e("研发订单重复，只启动最后点击的支付");
                return;
            } else {
                DialogHelper.hideProgressDialog();
            }
            Log.d("launchBillingFlow getVelvonexOrderId:" + payInfo.getVelvonexOrderId());
            Log.d("launchBillingFlow getVelvonexProductId:" + payInfo.getVelvonexProductId());
            BillingFlowParams.ProductDetailsParams productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build();

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(AccountManager.newInstance().getUser().getUid())
                    .setObfuscatedProfileId(payInfo.getVelvonexOrderId())
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                    .build();
            // A non-Activity context throws ClassCastException here, which the catch reports as a
            // retry failure.
            int code = billingClient.launchBillingFlow((Activity) mContext, billingFlowParams).getResponseCode();
            // A non-zero code means the purchase screen did not open. Zero only means it opened,
            // and only then is the client pay request event sent.
            if (code != 0) {
                notifyPayResult(202, "launchBillingFlow error:" + code);
            } else {
                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClientPayRequest(1, payInfo.getVelvonexOrderId(), payInfo.getAmount(), payInfo.getCurrencyCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("launchBillingFlow:" + e.getMessage());
            notifyPayResult(202, mContext.getString(R.string
                    .jh_pay_fail_again));
        }
    }

    /**
     * Time of the last update accepted by onPurchasesUpdated.
     */
    private long lockTime = 0;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (System.currentTimeMillis() - lockTime < 2000 || payIng) {
            Log.d("lockTime out");
            return;
        }
        payIng = true;
        lockTime = System.currentTimeMillis();
        Log.d("onPurchasesUpdated:" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                checkResponseOrderStatus(purchases.get(0));
            } else {
                // An OK update with no purchases clears both flags and sends nothing to the game.
                payIng = false;
                SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel reports 201 and any other error reports 202, each with a matching
            // finish event.
            notifyPayResult(201, mContext.getString(R
                    .string.jh_pay_cancel));
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onClientPayFinish(1, "", 2, mContext.getString
                            (R.string.jh_pay_cancel)));

        } else {
            notifyPayResult(202, mContext.getString(R
                    .string.jh_pay_fail));
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onClientPayFinish(1, "", 0, mContext.getString(R.string.jh_pay_fail)));

        }
    }

    /**
     * Synchronized on this instance. A purchased item has its profile id (the SDK order sn)
     * resolved to a PayInfo and is confirmed with the server. A pending item reports 213 and is
     * neither confirmed nor consumed. Any other state reports 202.
     */
    private synchronized void checkResponseOrderStatus(Purchase purchase) {
        try {
            switch (purchase.getPurchaseState()) {
                //已购 需要consumer
                case Purchase.PurchaseState.PURCHASED:
                    //调用接口验证支付
                    DialogHelper.showProgressDialog(mContext, R.string
                            .jh_confirm_order_process);
                    // A purchase without account identifiers throws here and ends in the catch
                    // with a 202 result.
                    String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

                    // The client finish event is sent with the order sn before the server has
                    // confirmed anything.
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClientPayFinish(1, obfuscatedProfileId, 1, ""));

                    PayManager.getInstance().getRepairOrderInfo(obfuscatedProfileId, new ApiCallBack<PayInfo>() {
                        @Override
                        public void onFinished(int code, PayInfo payInfo) {
                            if (code == 0) {
                                Model model = PayManager.getInstance().createOrderParams(payInfo);
                                model.getChannel_product().setChannel_data(Base64.encodeGooglePurchase(purchase));
                                confirmOrder(model);
                                ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                                        .onConfirmOrder(1, 1, model.getOrder().getOrder_sn()));
                            } else {
                                notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
                            }
                        }
                    });
                    break;
                //待支付
                case Purchase.PurchaseState.PENDING:
                    notifyPayResult(213, mContext
                            .getString(R.string.jh_pay_pending));
                    break;
                //其他状态
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onClientPayFinish(1, "", 0, mContext.getString(R.string.jh_pay_fail)));
                    notifyPayResult(202, mContext
                            .getString(R.string.jh_pay_fail));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance()
                    .onClientPayFinish(1, "", 0, mContext.getString(R.string.jh_pay_fail)));
            notifyPayResult(202, mContext.getString
                    (R.string.jh_pay_fail_tip));
        }
    }

    /**
     * Consumes the purchase token only after the server has confirmed the order (code 205), which
     * makes the product purchasable again. Calls within 1500 ms of the last accepted one return
     * without any result. For example, with one at 5000 ms, a call at 6000 ms is dropped.
     */
    private void consumerGoods(final VelvonexPurchase velvonexPurchase, final PayInfo payInfo) {
        if (System.currentTimeMillis() - consumeTime < 1500) {
            Log.d("consumer time out");
            return;
        }
        consumeTime = System.currentTimeMillis();
        Log.d("consumerGoods");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(velvonexPurchase.getPurchaseToken())
                        .build();
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull String s) {
                    Log.d("consumerGoods onConsumeResponse, getResponseCode is " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == 0) {
                        // After a successful consume the saved omitted order is cleared, so
                        // checkOmitOrder will not confirm it again.
                        if (PayManager.getInstance().hasOmitOrder()) {
                            PayManager.getInstance().clearOmitOrder();
                        }
                        notifyPayResult(200, "");
                        Log.e("velvonexPurchase.getObfuscatedProfileId()：" + velvonexPurchase.getObfuscatedProfileId());
                        Log.e("velvonexPurchase.getObfuscatedAccountId()：" + velvonexPurchase.getObfuscatedAccountId());
                        // The success code 200 goes to the result dialog, and PayManager observers
                        // receive the rebuilt PayInfo.
                        PayManager.getInstance().notifyObserverPaySuccess(payInfo);
                    } else {
                        notifyPayResult(202, billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            notifyPayResult(202, mContext.getString(R.string
                    .jh_pay_fail_tip));
        }
    }

    /**
     * 补单
     *
     * @param order
     */
    private void confirmOmitOrder(String order) {
        Log.d("confirmOmitOrder:" + order);
        try {
            DialogHelper.showProgressDialog(mContext, R.string.jh_remedy_order_process);
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.disableHtmlEscaping(); // 禁止生成字符转义
            Gson gson = gsonb.create(); //创建gson对象
            Model model = gson.fromJson(order, Model.class);
            VelvonexHttpHelper.getInstance().confirmOrderInfo(model, confirmApiCallback);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onConfirmOrder(1, 2, model.getOrder().getOrder_sn()));
        } catch (Exception e) {
            DialogHelper.hideProgressDialog();
            PayManager.getInstance().clearOmitOrder();
            SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");
        }
    }

    /**
     * 订单校验
     *
     * @param model
     */
    private void confirmOrder(Model model) {
        Log.d("confirmOrder:" + model.toString());
        try {
            DialogHelper.showProgressDialog(mContext, R.string.jh_confirm_order_process);
            VelvonexHttpHelper.getInstance().confirmOrderInfo(model, confirmApiCallback);

        } catch (Exception e) {
            e.printStackTrace();
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
        }
    }

    /**
     * Shared by the live, repair and omitted-order paths. On 205 the reply echoes the Model; its
     * channel data is decoded for the purchase token, a PayInfo is rebuilt from it and the
     * purchase is consumed. On 206 the reply is saved for a retry by the next pay, but only when
     * its purchase matches its order, and 202 is reported. Codes not listed are ignored.
     */
    private ApiCallBack<PayResult> confirmApiCallback = new ApiCallBack<PayResult>() {
        @Override
        public void onFinished(int code, PayResult result) {

            switch (code) {
                //成功，验证并消耗订单
                case 205:
                    Model model = new Gson().fromJson(result.getPayInfo().toString(), Model.class);
                    // channel_data holds the Base64 text of the purchase JSON written by
                    // Base64.encodeGooglePurchase, and here it is decoded back into that JSON.
                    String jsonPurchase = new String(android.util.Base64.decode(model.getChannel_product().getChannel_data().getBytes(), 10));


                    //校验结果
                    VelvonexPurchase velvonexOld = new Gson().fromJson(jsonPurchase, VelvonexPurchase.class);


                    PayInfo payInfo = PayManager.getInstance().createPayInfo(model);
                    consumerGoods(velvonexOld, payInfo);
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onConfirmOrderFinish(1, model.getOrder().getOrder_sn(), 1, ""));
                    break;
                //失败
                case 202:
                    notifyPayResult(202, result.getMessage());
                    break;
                case 206:

                    if (isPayInfoValid(result)) {
                        PayManager.getInstance().saveOmitOrder(result.getPayInfo().toString());
                    }
                    notifyPayResult(202, mContext.getString(R.string
                            .jh_pay_fail_tip));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Used by queryPreRecord. It finds the first INAPP purchase in state 1 and reports its product
     * id to the game with code 321 rather than consuming it. When no such purchase exists, the
     * client is disposed; when one is found, the client stays connected.
     */
    private void queryAllInventor() {
        try {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(), new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == 0) {
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == 1) {
                                    String mJuniahiProductId = purchase.getSkus().get(0);
                                    queryPayTime = SPUtil.getLongFromSharedPreferences("queryPayTime", "velvonex_file");
                                    Log.d("onQueryInventoryFinished" + (System.currentTimeMillis() - queryPayTime));
                                    // The timestamp survives restarts through shared preferences.
                                    // For example, stored 100000 and now 101000 gives 1000 < 1500,
                                    // so the report is skipped, but the loop still returns.
                                    if (System.currentTimeMillis() - queryPayTime < 1500) {
                                        Log.d("twice click last than 1.5 second");
                                    } else {
                                        queryPayTime = System.currentTimeMillis();
                                        SPUtil.saveToSharedPreferences("queryPayTime", queryPayTime, "velvonex_file");
                                        Log.d("GooglePlayPay queryAllInventor hasPurchase－－－" + mJuniahiProductId);
                                        gameApiCallback.onFinished(321, new PayResult(new JSONObject(), mJuniahiProductId));
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    dispose();
                }
            });

            // Logged right after issuing the async query, before any result has arrived.
            Log.d("GooglePlayPay queryAllInventor hasPurchase 0");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryAllInventor error, " + e.getMessage());
            dispose();
        }
    }

    /**
     * @param productIds
     * @param skuDetailsHashMap key productId,value JSONObject,then decode the bean
     * @param context
     */
    @Override
    public void getSkuDetails(Context context, final List<String> productIds, final ApiCallBack<Map<String, JSONObject>> skuDetailsHashMap) {
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(GooglePlayPay.this)
                    .build();
        }
        if (productIds == null || productIds.isEmpty()) {
            callSkuDetailsResultBack(1, null, skuDetailsHashMap);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("GooglePlayPay initGooglePay onIabSetupFinished success");
                    try {
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for (String i : productIds) {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(i)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                        }

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                                try {
                                    if (billingResult.getResponseCode() == 0 && productDetails != null
                                            && !productDetails.isEmpty()) {
                                        Log.d("getSkuDetails is OK " + productDetails.size());
                                    } else {
                                        Log.d("getSkuDetails is 0");
                                        callSkuDetailsResultBack(1, null, skuDetailsHashMap);
                                        return;
                                    }
                                    Map<String, JSONObject> handlerResult = new HashMap<>();
                                    for (ProductDetails details : productDetails) {
                                        String productId = details.getProductId();
                                        GoogleProductBean bean = new GoogleProductBean();
                                        bean.setProductId(details.getProductId());
                                        bean.setProductDesc(details.getDescription());
                                        bean.setProductName(details.getName());
                                        bean.setProductType(details.getProductType());
                                        bean.setTitle(details.getTitle());
                                        // A product without one-time offer details throws here,
                                        // which discards the whole result and answers 1.
                                        bean.setPrice(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        bean.setPriceCurrencyCode(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        handlerResult.put(productId, new JSONObject(bean.toString()));
                                    }
                                    callSkuDetailsResultBack(0, handlerResult, skuDetailsHashMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("querySkuDetailsAsync is error " + e.getMessage());
                                    callSkuDetailsResultBack(1, null, skuDetailsHashMap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("querySkuDetailsAsync is error " + e.getMessage());
                        callSkuDetailsResultBack(1, null, skuDetailsHashMap);
                    }
                } else {
                    callSkuDetailsResultBack(1, null, skuDetailsHashMap);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
                callSkuDetailsResultBack(1, null, skuDetailsHashMap);
            }
        });
    }

    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> callBack) {
        mContext = context;
        Log.d("queryPreRecord");

        if (SPUtil.getBooleanFromSharedPreferences("ispaying", "velvonex_file")) {
            Log.d("GooglePlayPay is isPaying");
            return;
        }
        this.gameApiCallback = callBack;
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(GooglePlayPay.this)
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAllInventor();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
            }
        });
    }


    /**
     * Delegates to GooglePreRegister.
     */
    @Override
    public void queryPreRegister(ApiCallBack<GoogleRewardBean> apiCallBack) {
        GooglePreRegister.getInstance().preRegister(apiCallBack);
    }

    /**
     * Always clears the "ispaying" flag. The client is ended and nulled only when it is ready, so
     * a client that never connected stays for reuse.
     */
    private void dispose() {
        SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");
        if (billingClient != null) {
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    /**
     * 退出销毁billingClient
     */
    @Override
    public void onDestroy() {
        dispose();
    }

    /**
     * Releases the client before answering, and replaces a null result with an empty map so the
     * caller never receives null.
     */
    private void callSkuDetailsResultBack(int code, Map<String, JSONObject> result, ApiCallBack<Map<String, JSONObject>> skuDetailsHashMap) {
        dispose();
        if (result == null) {
            result = new HashMap<>();
        }
        skuDetailsHashMap.onFinished(code, result);
    }

    /**
     * Time of the last consume accepted by consumerGoods.
     */
    private long consumeTime = 0;

    /**
     * Records the order id the first time and returns false; later calls with the same id return
     * true. For example, "A" gives false, then "A" again gives true.
     */
    private boolean checkOrderIdSn(String orderSn) {
        boolean needConsumeId = false;
        if (orderSns.contains(orderSn)) {
            needConsumeId = true;
        } else {
            orderSns.add(orderSn);
        }
        return needConsumeId;
    }

    /**
     * True only when the purchase decoded from the reply has a profile id equal to the reply's
     * order sn. Any parse failure returns false. The confirm-finish event with status 0 and the
     * server message is sent before the comparison, whatever its outcome.
     */
    private boolean isPayInfoValid(PayResult result) {
        boolean valid = false;
        try {
            Model model = new Gson().fromJson(result.getPayInfo().toString(), Model.class);
            String jsonPurchase = new String(android.util.Base64.decode(model.getChannel_product().getChannel_data().getBytes(), 10));
            //校验结果
            VelvonexPurchase velvonexPurchase = new Gson().fromJson(jsonPurchase, VelvonexPurchase.class);
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onConfirmOrderFinish(1, model.getOrder().getOrder_sn(), 0, result
                    .getMessage()));
            if (velvonexPurchase.getObfuscatedProfileId().equals(model.getOrder().getOrder_sn())) {
                valid = true;
            } else {
                Log.e("velvonexPurchase.getObfuscatedProfileId()：" + velvonexPurchase.getObfuscatedProfileId());
                Log.e("velvonexPurchase.getObfuscatedAccountId()：" + velvonexPurchase.getObfuscatedAccountId());
                Log.e("model.getOrder().getOrder_sn()：" + model.getOrder().getOrder_sn());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Removes the saved omitted order when its purchase's profile id differs from its order sn or
     * it cannot be parsed. This is the same match that isPayInfoValid requires before saving.
     */
    private void clearOldErrorOrder() {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.disableHtmlEscaping(); // 禁止生成字符转义
            Gson gson = gsonb.create(); //创建gson对象
            Model omitModel = gson.fromJson(PayManager.getInstance().getOmitOrder(), Model.class);
            String orderString = new String(android.util.Base64.decode(omitModel.getChannel_product().getChannel_data().getBytes(), 10));
            //校验结果
            VelvonexPurchase velvonexPurchase = new Gson().fromJson(orderString, VelvonexPurchase.class);
            if (!velvonexPurchase.getObfuscatedProfileId().equals(omitModel.getOrder().getOrder_sn())) {
                Log.d("clearOldErrorOrder");
                PayManager.getInstance().clearOmitOrder();
            }
        } catch (Exception e) {
            Log.e("clearOldErrorOrder");
            PayManager.getInstance().clearOmitOrder();
        }
    }

    /**
     * Hands the work to the main thread through the SDK helper because it touches dialogs. It
     * hides the progress dialog and shows the result dialog, and the game callback only runs when
     * that dialog's countdown finishes.
     */
    private void notifyPayResult(final int status_code, final String message) {
        VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.hideProgressDialog();
                DialogHelper.CountdownListener countdownListener = new MyCountdownListener(status_code, new PayResult(new JSONObject(), message));
                DialogHelper.showPayResultDialog(mContext, status_code, message, countdownListener);
            }
        });
    }

    /**
     * Holds one result until the dialog countdown ends. It then delivers the result to
     * gameApiCallback and clears payIng and the "ispaying" flag, which ends the pay session.
     */
    private class MyCountdownListener implements DialogHelper.CountdownListener {

        private int statusCode;

        private PayResult payResult;

        public MyCountdownListener(int status_code, PayResult payResult) {
            this.statusCode = status_code;
            this.payResult = payResult;
        }

        @Override
        public void onFinished() {
            gameApiCallback.onFinished(statusCode, payResult);
            payIng = false;
            SPUtil.saveToSharedPreferences("ispaying", false, "velvonex_file");
        }
    }

    /**
     * Delegates to ReGooglePay.
     */
    @Override
    public void rePay() {
        ReGooglePay.getInstance().rePay();
    }
}
