/*
 * Imitates the billing client on the state kept in PlayStore, and runs each call's answer as a
 * task posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Play Billing library's client: it works on the state in PlayStore and answers on
 * the main looper.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds without a listener or an enablePendingPurchases call, while the library
         * throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * This stub never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            connected = PlayStore.serviceUp;
            listener.onBillingSetupFinished(connected
                    ? result()
                    : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing service unavailable"));
        });
    }

    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public boolean isReady() {
        return connected;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails skuDetails : connected ? PlayStore.skus : Collections.<SkuDetails>emptyList()) {
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
            listener.onSkuDetailsResponse(result(), found);
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        handler.post(() -> listener.onQueryPurchasesResponse(result(), connected
                ? new ArrayList<>(PlayStore.owned.getOrDefault(skuType, Collections.emptyList()))
                : Collections.emptyList()));
    }

    /**
     * Shows the purchase screen; its outcome then reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no screen appears; PlayStore.userPays alone decides the
        // outcome.
        final SkuDetails skuDetails = params.getSkuDetails();
        if (connected) {
            handler.post(() -> {
                if (!PlayStore.userPays) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                Purchase purchase = new Purchase("{\"productId\":" + JSONObject.quote(skuDetails.getSku())
                        + ",\"purchaseToken\":\"" + UUID.randomUUID() + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
                PlayStore.owned.computeIfAbsent(skuDetails.getType(), type -> new ArrayList<>()).add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(), Collections.singletonList(purchase));
            });
        }
        return result();
    }

    private BillingResult result() {
        return connected
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the billing service");
    }
}
