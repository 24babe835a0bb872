/*
 * Checks NodePayment.startPayment through the game's activity. It checks the pay intent started
 * for the debug companion package, with title, quantity and amount as extras, and the code and
 * message each outcome gives to its own callback.
 */
package cn.dordario.u3d.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.dordario.u3d.lifecycle.UnityPlayerHookActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NodePaymentTest {
    private final List<String> results = new ArrayList<>();
    private final PaymentCallback first = (code, msg) -> results.add("first " + code + " " + msg);
    private final PaymentCallback second = (code, msg) -> results.add("second " + code + " " + msg);
    private Activity activity;
    private ShadowActivity screen;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerHookActivity.class).setup().get();
        screen = shadowOf(activity);
    }

    private void installCompanionApp() {
        PackageInfo info = new PackageInfo();
        // Only the debug package is installed, and the started intent names that package.
        info.packageName = "cn.dordario.xinheshuguang.debug";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void paymentStartsThePayActionAndReportsItsOutcome() {
        installCompanionApp();
        NodePayment.startPayment("Gems", 60, 6.5, first);

        Intent started = screen.getNextStartedActivity();
        assertEquals("cn.dordario.xinheshuguang.pay", started.getAction());
        assertEquals("cn.dordario.xinheshuguang.debug", started.getPackage());
        assertEquals("Gems", started.getStringExtra("key_pay_title"));
        assertEquals(60, started.getIntExtra("key_pay_quantity", 0));
        assertEquals(6.5, started.getDoubleExtra("key_pay_amount", 0), 0);
        // A null result intent is enough for success.
        screen.receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("first 0 OK"), results);
    }

    @Test
    public void eachPaymentOutcomeReachesItsOwnCallback() {
        // The calls run in this order: with no app the code is -1 UNINSTALL, a canceled answer
        // gives -3 REJECT, and an OK answer gives 0 OK to second, not first. A start refused under
        // checkActivities(true) gives -2 with a message this test does not fix, so only its prefix
        // is checked.
        NodePayment.startPayment("Gems", 60, 6.5, first);
        installCompanionApp();
        NodePayment.startPayment("Gems", 60, 6.5, first);
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        NodePayment.startPayment("Coins", 10, 1.0, second);
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(activity.getApplication()).checkActivities(true);
        NodePayment.startPayment("Coins", 10, 1.0, second);

        assertEquals(Arrays.asList("first -1 UNINSTALL", "first -3 REJECT", "second 0 OK"), results.subList(0, 3));
        assertEquals(4, results.size());
        assertTrue(results.get(3).startsWith("second -2 "));
    }
}
