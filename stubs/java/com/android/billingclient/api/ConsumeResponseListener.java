package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume callback (see {@link BillingClient}).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
