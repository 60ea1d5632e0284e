/*
 * Finds an in-app Google Play purchase left unconsumed, rebuilds its order from the server,
 * confirms it and consumes it. rePay connects a lazily built BillingClient and queries INAPP
 * purchases; the first in PURCHASED state goes to getRepairOrderInfo, which asks PayManager for
 * the order keyed by the profile id in the purchase's account identifiers. The rebuilt order model
 * carries the encoded purchase into confirmOrderInfo. When the server answers 205, the returned
 * channel data is decoded back into a VelvonexPurchase whose token is consumed, after which any
 * remembered omitted order is cleared and observers are told of the payment success. Stopping
 * branches and the end of a consume call dispose to end the connection and clear the client.
 */
package com.velvonex.sdk.pay.utils;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.utils.Log;

import java.util.List;

/**
 * One shared instance with its own BillingClient field, separate from the one GooglePreRegister
 * holds.
 */
public class ReGooglePay {
    /**
     * Created lazily in rePay and set to null by dispose; later asynchronous steps use whatever
     * client the field holds when they run.
     */
    private BillingClient billingClient;

    private static ReGooglePay instance;

    /**
     * Double-checked creation under the class lock, so racing first callers still get one
     * instance.
     */
    public static ReGooglePay getInstance() {
        try {
            if (instance == null) {
                synchronized (ReGooglePay.class) {
                    if (instance == null) {
                        instance = new ReGooglePay();
                    }
                }
            }
        } catch (Exception e) {
        }
        return instance;
    }

    /**
     * Runs only when a context, user and account are all present; it takes no callback, and
     * results reach observers through PayManager.
     */
    public void rePay() {
        try {
            if (AndroidManager.getIns().getContext() != null
                    && AccountManager.newInstance().getUser() != null
                    && AccountManager.newInstance().getAccount() != null) {
                // Reuses a client not yet disposed; its update listener is empty because
                // unconsumed purchases are found by query.
                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(AndroidManager.getIns().getContext())
                            .enablePendingPurchases()
                            .setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                }
                            })
                            .build();
                }
                // The query starts only from the setup listener, after the asynchronous connection
                // reports OK.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("ReGooglePay startConnection success");
                            //查询未消耗
                            queryUnConsumed();
                        } else {
                            // Failed setup closes the connection and ends the attempt.
                            Log.e("ReGooglePay Billing API version is not supported for the type requested:" + billingResult.getResponseCode());
                            dispose();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is final for this attempt; the cleared field forces a new
                        // client on the next rePay.
                        Log.e("ReGooglePay onBillingServiceDisconnected");
                        dispose();
                    }
                });
            } else {
                Log.d("ReGooglePay null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            dispose();
        }
    }

    private void queryUnConsumed() {
        Log.d("ReGooglePay queryUnConsumed");
        try {
            // Only INAPP purchases are checked, so subscriptions are left alone.
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                     List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handles just the first PURCHASED entry; with [PURCHASED A, PURCHASED B],
                        // A is repaired now and B on a later rePay.
                        if (!list.isEmpty()) {
                            for (Purchase p : list) {
                                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //可消耗
                                    Log.d("ReGooglePay has UnConsumed");
                                    getRepairOrderInfo(p);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the query failed, returned nothing or had no PURCHASED entry.
                    dispose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ReGooglePay queryUnConsumed:" + e.getMessage());
            dispose();
        }
    }

    /**
     * A purchase with no account identifiers or an empty profile id cannot be matched to an order,
     * so the flow stops there.
     */
    private void getRepairOrderInfo(Purchase purchase) {
        try {
            Log.d("ReGooglePay getRepairOrderInfo");
            if (purchase.getAccountIdentifiers() == null || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                dispose();
                return;
            }
            PayManager.getInstance().getRepairOrderInfo(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                    new ApiCallBack<PayInfo>() {
                        @Override
                        public void onFinished(int code, PayInfo payInfo) {
                            try {
                                // Code 0 builds order params from the returned PayInfo and
                                // attaches the purchase, encoded by Base64.encodeGooglePurchase,
                                // as channel data; any other code disposes.
                                if (code == 0) {
                                    Model model = PayManager.getInstance().createOrderParams(payInfo);
                                    model.getChannel_product().setChannel_data(Base64.encodeGooglePurchase(purchase));
                                    confirmOrderInfo(model);
                                } else {
                                    dispose();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dispose();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dispose();
        }
    }

    /**
     * Observers get the confirm-order event with the order number before the request is sent.
     */
    private void confirmOrderInfo(Model model) {
        Log.d("ReGooglePay confirmOrderInfo");
        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onConfirmOrder(1, 2, model.getOrder().getOrder_sn()));
        VelvonexHttpHelper.getInstance().confirmOrderInfo(model, new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult info) {
                // Only code 205 goes on to consume; any other code disposes, leaving the purchase
                // unconsumed for a later rePay.
                if (code == 205) {
                    try {
                        // The server's pay info is parsed as a Model, its channel data decoded
                        // with URL_SAFE and NO_WRAP into JSON, then read as a VelvonexPurchase, so
                        // the token consumed comes from the server's reply.
                        Model model = new Gson().fromJson(info.getPayInfo().toString(), Model.class);
                        String json = new String(android.util.Base64.decode(model.getChannel_product().getChannel_data().getBytes(),
                                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP));
                        VelvonexPurchase velvonexPurchase = new Gson().fromJson(json, VelvonexPurchase.class);
                        PayInfo payInfo = PayManager.getInstance().createPayInfo(model);
                        // The consume is asynchronous, so the confirm-finish event below is sent
                        // before its result arrives.
                        consumerGoods(velvonexPurchase, payInfo);
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onConfirmOrderFinish(1, model.getOrder().getOrder_sn(), 1, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispose();
                    }
                } else {
                    dispose();
                }
            }
        });
    }

    /**
     * Does nothing if the client was already disposed, so no success is reported in that case.
     */
    private void consumerGoods(VelvonexPurchase velvonexPurchase, final PayInfo payInfo) {
        Log.d("ReGooglePay consumerGoods");
        ConsumeParams build = ConsumeParams.newBuilder()
                .setPurchaseToken(velvonexPurchase.getPurchaseToken())
                .build();
        if (billingClient != null) {
            billingClient.consumeAsync(build, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The omitted order is cleared only after Google accepts the consume.
                            if (PayManager.getInstance().hasOmitOrder()) {
                                PayManager.getInstance().clearOmitOrder();
                            }
                            Log.d("ReGooglePay consumerGoods success");
                            // Success is reported with the PayInfo built from the server's model,
                            // not from the local purchase.
                            PayManager.getInstance().notifyObserverPaySuccess(payInfo);
                        }
                        dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispose();
                    }
                }
            });
        }
    }

    /**
     * Repeated calls are no-ops once the field is null; clearing it makes the next rePay build a
     * new client.
     */
    private void dispose() {
        try {
            if (billingClient != null) {
                Log.d("ReGooglePay endConnection");
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
