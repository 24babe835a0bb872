package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library: a purchase kept as its JSON record.
 */
public class Purchase {
    private final String originalJson;

    /**
     * The library's constructor also takes a signature; this stub keeps none.
     */
    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
