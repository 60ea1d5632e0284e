// Stands in for Google Play Billing 7.x: com.android.billingclient.api.BillingClient. It answers unpaid: nothing is
// owned and every purchase flow ends USER_CANCELED, unless a test's own call filled the catalogue or armed a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /**
     * This stub defines only these codes; the real BillingResponseCode also has
     * SERVICE_UNAVAILABLE (2), BILLING_UNAVAILABLE (3), FEATURE_NOT_SUPPORTED (-2) and
     * NETWORK_ERROR (12), so code using them does not compile against it.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Shared by every client, as Play keeps one catalogue and one set of owned items per account. */
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    /** 0 = no purchase armed; else the Purchase.PurchaseState the next billing flow ends in. */
    private static int armedState;
    /** OK, or the response code the next connection ends with (SERVICE_DISCONNECTED: the service is lost). */
    private static int connectionFailure;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int failure;
        synchronized (owned) {
            failure = connectionFailure;
            connectionFailure = BillingResponseCode.OK;
        }
        if (failure == BillingResponseCode.SERVICE_DISCONNECTED) {
            post(stateListener::onBillingServiceDisconnected);
            return;
        }
        if (failure != BillingResponseCode.OK) {
            post(() -> stateListener.onBillingSetupFinished(result(failure, "Billing is unavailable.")));
            return;
        }
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>();
        if (!ready) {
            post(() -> l.onQueryPurchasesResponse(disconnected(), list));
            return;
        }
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        if (!ready) {
            post(() -> l.onProductDetailsResponse(disconnected(), list));
            return;
        }
        synchronized (catalogue) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = catalogue.get(product.getProductId());
                if (details != null && details.getProductType().equals(product.getProductType())) {
                    list.add(details);
                }
            }
        }
        post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Returns OK when the flow starts; its outcome reaches the PurchasesUpdatedListener: USER_CANCELED, unless a
     * test armed a purchase, which is then built from the flow's params and kept as owned until consumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        final String productId = details.getProductId();
        final int state;
        synchronized (owned) {
            if (findOwned(productId) != null) {
                post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED,
                        "Item is already owned."), null));
                return result(BillingResponseCode.OK, "");
            }
            state = armedState;
            armedState = 0;
        }
        if (state == 0) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                    "User canceled the purchase flow."), null));
            return result(BillingResponseCode.OK, "");
        }
        final Purchase purchase = newPurchase(activity.getPackageName(), productId, state,
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        synchronized (owned) {
            owned.add(purchase);
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    /** Only a PURCHASED item that is owned can be consumed; it is then no longer owned. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.getPurchaseToken();
        if (!ready) {
            post(() -> l.onConsumeResponse(disconnected(), token));
            return;
        }
        boolean consumed = false;
        synchronized (owned) {
            for (Purchase p : owned) {
                if (token.equals(p.getPurchaseToken()) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    owned.remove(p);
                    consumed = true;
                    break;
                }
            }
        }
        final BillingResult r = consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        post(() -> l.onConsumeResponse(r, token));
    }

    // ---- test hooks: only these can put a product in the catalogue or make a purchase succeed ----

    /** Lists a one-time product, e.g. ("gem_1", "Gems", 990000, "USD") for a price of $0.99. */
    public static void addTestProduct(String productId, String name, long priceMicros, String currencyCode) {
        // None of these static methods exist on the real BillingClient, so code calling them
        // builds only against this stub.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        String formattedPrice = format.format(priceMicros / 1000000.0);
        synchronized (catalogue) {
            catalogue.put(productId, new ProductDetails(productId, ProductType.INAPP, name, "",
                    new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode)));
        }
    }

    /** The next billing flow ends with a PURCHASED purchase instead of USER_CANCELED. */
    public static void approveNextPurchase() {
        synchronized (owned) {
            armedState = Purchase.PurchaseState.PURCHASED;
        }
    }

    /** The next billing flow ends with a PENDING purchase instead of USER_CANCELED. */
    public static void setNextPurchasePending() {
        synchronized (owned) {
            armedState = Purchase.PurchaseState.PENDING;
        }
    }

    /** Puts an owned, unconsumed PURCHASED item in place, as left by an earlier session. */
    public static Purchase addTestOwnedPurchase(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        Purchase purchase = newPurchase("", productId, Purchase.PurchaseState.PURCHASED,
                obfuscatedAccountId, obfuscatedProfileId);
        synchronized (owned) {
            owned.add(purchase);
        }
        return purchase;
    }

    /** The next startConnection fails with this code; SERVICE_DISCONNECTED reports a lost service instead. */
    public static void failNextConnection(int responseCode) {
        synchronized (owned) {
            connectionFailure = responseCode;
        }
    }

    /** A copy of the owned items, purchased or pending. */
    public static List<Purchase> getOwnedPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    public static void clearTestState() {
        synchronized (catalogue) {
            catalogue.clear();
        }
        synchronized (owned) {
            owned.clear();
            armedState = 0;
            connectionFailure = BillingResponseCode.OK;
        }
    }

    // ---- internals ----

    private static Purchase findOwned(String productId) {
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return p;
            }
        }
        return null;
    }

    private static Purchase newPurchase(String packageName, String productId, int state,
                                        String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject();
            if (state == Purchase.PurchaseState.PURCHASED) {
                json.put("orderId", "GPA." + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
            }
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", ""));
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            json.put("quantity", 1);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
