/*
 * Checks GooglePay against the PlayStore stub: retrying the billing connection, filtering SKU
 * queries, reporting purchases, and what launchBillingFlow needs to start. The stub client runs
 * every answer as a task posted to the main looper, so each test idles the looper, and idleFor
 * advances the clock when a retry delay must pass.
 */
package cn.dordario.u3d.google_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dordario.u3d.lifecycle.UnityPlayerHookActivity;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"0.99\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\"}";
    private final List<String> answers = new ArrayList<>();
    private final SkuDetailsResponseListener skuListener = (code, message, skus) -> answers.add(code + " " + skus);
    private final PurchasesResponseListener purchasesListener = (code, message, purchases) -> answers.add(code + " " + purchases);

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new process's state: no billing wrapper yet, and a fresh store.
        Field instance = GooglePay.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the private singleton so that getInstance() builds a new client and starts a new
        // connection.
        instance.set(null, null);
        PlayStore.skus.clear();
        PlayStore.skus.addAll(Arrays.asList(new SkuDetails(GEMS), new SkuDetails(VIP)));
        PlayStore.owned.clear();
        PlayStore.serviceUp = true;
        PlayStore.userPays = false;
        Robolectric.buildActivity(UnityPlayerHookActivity.class).setup();
    }

    private static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private GooglePay connect() {
        GooglePay pay = GooglePay.getInstance();
        // Zero milliseconds runs the posted setup without advancing the clock.
        idleFor(0);
        return pay;
    }

    private String skuDetailsAnswer(GooglePay pay) {
        answers.clear();
        pay.querySkuDetailsAsync(GooglePay.SkuType.INAPP, skuListener, "gems");
        idleFor(0);
        // A query gives a single answer, so the first entry is that answer.
        return answers.get(0);
    }

    @Test
    public void connectRetriesWithBackoffUntilSetupSucceeds() {
        PlayStore.serviceUp = false;
        GooglePay pay = connect();
        // Setup failed, so the query answers -1 with no SKUs.
        assertEquals("-1 []", skuDetailsAnswer(pay));

        // Setup fails at 0 ms, and its first retry at 1 000 ms fails too while serviceUp is still
        // false. The next retry waits 2 000 ms, so nothing has run at 2 999 ms and the last
        // millisecond brings the successful setup.
        idleFor(1_000);
        PlayStore.serviceUp = true;
        idleFor(1_999);
        assertEquals("-1 []", skuDetailsAnswer(pay));
        idleFor(1);
        assertEquals("0 [" + GEMS + "]", skuDetailsAnswer(pay));

        // No retry is left to run once setup has succeeded.
        PlayStore.serviceUp = false;
        idleFor(900_000);
        // A retry would rerun setup with serviceUp false and turn this answer into -1.
        assertEquals("0 [" + GEMS + "]", skuDetailsAnswer(pay));
    }

    @Test
    public void skuDetailsGiveJustTheRequestedIdsOfTheRequestedType() {
        GooglePay pay = connect();
        // vip is a subscription and unknown is not in the store, so only gems is found; the SUBS
        // query for gems finds nothing.
        pay.querySkuDetailsAsync(GooglePay.SkuType.INAPP, skuListener, "gems", "vip", "unknown");
        pay.querySkuDetailsAsync(GooglePay.SkuType.SUBS, skuListener, "gems");
        idleFor(0);
        assertEquals(Arrays.asList("0 [" + GEMS + "]", "0 []"), answers);
    }

    @Test
    public void purchasesGiveWhatWasBought() {
        GooglePay pay = connect();
        pay.setOnPurchasesUpdatedListener(purchasesListener);
        pay.queryPurchasesAsync(GooglePay.SkuType.INAPP, purchasesListener);
        idleFor(0);
        assertEquals(Arrays.asList("0 []"), answers);
        // gems must be queried before buying, as buyingNeedsAQueriedSku shows; this answer is then
        // discarded.
        skuDetailsAnswer(pay);
        answers.clear();
        PlayStore.userPays = true;
        // 0 means only that the flow started; the purchase arrives once the looper runs.
        assertEquals(0, pay.launchBillingFlow("gems"));
        idleFor(0);
        pay.queryPurchasesAsync(GooglePay.SkuType.INAPP, purchasesListener);
        pay.queryPurchasesAsync(GooglePay.SkuType.SUBS, purchasesListener);
        idleFor(0);

        assertTrue(answers.get(0), answers.get(0).startsWith("0 [{\"productId\":\"gems\",\"purchaseToken\":"));
        // The purchase token is random, so the listener's update is compared with itself. The
        // later INAPP query lists the same purchase, and SUBS holds none.
        assertEquals(Arrays.asList(answers.get(0), answers.get(0), "0 []"), answers);
    }

    @Test
    public void buyingNeedsAQueriedSkuAndEndsUnpaidUnlessTheUserPays() {
        GooglePay pay = connect();
        pay.setOnPurchasesUpdatedListener(purchasesListener);
        // The answer is 6 while gems has not been queried, and 0 once it has.
        assertEquals(6, pay.launchBillingFlow("gems"));
        skuDetailsAnswer(pay);
        answers.clear();
        assertEquals(0, pay.launchBillingFlow("gems"));
        idleFor(0);
        // userPays is false, so the stub reports a canceled flow (1) with a null list, which
        // reaches the listener as [].
        assertEquals(Arrays.asList("1 []"), answers);
    }
}
