package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library: the client's connection state.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
