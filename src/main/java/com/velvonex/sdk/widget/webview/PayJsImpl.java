/*
 * Bridges the payment web page to the SDK's pay flow. The page reads the order through
 * getGameProduct, starts the third-party payment with pay, and reports the outcome through
 * notifyPayResult. That method informs the pay observers, the event observers and the game's pay
 * callback, then closes the activity. Exiting from the page opens a quit dialog instead of closing
 * it. Bridge calls arrive off the main thread, so UI work is posted to the activity.
 */
package com.velvonex.sdk.widget.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

public class PayJsImpl extends BaseJsImpl {
    /**
     * The order being paid; only the three-argument constructor sets it, and also activity.
     */
    private PayInfo mPayInfo;

    private Activity activity;

    /**
     * Time in ms of the last accepted pay call; the starting 0 lets the first call through.
     */
    private long clickLockTime = 0;

    public PayJsImpl(Context context, WebViewBase mWebView) {
        super(context, mWebView);
    }

    public PayJsImpl(Context context, WebViewBase mWebView, PayInfo payInfo) {
        super(context, mWebView);
        this.mPayInfo = payInfo;
        this.activity = (Activity) context;
    }

    @JavascriptInterface
    @Override
    public void callExit() {
        super.callExit();
        // Shows the quit dialog on the UI thread instead of closing the page.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPayQuitDialog();
            }
        });
    }

    @JavascriptInterface
    public void notifyPayResult(final String resultJson) {
        Log.d("JavaScriptInterface notifyPayResult invoke");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notifyPayResult, call from js, the params is " + resultJson);
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // A missing status_code or msg throws and is only logged, so no callback runs
                    // and the activity stays open.
                    int code = jsonObject.getInt("status_code");
                    String msg = jsonObject.getString("msg");
                    int payResultCode;
                    // status_code 1 maps to 200 and stores the server order id on mPayInfo before
                    // the success observers see it; any other value maps to 202.
                    if (code == 1) {
                        payResultCode = 200;
                        String orderSn = jsonObject.optString("order_sn");
                        mPayInfo.setVelvonexOrderId(orderSn);
                        MessageTipsAction.getInstance().showMessageList(
                                2, AccountManager.newInstance().getUser());
                        PayManager.getInstance().notifyObserverPaySuccess(mPayInfo);
                        ObserverManager.getInstance().notifyObservers(
                                AfActionUtils.getInstance().onClientPayFinish(4, orderSn, 1, ""));
                    } else {
                        payResultCode = 202;
                        ObserverManager.getInstance().notifyObservers(
                                AfActionUtils.getInstance().onClientPayFinish(4, "", 0, ""));
                    }
                    PayManager.getInstance().getGamePayCallback().onFinished(payResultCode, new PayResult(new JSONObject(), msg));
                    // Closes the payment page after the game callback in both branches.
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void pay(final int type, String method) {
        Log.d("clickLockTime = " + clickLockTime);

        Log.d("PayActivity pay " + (System.currentTimeMillis() - clickLockTime));
        // Drops calls within 5000 ms of the last accepted one: if a call was accepted at t=10000,
        // one at 14000 is ignored and one at 15000 goes ahead.
        if (System.currentTimeMillis() - clickLockTime < 5000) {
            Log.d("twice click last than 5 second");
            return;
        }

        // Set before posting, so the lock holds even if startThirdPay fails.
        clickLockTime = System.currentTimeMillis();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().startThirdPay(mPayInfo, PayManager.getInstance().getGamePayCallback());
            }
        });
    }

    @JavascriptInterface
    public String getGameProduct() {
        Log.d("getGameProduct");
        Model model = new Model();
        // Concatenating with an empty string turns the platform value into the channel id string.
        model.getPayments_channel().setPayments_channel_id("" + mPayInfo.getPlatform());
        model.getGame_product().setOut_trade_no(mPayInfo.getOrderId());
        model.getGame_product().setCurrency_amount(mPayInfo.getAmount());
        model.getGame_product().setCurrency_code(mPayInfo.getCurrencyCode());
        model.getGame_product().setProduct_id(mPayInfo.getVelvonexProductId());
        model.getGame_product().setProduct_name(mPayInfo.getProductName());
        model.getGame_product().setProduct_count(mPayInfo.getCount());
        model.getGame_product().setRequest_url(mPayInfo.getNotifyUrl());
        model.getGame_product().setCash_back(mPayInfo.getCashBack());
        return model.getGame_product().toString();
    }

    /**
     * Builds a new dialog on each call; it must run on the UI thread, which callExit arranges.
     */
    public void showPayQuitDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.jh_dialog_pay_quit_style);
        View view = LayoutInflater.from(mContext).inflate(R.layout.jh_dialog_pay_quit, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        Button jhConfirm = view.findViewById(R.id.jh_confirm);
        Button jhCancel = view.findViewById(R.id.jh_cancel);
        // The confirm button only closes the dialog and leaves the user on the payment page.
        jhConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        jhCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports code 201 to the game and a cancel event to the observers, then closes
                // both the dialog and the page.
                PayManager.getInstance().getGamePayCallback().onFinished(201, new PayResult(new JSONObject(), ""));
                ObserverManager.getInstance()
                        .notifyObservers(AfActionUtils.getInstance().onClientPayFinish(4,
                                "", 2, mContext.getString(R.string.jh_pay_cancel)));
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }
}
