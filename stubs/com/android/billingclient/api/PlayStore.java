package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's side of Play billing: plain state that BillingClient works on.
 */
public final class PlayStore {
    /**
     * The SKUs on offer, each made from its JSON record with productId and type.
     */
    public static final List<SkuDetails> skus = new ArrayList<>();
    /**
     * The purchases owned, by SKU type.
     */
    public static final Map<String, List<Purchase>> owned = new HashMap<>();
    public static boolean serviceUp = true;
    /**
     * The user does not pay unless a test's own call sets this.
     */
    public static boolean userPays;

    private PlayStore() {
    }
}
