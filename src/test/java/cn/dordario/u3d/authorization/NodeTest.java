/*
 * Checks companion-app login through the game's activity: the action of the intent
 * Node.requestLoginWithXHSG starts, the token an OK answer passes on, and the code for each
 * failure.
 */
package cn.dordario.u3d.authorization;

import static org.junit.Assert.assertEquals;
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
public class NodeTest {
    private final List<String> results = new ArrayList<>();
    /**
     * The message is recorded only for code 0, so a failure is checked by its code alone.
     */
    private final IAuthCallback callback = (code, message) -> results.add(code == 0 ? "0 " + message : String.valueOf(code));
    private Activity activity;
    private ShadowActivity screen;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerHookActivity.class).setup().get();
        screen = shadowOf(activity);
    }

    private void installCompanionApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.dordario.xinheshuguang";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void authorizeGivesTheCompanionAppsToken() {
        installCompanionApp();
        Node.requestLoginWithXHSG(callback);

        Intent started = screen.getNextStartedActivity();
        assertEquals("com.xhsg.online.authorize", started.getAction());
        screen.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("token", "t-1"));
        assertEquals(Arrays.asList("0 t-1"), results);
    }

    @Test
    public void authorizeFailuresGiveTheirCodes() {
        // In order, the three calls fail three ways. With no companion app installed the code is
        // -1. A canceled answer gives -3.
        Node.requestLoginWithXHSG(callback);
        installCompanionApp();
        Node.requestLoginWithXHSG(callback);
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // With checkActivities(true), Robolectric refuses to start an intent that no activity
        // resolves, so the third start fails with -2.
        shadowOf(activity.getApplication()).checkActivities(true);
        Node.requestLoginWithXHSG(callback);

        assertEquals(Arrays.asList("-1", "-3", "-2"), results);
    }
}
