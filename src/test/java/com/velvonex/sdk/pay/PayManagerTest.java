/*
 * Exercises the SDK's pay flow end to end, through VelvonexSDK.pay, the wrapper and the web
 * checkout. The billing client's test state sets products and owned purchases, and the test server
 * confirms orders by asking storeKnows. Checks read server grants, owned purchases, the
 * stored-order preference, toasts, dialogs and messages sent to the game. storeAndServer resets
 * state before each test, so every test starts with one product GEM at 4.99 USD, web pay off and
 * the normal verifier. The static lastPay and orders persist across tests: awaitPayLock keeps
 * every pay 5.5 s after the last, and orders keeps game order ids unique.
 */
package com.velvonex.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.pay.utils.Base64;
import com.velvonex.sdk.ui.msgtips.GooglePreRegisterTipsActivity;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.ui.account.PaymentCenterActivityTest;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.widget.webview.PayJsImpl;
import com.velvonex.testing.SdkTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayManagerTest extends SdkTest {

    static final String GEM = "com.pelvero.jz3d.gem60";
    /**
     * Preference key, in file velvonex_file, under which a confirm that kept failing leaves its
     * order; the tests read and write it directly.
     */
    static final String OMIT_ORDER = "velvonex_omit_order_info_8";
    /** The order_sn of the last purchase the store stand-in vouched for. */
    static final AtomicReference<String> verifiedSn = new AtomicReference<>();
    /**
     * Time of the last pay; 0 at first, so the first awaitPayLock does not wait.
     */
    private static long lastPay;
    /**
     * Incremented by both order() and payInfo(), so the ids from both helpers never repeat within
     * a run.
     */
    private static int orders;

    @Before
    public void storeAndServer() {
        BillingClient.clearTestState();
        // 4 990 000 micros is 4.99 USD, which the price-list test expects as $4.99.
        BillingClient.addTestProduct(GEM, "Gems", 4990000, "USD");
        // "0" keeps web pay off; openCheckout sets "1" to reach the web checkout.
        server.setWebPayStatus("0");
        server.setPurchaseVerifier(PayManagerTest::storeKnows);
    }

    /** The store confirms a token while the item is owned and unconsumed. */
    static boolean storeKnows(String token) {
        for (Purchase p : BillingClient.getOwnedPurchases()) {
            if (p.getPurchaseToken().equals(token)) {
                verifiedSn.set(p.getAccountIdentifiers() == null ? null : p.getAccountIdentifiers().getObfuscatedProfileId());
                return true;
            }
        }
        return false;
    }

    /** A fresh user logged in, whose role has entered the game (wrapper flag 101). */
    static String player() {
        String uid = logIn();
        // Flag 101 registers the role; the wait ends once AccountManager holds it, which later
        // pays and order recovery need.
        enterGame();
        waitFor("role", () -> AccountManager.newInstance().getRoleInfo() != null);
        return uid;
    }

    static void enterGame() {
        SdkApiBase.getInstance().extraAPI(101, "{\"uServerId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"vipLevel\":\"0\",\"roleCreateTime\":\"0\","
                + "\"serverTime\":\"0\",\"remainGold\":\"0\",\"remainGoldBind\":\"0\"}");
    }

    /** The wrapper's purchase keys; a fresh game order id each time. */
    static String order(String productId) {
        // nanoTime plus the counter keeps ids unique even within one clock tick; with orders at 3
        // the id reads cp-<nanos>-4.
        return "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"orderId\":\"cp-" + System.nanoTime() + "-"
                + (++orders) + "\",\"productId\":\"" + productId + "\",\"productName\":\"60 gems\",\"productDesc\":\"gems\","
                + "\"payMoney\":499,\"productCount\":1,\"roleLevel\":12,\"notifyURL\":\"https://game.example/notify\"}";
    }

    /** A PayInfo as the wrapper's purchase builds it. */
    static PayInfo payInfo(String productId, String currency) {
        // The game product id fills both id fields; the currency is the caller's, and anything but
        // the product's USD only gets a toast, as payResultCodes shows.
        PayInfo info = new PayInfo();
        info.setProductId(productId);
        info.setVelvonexProductId(productId);
        info.setProductName("60 gems");
        info.setOrderId("cp-" + System.nanoTime() + "-" + (++orders));
        info.setRate("10");
        info.setNotifyUrl("https://game.example/notify");
        info.setAmount("499");
        info.setCount("1");
        info.setCurrencyCode(currency);
        return info;
    }

    /** Pays are 5 s apart at least, as PayManager ignores a second one within 5 s. */
    static void awaitPayLock() {
        // Worked example: last pay at 20 000 ms and now 22 000 ms gives a 3 500 ms sleep; negative
        // waits become 0 in sleep.
        sleep(lastPay + 5500 - System.currentTimeMillis());
        lastPay = System.currentTimeMillis();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pays through VelvonexSDK.pay and returns "code message" once the result dialog has counted down. */
    static String pay(PayInfo info) {
        awaitPayLock();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        VelvonexSDK.newInstance().pay(info, (code, result) -> results.add(code + " " + result.getMessage()));
        // Polls up to 15 s. Each turn moves the main looper's clock 100 ms, so delayed retries
        // fire without real waiting, and the short real sleep lets background replies land.
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Confirm retries wait 2 s on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        // Exactly one answer is required; if the deadline passes with none, this fails with a size
        // of 0.
        assertEquals("pay results", 1, results.size());
        return results.get(0);
    }

    /** Waits for the pay result dialog with this title to count down and close, as the game callback follows it. */
    static void awaitResultDialog(String title) {
        AtomicReference<Dialog> shown = new AtomicReference<>();
        waitFor("result dialog", () -> {
            // Every shown dialog is searched, not only the latest, because other dialogs may
            // follow the result dialog; dialogs without the title view are skipped.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.jh_pay_result_title);
                if (text != null && title.equals(text.getText().toString())) {
                    shown.set(dialog);
                }
            }
            return shown.get() != null;
        });
        waitFor("countdown", () -> !shown.get().isShowing());
    }

    static int grants(String orderSn) {
        // grants counts deliveries on the server, so 1 means delivered exactly once.
        return server.order(orderSn).get("grants").getAsInt();
    }

    @Test
    public void buyAnItemThroughTheWrapper() {
        player();
        // Earlier af_purchase events are counted first, so the assertion below needs exactly one
        // new one.
        long purchases = AppsFlyerLib.getLoggedEvents().stream().filter(e -> e.getKey().equals("af_purchase")).count();
        // Cleared so the wait below can only end on this purchase's confirm.
        verifiedSn.set(null);
        // Without this approval the next purchase answers cancelled, as the first pay in
        // payResultCodes shows.
        BillingClient.approveNextPurchase();
        awaitPayLock();
        SdkApiBase.getInstance().purchase(order("gem_60"));
        // Order of checks: the server delivers once, the purchase is consumed, then the result
        // dialog counts down.
        waitFor("purchase confirmed", () -> verifiedSn.get() != null && grants(verifiedSn.get()) == 1);
        waitFor("consumed", () -> BillingClient.getOwnedPurchases().isEmpty());
        awaitResultDialog("Payment successful");
        // The wrapper's payMoney 499 is recorded on the server as currency_amount.
        assertEquals("499", server.order(verifiedSn.get()).get("currency_amount").getAsString());
        assertEquals(purchases + 1, AppsFlyerLib.getLoggedEvents().stream().filter(e -> e.getKey().equals("af_purchase")).count());
        // The purchase event names the product bought.
        assertEquals("gem_60", AppsFlyerLib.getLoggedEvents().stream().filter(e -> e.getKey().equals("af_purchase"))
                .reduce((a, b) -> b).get().getValue().get("af_content_id"));
    }

    @Test
    public void payWithoutALoggedInUserAnswers202() {
        startGame();
        // Logging out first makes pay fail its account check with 202.
        VelvonexSDK.newInstance().logout((code, result) -> { });
        assertEquals("202 Account can not be null", pay(payInfo("gem_60", "USD")));
    }

    @Test
    public void payResultCodes() {
        player();
        assertEquals("201 Payment cancelled", pay(payInfo("gem_60", "USD")));
        BillingClient.setNextPurchasePending();
        assertEquals("213 Payment is pending", pay(payInfo("gem_60", "USD")));
        // gem_gone maps to a store id that has no test product, so the product lookup fails.
        server.mapProduct("8", "gem_gone", "com.pelvero.jz3d.gone");
        assertEquals("202 This product is not available", pay(payInfo("gem_gone", "USD")));
        // gem_unknown has no server mapping, so creating the order fails.
        assertEquals("202 Could not get the order: product is not on sale", pay(payInfo("gem_unknown", "USD")));
        // The verifier refuses every token; clearTestState drops GEM, so the product is added
        // again before approving.
        server.setPurchaseVerifier(token -> false);
        BillingClient.clearTestState();
        BillingClient.addTestProduct(GEM, "Gems", 4990000, "USD");
        BillingClient.approveNextPurchase();
        assertEquals("202 Could not confirm the order: purchase could not be verified", pay(payInfo("gem_60", "USD")));
        server.setPurchaseVerifier(PayManagerTest::storeKnows);
        BillingClient.clearTestState();
        BillingClient.addTestProduct(GEM, "Gems", 4990000, "USD");

        // A price lookup ends the shared billing connection, so the next pay connects again.
        AtomicReference<Integer> looked = new AtomicReference<>();
        VelvonexSDK.newInstance().getSkuDetails(Collections.singletonList(GEM), (code, prices) -> looked.set(code));
        // Waiting for the lookup's answer makes the failing connection apply to the pay, not to
        // the lookup.
        waitFor("prices", () -> looked.get() != null);
        BillingClient.failNextConnection(3);
        // The failed connection's response code, 3, appears in the message.
        assertEquals("202 Google Play billing is unavailable (code 3).", pay(payInfo("gem_60", "USD")));
        BillingClient.failNextConnection(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        assertEquals("202 Google Play billing was disconnected, please try again", pay(payInfo("gem_60", "USD")));

        // A wrong currency only shows a toast; it does not start the 5 s lock.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // One awaitPayLock covers the three direct pay calls below, which bypass pay() and so set
        // no lastPay themselves.
        awaitPayLock();
        VelvonexSDK.newInstance().pay(payInfo("gem_60", "EUR"), (code, result) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("货币不对", ShadowToast.getTextOfLatestToast());
        // A second pay within 5 s is ignored.
        VelvonexSDK.newInstance().pay(payInfo("gem_60", "USD"), (code, result) -> codes.add(code));
        VelvonexSDK.newInstance().pay(payInfo("gem_60", "USD"), (code, result) -> codes.add(code));
        // The first USD pay is cancelled with 201; the sleep and idle give the second USD pay and
        // the EUR pay time to answer, and the list proves neither did.
        waitFor("cancel", () -> !codes.isEmpty());
        sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(201), codes);
    }

    @Test
    public void unconfirmedOrderIsRecoveredWhenTheRoleEntersTheGame() {
        String uid = player();
        // The store has not vouched for the purchase yet: it stays owned and unconfirmed.
        server.setPurchaseVerifier(token -> false);
        BillingClient.approveNextPurchase();
        // The refused confirm leaves the purchase owned; its profile id names the order, which has
        // no grants yet.
        assertTrue(pay(payInfo("gem_60", "USD")).startsWith("202 "));
        String orderSn = BillingClient.getOwnedPurchases().get(0).getAccountIdentifiers().getObfuscatedProfileId();
        assertEquals(0, grants(orderSn));

        server.setPurchaseVerifier(PayManagerTest::storeKnows);
        sleep(3100);
        enterGame();
        // Entering the game again confirms the owned purchase, delivers it once and consumes it.
        waitFor("recovered", () -> grants(orderSn) == 1 && BillingClient.getOwnedPurchases().isEmpty());

        // A purchase that names no order is left alone.
        BillingClient.addTestOwnedPurchase(GEM, uid, null);
        sleep(3100);
        enterGame();
        // Sleep and idle give the recovery time to run; the purchase must still be owned
        // afterwards.
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BillingClient.getOwnedPurchases().size());
    }

    @Test
    public void eachConfirmHasItsOwnRetries() {
        player();
        // The store is busy for the first 2 confirms, then for the next pay's first 3: each pay still succeeds.
        AtomicInteger busy = new AtomicInteger(2);
        AtomicLong failedAt = new AtomicLong();
        server.setPurchaseVerifier(token -> {
            long now = System.currentTimeMillis();
            // The HTTP client resends a failed request at once; the resend belongs to the same confirm.
            if (now - failedAt.get() < 100 || busy.getAndDecrement() > 0) {
                failedAt.set(now);
                throw new IllegalStateException("store busy");
            }
            return storeKnows(token);
        });
        BillingClient.approveNextPurchase();
        // Success answers 200 with an empty message.
        assertEquals("200 ", pay(payInfo("gem_60", "USD")));
        busy.set(3);
        BillingClient.approveNextPurchase();
        assertEquals("200 ", pay(payInfo("gem_60", "USD")));
    }

    @Test
    public void storedOrderIsReplayedOnTheNextPay() {
        player();
        // The server cannot reach the store: the confirm fails 4 times and the request is kept.
        server.setPurchaseVerifier(token -> {
            // Every confirm throws, so all of them fail and the SDK keeps the request under
            // OMIT_ORDER.
            throw new IllegalStateException("store unreachable");
        });
        BillingClient.approveNextPurchase();
        assertEquals("202 Payment failed. If you were charged, the item will be delivered shortly.", pay(payInfo("gem_60", "USD")));
        String stored = SPUtil.getStringFromSharedPreferences(OMIT_ORDER, "velvonex_file");
        String orderSn = BillingClient.getOwnedPurchases().get(0).getAccountIdentifiers().getObfuscatedProfileId();
        assertTrue(stored.contains(orderSn));

        server.setPurchaseVerifier(PayManagerTest::storeKnows);
        // No purchase is approved, so the 200 comes from replaying the stored order: it is
        // delivered once, consumed, and the stored entry is emptied.
        assertEquals("200 ", pay(payInfo("gem_60", "USD")));
        assertEquals(1, grants(orderSn));
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertTrue(SPUtil.getStringFromSharedPreferences(OMIT_ORDER, "velvonex_file").isEmpty());

        // A stored order whose purchase names another order is dropped; the pay then runs as usual.
        Model stale = new Model();
        stale.getOrder().setOrder_sn("VX-stale");
        stale.getChannel_product().setChannel_data(Base64.encodeGooglePurchase(
                "{\"purchaseToken\":\"t\",\"obfuscatedProfileId\":\"VX-other\"}"));
        SPUtil.saveToSharedPreferences(OMIT_ORDER, stale.toString(), "velvonex_file");
        // With the stale entry gone the pay runs normally, and without an approved purchase it is
        // cancelled.
        assertEquals("201 Payment cancelled", pay(payInfo("gem_60", "USD")));
        assertTrue(SPUtil.getStringFromSharedPreferences(OMIT_ORDER, "velvonex_file").isEmpty());
    }

    @Test
    public void claimAnOwnedItemThroughTheWrapper() {
        player();
        // An item paid in an earlier session whose order was never confirmed.
        server.setPurchaseVerifier(token -> false);
        BillingClient.approveNextPurchase();
        assertTrue(pay(payInfo("gem_60", "USD")).startsWith("202 "));
        String orderSn = BillingClient.getOwnedPurchases().get(0).getAccountIdentifiers().getObfuscatedProfileId();
        server.setPurchaseVerifier(PayManagerTest::storeKnows);
        // The wrapper pays the store's product id as the game's.
        server.mapProduct("8", GEM, GEM);
        awaitPayLock();
        // The order names product "ignored", yet the owned, unconfirmed purchase is claimed and
        // delivered once.
        SdkApiBase.getInstance().extraAPI(4001, order("ignored"));
        waitFor("claimed", () -> grants(orderSn) == 1 && BillingClient.getOwnedPurchases().isEmpty());
        awaitResultDialog("Payment successful");

        // Without an account the query answers 202.
        List<String> results = new ArrayList<>();
        SdkApiBase.getInstance().logout();
        waitFor("logged out", () -> !AccountManager.newInstance().judgeAccountAvailable());
        // results is a plain list read right after the call, so with no account queryPreRecord
        // answers before it returns.
        VelvonexSDK.newInstance().queryPreRecord((code, result) -> results.add(code + " " + result.getMessage()));
        assertEquals(Collections.singletonList("202 Account can not be null"), results);
    }

    @Test
    public void priceListThroughTheWrapper() {
        startGame();
        long before = sent("OnExtraAPI");
        // The empty list sends no OnExtraAPI; after the GEM answer arrives, the sleep and idle
        // leave room for a second message, and the count proves only one came.
        SdkApiBase.getInstance().extraAPI(2005, "{\"productIds\":[]}");
        SdkApiBase.getInstance().extraAPI(2005, "{\"productIds\":[\"" + GEM + "\"]}");
        waitFor("OnExtraAPI", () -> sent("OnExtraAPI") > before);
        sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, sent("OnExtraAPI"));
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // data maps each store id to its formatted price, 4 990 000 micros shown as $4.99, with
        // USD as code.
        assertEquals("{\"flag\":2005,\"data\":{\"" + GEM + "\":\"$4.99\"},\"code\":\"USD\"}", last[2]);
    }

    @Test
    public void preRegistrationRewardAfterLogin() {
        // An item owned from pre-registration; the reward window follows the next login.
        BillingClient.addTestOwnedPurchase(GEM, null, null);
        sleep(3100);
        logIn();
        Intent started = PaymentCenterActivityTest.started(GooglePreRegisterTipsActivity.class);
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        GooglePreRegisterTipsActivity window = Robolectric.buildActivity(GooglePreRegisterTipsActivity.class, started).setup().get();
        assertEquals("Pre-registration reward", ((TextView) window.findViewById(R.id.jh_title)).getText().toString());
        window.findViewById(R.id.jh_close).performClick();
        assertTrue(window.isFinishing());
    }

    /** Pays with web pay switched on and opens the checkout page the game activity was asked to start. */
    static PayActivity openCheckout(List<String> results) {
        server.setWebPayStatus("1");
        // The checkout is started from the current activity for PAY_REQUEST_CODE; other starts
        // taken off the queue while waiting are dropped.
        Activity game = AndroidManager.getIns().getCurrActivity();
        awaitPayLock();
        VelvonexSDK.newInstance().pay(payInfo("gem_60", "USD"), (code, result) -> results.add(code + " " + result.getMessage()));
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("checkout", () -> {
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            if (next != null && next.requestCode == PayManager.PAY_REQUEST_CODE) {
                started.set(next.intent);
            }
            return started.get() != null;
        });
        return Robolectric.buildActivity(PayActivity.class, started.get()).setup().get();
    }

    static PayJsImpl page(PayActivity checkout) {
        // The page's JavaScript bridge is registered on jh_web_view under the name android;
        // casting it lets the test call the page's methods directly.
        return (PayJsImpl) shadowOf((WebView) checkout.findViewById(R.id.jh_web_view)).getJavascriptInterface("android");
    }

    @Test
    public void webCheckoutReportsThePagesResult() throws Exception {
        player();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        PayActivity checkout = openCheckout(results);
        WebView web = checkout.findViewById(R.id.jh_web_view);
        assertEquals("https://payment.example/pay/index.html", shadowOf(web).getLastLoadedUrl());
        PayJsImpl page = page(checkout);
        assertEquals("gem_60", new JSONObject(page.getGameProduct()).getString("product_id"));
        // status_code 1 is reported to the game as 200 with msg as the message, and the checkout
        // finishes.
        page.notifyPayResult("{\"status_code\":1,\"msg\":\"paid\",\"order_sn\":\"VX-web-1\"}");
        waitFor("result", () -> !results.isEmpty());
        assertEquals(Collections.singletonList("200 paid"), results);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void webCheckoutPayExitAndLoadError() {
        player();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        PayActivity checkout = openCheckout(results);
        PayJsImpl page = page(checkout);
        // The page's pay runs the Play module (here cancelled); a second pay within 5 s is ignored.
        page.pay(1, "google");
        page.pay(1, "google");
        waitFor("play result", () -> !results.isEmpty());
        // The sleep and idle give the ignored second pay time to answer; a single result proves it
        // did not.
        sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("201 Payment cancelled"), results);

        // A failed load shows the retry layout; tapping it loads the page again.
        WebView web = checkout.findViewById(R.id.jh_web_view);
        // Null request and error are enough to show the error layout.
        checkout.onPageError(web, null, null);
        View error = checkout.findViewById(R.id.jh_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://payment.example/pay/index.html", shadowOf(web).getLastLoadedUrl());

        // The page's exit asks first; leaving reports 201.
        page.callExit();
        // Idling shows the exit dialog; its cancel button leaves, finishing the checkout and
        // adding 201 with an empty message as the second result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_cancel).performClick();
        assertEquals("201 ", results.get(1));
        assertTrue(checkout.isFinishing());
    }
}
