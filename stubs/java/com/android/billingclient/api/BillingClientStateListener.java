package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's connection callback (see {@link BillingClient}).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
