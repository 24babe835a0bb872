package cn.dordario.u3d.google_pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.unity3d.player.UnityPlayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a Play Billing client as a lazily created singleton that stays connected, queries products
 * and purchases, and launches purchases. Query results and purchase updates are turned into JSON
 * array strings and delivered on the main thread through the package's listener interfaces. A
 * product can be bought only after querySkuDetailsAsync has cached its SkuDetails in knownSkus,
 * because launchBillingFlow looks it up there. Setup failures and disconnects schedule a new
 * startConnection with a delay that doubles up to a cap.
 */
public class GooglePay implements BillingClientStateListener {
    private static final String TAG = "GooglePay";
    private static GooglePay sInstance;

    /**
     * Source-only int constants that callers pass as skuType; the query methods treat any value
     * other than INAPP as SUBS.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        /**
         * item
         */
        int INAPP = 0;
        /**
         * subscribe
         */
        int SUBS = 1;
    }

    /**
     * A main-thread handler that both posts listener callbacks and schedules reconnect attempts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;
    /**
     * Holds the SkuDetails from the latest successful non-empty product query, keyed by product
     * id; launchBillingFlow reads from it.
     */
    private final HashMap<String, SkuDetails> knownSkus = new HashMap<>();
    /**
     * The listener is held weakly, so the caller must keep its own reference; once it is
     * collected, purchase updates are logged and then dropped.
     */
    private WeakReference<PurchasesResponseListener> purchasesListenerReference;

    public static GooglePay getInstance() {
        return getInstance(UnityPlayer.currentActivity);
    }

    /**
     * Double-checked creation: the Context given on the first call builds the instance, and
     * contexts passed on later calls are ignored.
     */
    public static GooglePay getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GooglePay.class) {
                if (sInstance == null) {
                    sInstance = new GooglePay(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Pending purchases are enabled and purchase updates go to the weakly held listener; the
     * connection starts at once, and its outcome arrives in onBillingSetupFinished.
     */
    public GooglePay(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(createPurchasesUpdatedListener())
                .build();
        billingClient.startConnection(this);
    }

    public void setOnPurchasesUpdatedListener(PurchasesResponseListener listener) {
        purchasesListenerReference = new WeakReference<PurchasesResponseListener>(listener);
    }

    public void querySkuDetailsAsync(final int skuType, final SkuDetailsResponseListener responseListener, final String... skuIds) {
        Log.i(TAG, "getConnectionState: " + billingClient.getConnectionState());
        Log.i(TAG, "isReady: " + billingClient.isReady());
        // For example, a skuType of 1, or any value other than 0, maps to the SUBS type string.
        String type = skuType == SkuType.INAPP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skuIds))
                .setType(type).build();
        billingClient.querySkuDetailsAsync(skuDetailsParams,
                new com.android.billingclient.api.SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {
                        int responseCode = result.getResponseCode();
                        String message = result.getDebugMessage();
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + message);
                        JSONArray array = new JSONArray();
                        // A failed or empty response leaves knownSkus unchanged and reports its
                        // own code with an empty array "[]".
                        if (responseCode == BillingClient.BillingResponseCode.OK && null != skuDetailsList && !skuDetailsList.isEmpty()) {
                            try {
                                // The cache is replaced, not merged, so after a successful query
                                // for other ids, products from an earlier query can no longer be
                                // launched.
                                knownSkus.clear();
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Log.i(TAG, "onSkuDetailsResponse: " + skuDetails);
                                    knownSkus.put(skuDetails.getSku(), skuDetails);
                                    array.put(new JSONObject(skuDetails.getOriginalJson()));
                                }
                            } catch (Exception e) {
                                // A JSON parse failure downgrades the whole response to ERROR with
                                // the exception message.
                                responseCode = BillingClient.BillingResponseCode.ERROR;
                                message = e.getMessage();
                            }
                        }

                        final int finalResponseCode = responseCode;
                        final String finalMessage = message;
                        // Delivery is posted to the main looper, so the listener runs on the main
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseListener.onSkuDetailsResponse(finalResponseCode, finalMessage, array.toString());
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the purchases of the given type that are already owned and reports them through
     * handleQueryPurchasesResponse.
     */
    public void queryPurchasesAsync(final int skuType, final PurchasesResponseListener responseListener) {
        String type = skuType == SkuType.INAPP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        billingClient.queryPurchasesAsync(type, new com.android.billingclient.api.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                handleQueryPurchasesResponse(result, purchases, responseListener);
            }
        });
    }

    public int launchBillingFlow(String sku) {
        return launchBillingFlow(UnityPlayer.currentActivity, sku);
    }

    public int launchBillingFlow(Activity activity, String sku) {
        // Only ids cached by an earlier querySkuDetailsAsync can be bought; an unknown id returns
        // ERROR without contacting billing.
        SkuDetails skuDetails = knownSkus.get(sku);
        if (skuDetails == null) {
            Log.d(TAG, "launchBillingFlow: not found skuDetails by " + sku);
            return BillingClient.BillingResponseCode.ERROR;
        }
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, purchaseParams);
        Log.i(TAG, "launchBillingFlow: " + result.getResponseCode() + " " + result.getDebugMessage());
        // The returned code only says whether the flow launched; the purchase itself arrives later
        // through the PurchasesUpdatedListener.
        return result.getResponseCode();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        int responseCode = result.getResponseCode();
        String message = result.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + message);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            retryBillingServiceConnectionWithExponentialBackoff();
        } else {
            // A successful setup resets the backoff, so the next failure waits one second again.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            billingSetupComplete = true;
        }
    }

    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private boolean billingSetupComplete;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1_000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900_000L;

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // Each retry uses the current delay before it doubles, so failures wait 1000, 2000, 4000
        // ms and so on. Doubling again would pass 900,000 ms (1000 × 2^10 = 1,024,000), so from
        // the eleventh retry the delay stays at 900,000 ms.
        handler.postDelayed(() -> billingClient.startConnection(GooglePay.this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected() called");
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    private void handleQueryPurchasesResponse(BillingResult result, List<Purchase> purchases, final PurchasesResponseListener responseListener) {
        int responseCode = result.getResponseCode();
        String message = result.getDebugMessage();
        Log.i(TAG, "onQueryPurchasesResponse: " + responseCode + " " + message);
        // Logging comes before this check, so the response is still logged when there is no
        // listener, for example after the weak reference is collected.
        if (null == responseListener) return;
        JSONArray array = new JSONArray();
        if (responseCode == BillingClient.BillingResponseCode.OK && null != purchases && !purchases.isEmpty()) {
            try {
                for (Purchase purchase : purchases) {
                    Log.i(TAG, "onQueryPurchasesResponse: " + purchase);
                    array.put(new JSONObject(purchase.getOriginalJson()));
                }
            } catch (Exception e) {
                responseCode = BillingClient.BillingResponseCode.ERROR;
                message = e.getMessage();
            }
        }

        final int finalResponseCode = responseCode;
        final String finalMessage = message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(finalResponseCode, finalMessage, array.toString());
            }
        });
    }

    private PurchasesUpdatedListener createPurchasesUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Purchase updates reuse the query handler, so the registered listener receives
                // them in the same form: code, message and JSON array.
                handleQueryPurchasesResponse(result, purchases, purchasesListenerReference != null ? purchasesListenerReference.get() : null);
            }
        };
    }
}
