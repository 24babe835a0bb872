/*
 * Each job's answer travels one way: ShadowActivity.receiveResult calls the activity's
 * onActivityResult with the request code of the started intent, and UnityPlayerHookActivity passes
 * it through UnityPlayerHookRegistry to the hook that started the screen. Play billing instead
 * answers through tasks the PlayStore stub's client posts to the main looper, so the looper is
 * idled before those printouts appear.
 */
package cn.dordario.u3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.dordario.u3d.authorization.Node;
import cn.dordario.u3d.google_auth.GoogleAuth;
import cn.dordario.u3d.google_pay.GooglePay;
import cn.dordario.u3d.google_pay.PurchasesResponseListener;
import cn.dordario.u3d.lifecycle.UnityPlayerHookActivity;
import cn.dordario.u3d.pay.NodePayment;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the host's part, since Unity can't run here: it launches the game's activity, calls each
 * job's entry point as the game's scripts would and prints what each callback gets, answering the
 * started screens as the companion app and the Google sign-in screen would. Run it with
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set with setOnPurchasesUpdatedListener below, this listener gets the outcome of a purchase
     * flow; launchBillingFlow's return value only tells whether the flow started.
     */
    private final PurchasesResponseListener purchaseOutcome =
            (code, message, purchases) -> System.out.println("purchase outcome: " + code + " " + message + " " + purchases);

    @Test
    public void playTheGame() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, and the screens the entry
        // points start are then read back from this activity's shadow.
        Activity activity = Robolectric.buildActivity(UnityPlayerHookActivity.class, launch).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // Both the release and the debug package are installed; NodeTest installs only the first
        // and NodePaymentTest only the second.
        for (String companionApp : new String[]{"cn.dordario.xinheshuguang", "cn.dordario.xinheshuguang.debug"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = companionApp;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }

        // The game's scripts reach the package-private IAuthCallback through a proxy, as AndroidJavaProxy does.
        Class<?> authCallback = Class.forName("cn.dordario.u3d.authorization.IAuthCallback");
        // The handler reads args[0] and args[1] as code and message, the pair NodeTest's lambda
        // records.
        Object callback = Proxy.newProxyInstance(authCallback.getClassLoader(), new Class<?>[]{authCallback},
                (proxy, method, args) -> {
                    System.out.println("authorize: " + args[0] + " " + args[1]);
                    return null;
                });
        System.out.println("companion app installed: " + Node.canLoginByXHSG());
        // Invoked reflectively because the parameter type is package-private and cannot be named
        // from this package.
        Node.class.getMethod("requestLoginWithXHSG", authCallback).invoke(null, callback);
        // NodeTest shows an OK answer like this reaches the callback as code 0 with the token as
        // message.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("username", "player").putExtra("token", "token-from-companion-app"));

        NodePayment.startPayment("100 gems", 100, 0.99, (code, msg) -> System.out.println("pay: " + code + " " + msg));
        // A null result intent is enough; NodePaymentTest shows the callback then gets 0 and OK.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);

        PlayStore.skus.add(new SkuDetails("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"0.99\"}"));
        PlayStore.skus.add(new SkuDetails("{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"4.99\"}"));
        GooglePay pay = GooglePay.getInstance();
        // Runs the connection setup that getInstance() started, which the stub client posts to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // vip_month is a subscription, so this in-app query finds only gems_100.
        pay.querySkuDetailsAsync(GooglePay.SkuType.INAPP,
                (code, message, skus) -> System.out.println("connected, in-app SKUs: " + code + " " + skus), "gems_100", "vip_month");
        pay.querySkuDetailsAsync(GooglePay.SkuType.SUBS,
                (code, message, skus) -> System.out.println("subscriptions: " + code + " " + skus), "vip_month");
        pay.queryPurchasesAsync(GooglePay.SkuType.INAPP,
                (code, message, purchases) -> System.out.println("purchases: " + code + " " + purchases));
        shadowOf(Looper.getMainLooper()).idle();
        pay.setOnPurchasesUpdatedListener(purchaseOutcome);
        // Prints 0 here because vip_month was queried above. Run alone, PlayStore.userPays stays
        // false, so the stub then reports a canceled flow, which the next idle delivers to
        // purchaseOutcome.
        System.out.println("launch billing flow: " + pay.launchBillingFlow("vip_month"));
        shadowOf(Looper.getMainLooper()).idle();

        GoogleAuth auth = GoogleAuth.createWith("example-server-client-id", true, false);
        auth.signIn((code, message, account) -> System.out.println("sign in: " + code + " " + message + " " + account));
        // GoogleAuthTest shows these extras come back as the account's JSON.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("id", "1001").putExtra("email", "player@example.com").putExtra("displayName", "Player")
                .putExtra("idToken", "id-token-for-example-server-client-id"));
        // This works only after the sign-in above; with no earlier sign-in, GoogleAuthTest shows
        // code 4.
        auth.silentSignIn((code, message, account) -> System.out.println("silent sign in: " + code + " " + message + " " + account));
        System.out.println("last account: " + auth.getLastSignedInAccount());
        // GoogleAuthTest shows the last account is null after either call.
        auth.signOut(() -> System.out.println("signed out, last account: " + auth.getLastSignedInAccount()));
        auth.revokeAccess(() -> System.out.println("access revoked, last account: " + auth.getLastSignedInAccount()));
    }
}
