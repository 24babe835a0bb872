package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in: a client on the account that GoogleSignIn keeps.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in screen's Intent, carrying the options asked for.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtras(options.extras);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        return account != null
                ? new Task<>(account, null)
                : new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return new Task<>(null, null);
    }

    public Task<Void> revokeAccess() {
        // Only signs out here; Play services also revokes on the server the access the app was
        // granted.
        return signOut();
    }
}
