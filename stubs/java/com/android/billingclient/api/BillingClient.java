/*
 * Imitates the Play Billing client with no store behind it: unlike the real client, it never opens
 * a purchase screen or reaches a server, and each answer is only posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client (billing 4.x names), since there is no store here. It
 * connects at once; SKU details come from the catalogue billing-skus.json (stubs/resources:
 * SKU -> price). It answers unpaid: no purchase is owned, and a billing flow ends with no
 * purchase (BILLING_UNAVAILABLE). Only a test calling {@link #purchaseNextFlowForTest()} makes the
 * next flow end in a PURCHASED purchase, which stays owned until it is consumed. Listeners are
 * called on the main thread.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static Map<String, String> catalogue;
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean purchaseNextFlow;
    private static int tokens;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook, called by no app code: the next billing flow ends PURCHASED. */
    public static synchronized void purchaseNextFlowForTest() {
        purchaseNextFlow = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The real client binds to the Play Store service and may later call
     * onBillingServiceDisconnected; here setup succeeds at once and that callback is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<>(owned);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        // Every SKU of the catalogue is an in-app product.
        for (String sku : SkuType.INAPP.equals(params.skuType) ? params.skus : new ArrayList<String>()) {
            String price = catalogue().get(sku);
            if (price != null) {
                list.add(new SkuDetails(sku, price));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = null;
        BillingResult flow;
        synchronized (BillingClient.class) {
            if (ready && purchaseNextFlow) {
                purchaseNextFlow = false;
                Purchase purchase = new Purchase(params.skuDetails.getSku(), Purchase.PurchaseState.PURCHASED, "token-" + (++tokens));
                owned.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                flow = new BillingResult(BillingResponseCode.OK, "");
            } else {
                flow = result(BillingResponseCode.BILLING_UNAVAILABLE);
            }
        }
        List<Purchase> updated = purchases;
        main.post(() -> listener.onPurchasesUpdated(flow, updated));
        return flow;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult consumed = result(code);
        main.post(() -> responseListener.onConsumeResponse(consumed, params.purchaseToken));
    }

    /** SERVICE_DISCONNECTED before startConnection, else the given code. */
    private BillingResult result(int code) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        }
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "No store here.");
    }

    private static synchronized Map<String, String> catalogue() {
        if (catalogue == null) {
            catalogue = new Gson().fromJson(new InputStreamReader(BillingClient.class.getResourceAsStream("/billing-skus.json"), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
        }
        return catalogue;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real builder throws IllegalArgumentException when no listener is set or pending
         * purchases were not enabled; this one builds anyway, and enablePendingPurchases does
         * nothing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
