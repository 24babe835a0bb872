/*
 * Checks GoogleAuth's sign-in flows, answering the sign-in screen through
 * ShadowActivity.receiveResult. It covers the account an OK answer yields and the codes for a
 * canceled screen, for a screen that cannot start and for a silent sign-in with no earlier one. It
 * also checks that signing out or revoking access clears the last account.
 */
package cn.dordario.u3d.google_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.dordario.u3d.lifecycle.UnityPlayerHookActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    /**
     * This is the account as GoogleAuth reports it: the answer's id, email and displayName extras
     * as one JSON object.
     */
    private static final String ACCOUNT = "{\"id\":\"42\",\"email\":\"ann@example.com\",\"displayName\":\"Ann\"}";
    private final List<String> answers = new ArrayList<>();
    /**
     * A failed sign-in records the code and a trailing space, because its account prints as an
     * empty string.
     */
    private final OnSignInCompleteListener listener = (code, message, account) -> answers.add(code + " " + account);
    private ShadowActivity screen;
    private GoogleAuth auth;

    @Before
    public void setUp() {
        screen = shadowOf(Robolectric.buildActivity(UnityPlayerHookActivity.class).setup().get());
        auth = GoogleAuth.createWith("server-client-id", true, false);
        // A null listener is accepted here, so each test starts with no last account, which
        // lastAccountIsTheSignedInOne checks first.
        auth.signOut(null);
    }

    private void answerSignIn(int resultCode, Intent account) {
        screen.receiveResult(screen.getNextStartedActivity(), resultCode, account);
    }

    private static Intent accountAnswer() {
        return new Intent().putExtra("id", "42").putExtra("email", "ann@example.com").putExtra("displayName", "Ann");
    }

    private void signIn(OnSignInCompleteListener signInListener) {
        auth.signIn(signInListener);
        answerSignIn(Activity.RESULT_OK, accountAnswer());
    }

    @Test
    public void signInGivesTheScreensAccount() {
        auth.signIn(listener);
        Intent started = screen.peekNextStartedActivity();
        assertEquals("server-client-id", started.getStringExtra(GoogleSignInOptions.REQUEST_ID_TOKEN));
        answerSignIn(Activity.RESULT_OK, accountAnswer());
        assertEquals(Arrays.asList("0 " + ACCOUNT), answers);
    }

    @Test
    public void aCancelledSignInFailsAndTheNextReachesItsOwnListener() {
        auth.signIn((code, message, account) -> answers.add("first " + code + " " + account));
        answerSignIn(Activity.RESULT_CANCELED, null);
        signIn(listener);
        // The second answer reaches only the second listener, so a failed sign-in leaves no
        // listener behind to catch the next result.
        assertEquals(Arrays.asList("first 12501 ", "0 " + ACCOUNT), answers);
    }

    @Test
    public void aSignInScreenThatCannotStartFailsAndTheNextReachesItsOwnListener() {
        // Robolectric now refuses intents that no activity resolves, so the first screen fails to
        // start (-1). The check is turned off again before the second sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        auth.signIn((code, message, account) -> answers.add("first " + code + " " + account));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        signIn(listener);
        assertEquals(Arrays.asList("first -1 ", "0 " + ACCOUNT), answers);
    }

    @Test
    public void silentSignInNeedsAnEarlierSignIn() {
        auth.silentSignIn(listener);
        // A sign-in with a null listener still records the account that the silent sign-in then
        // uses.
        signIn(null);
        auth.silentSignIn(listener);
        assertEquals(Arrays.asList("4 ", "0 " + ACCOUNT), answers);
    }

    @Test
    public void lastAccountIsTheSignedInOne() {
        assertNull(auth.getLastSignedInAccount());
        signIn(null);
        assertEquals(ACCOUNT, auth.getLastSignedInAccount());
    }

    @Test
    public void signOutAndRevokeAccessForgetTheAccount() {
        signIn(null);
        auth.signOut(() -> answers.add("signed out"));
        assertNull(auth.getLastSignedInAccount());
        signIn(null);
        auth.revokeAccess(() -> answers.add("revoked"));
        assertNull(auth.getLastSignedInAccount());
        assertEquals(Arrays.asList("signed out", "revoked"), answers);
    }
}
