package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library: the outcome of a purchase flow; purchases is null when there are none.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
