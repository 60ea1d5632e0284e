/*
 * Checks the signed-in player's Google Play in-app purchases for a reward purchase, reports it to
 * the server and consumes it once the server answers with a token. preRegister builds or reuses a
 * lazily created BillingClient, connects, and on success queries INAPP purchases. The first
 * purchase in PURCHASED state goes to sendReward, which posts the encoded purchase JSON together
 * with the user id and session. A server reply with code 0 and a reward bean leads to
 * consumerGoods, which consumes the token the server returned and passes the bean to the caller.
 * Failure branches once a client exists, and the end of each consume, call dispose, which ends the
 * connection and clears the shared client field.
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
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.GoogleRewardBean;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;

import java.util.List;

/**
 * One shared instance holds at most one BillingClient at a time, and the asynchronous steps below
 * all read that same field.
 */
public class GooglePreRegister {
    /**
     * Built lazily in preRegister and set back to null by dispose; queryPreRegistration and
     * consumerGoods use whichever client the field holds when they run.
     */
    private BillingClient billingClient;
    private static GooglePreRegister instance;

    /**
     * Creates the instance on first use under a class lock, re-checking inside the lock so threads
     * racing past the outer check still create only one.
     */
    public static GooglePreRegister getInstance() {
        try {
            if (instance == null) {
                synchronized (GooglePreRegister.class) {
                    if (instance == null) {
                        instance = new GooglePreRegister();
                    }
                }
            }
        } catch (Exception ignored) {}
        return instance;
    }

    /**
     * Runs only when a context, user and account are all present, otherwise it just logs;
     * apiCallBack is carried through each asynchronous step and is called only after a successful
     * consume.
     */
    public void preRegister(ApiCallBack<GoogleRewardBean> apiCallBack) {
        try {
            if (AndroidManager.getIns().getContext() != null
                    && AccountManager.newInstance().getUser() != null
                    && AccountManager.newInstance().getAccount() != null) {
                // A client left from an earlier call that was not disposed is reused; its update
                // listener does nothing because purchases are read by the query below.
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
                // Setup is asynchronous, so the query starts only from the listener once the
                // connection reports OK.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("preRegistration startConnection success");
                            //查询购买
                            queryPreRegistration(apiCallBack);
                        } else {
                            // A non-OK setup result ends the connection and the flow without
                            // calling apiCallBack.
                            Log.e("preRegistration " + "Billing API version is not supported for the type requested:" + billingResult.getResponseCode());
                            dispose();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Disconnection is treated as final; dispose clears the field so the next
                        // preRegister builds a new client instead of reconnecting this one.
                        Log.e("preRegistration onBillingServiceDisconnected");
                        dispose();
                    }
                });
            } else {
                Log.d("GooglePreRegistration account null");
            }
        } catch (Exception e) {
            // Any exception while building or connecting also closes the connection.
            e.printStackTrace();
            dispose();
        }
    }

    private void queryPreRegistration(ApiCallBack<GoogleRewardBean> apiCallBack) {
        Log.d("GooglePreRegistration queryPreRegistration");
        try {
            // Only INAPP products are queried, so subscriptions are never examined here.
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                     List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Stops at the first PURCHASED entry: for the list [PENDING, PURCHASED A,
                        // PURCHASED B] only A is sent, and B waits for a later run.
                        if (!list.isEmpty()) {
                            for (Purchase p : list) {
                                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //可消耗
                                    Log.d("queryPreRegistration is:" + p.getProducts().get(0));
                                    sendReward(p, apiCallBack);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the response is not OK, the list is empty or no entry is
                    // PURCHASED; the connection closes with no callback.
                    dispose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("queryPreRegistration:" + e.getMessage());
            dispose();
        }
    }

    /**
     * Sends the purchase to the server; user id and session are filled only if the user is still
     * signed in, and the original purchase JSON goes into the appointment field after
     * Base64.encodeGooglePurchase.
     */
    private void sendReward(Purchase purchase, ApiCallBack<GoogleRewardBean> apiCallBack) {
        try {
            Log.d("GooglePreRegistration sendReward");
            Model model = new Model();
            User user = AccountManager.newInstance().getUser();
            if (user != null) {
                model.getUser().setUser_id(user.getUid());
                model.getUser().setAccess_token(user.getSessionId());
            }
            model.setAppointment(Base64.encodeGooglePurchase(purchase.getOriginalJson()));
            VelvonexHttpHelper.getInstance().sendReward(model, new ApiCallBack<GoogleRewardBean>() {
                @Override
                public void onFinished(int code, GoogleRewardBean data) {
                    try {
                        // Only code 0 with a non-null bean continues to consume; any other reply,
                        // or an exception while handling it, closes the connection.
                        if (code == 0 && data != null) {
                            consumerGoods(data, apiCallBack);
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
     * Consumes the token taken from the server's reply, not the purchase's own token; a null or
     * empty token ends the flow.
     */
    private void consumerGoods(GoogleRewardBean googleRewardBean, final ApiCallBack<GoogleRewardBean> apiCallBack) {
        Log.d("GooglePreRegistration consumerGoods");
        if (TextUtils.isEmpty(googleRewardBean.getToken())) {
            dispose();
            return;
        }
        ConsumeParams build = ConsumeParams.newBuilder()
                .setPurchaseToken(googleRewardBean.getToken())
                .build();
        // If the client was disposed meanwhile, for example by a disconnect, nothing is consumed
        // and apiCallBack is not called.
        if (billingClient != null) {
            billingClient.consumeAsync(build, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("GooglePreRegistration consumerGoods success");
                            // The caller receives code 0 and the server's bean only after Google
                            // confirms the consume; a non-OK result just disposes.
                            apiCallBack.onFinished(0, googleRewardBean);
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
     * Calls after the field is null do nothing; clearing it after endConnection makes the next
     * preRegister build a fresh client.
     */
    private void dispose() {
        try {
            if (billingClient != null) {
                Log.d("GooglePreRegistration endConnection");
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
