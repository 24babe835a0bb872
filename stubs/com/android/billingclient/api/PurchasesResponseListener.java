package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library: the answer to a purchases query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
