package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in: it keeps the signed-in account, which the sign-in screen's answer
 * gives.
 */
public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Memory only here; the real last account survives restarts.
     */
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /**
     * Makes the account from the extras of the sign-in screen's answer, and keeps it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.ID) == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        signedInAccount = new GoogleSignInAccount(data.getExtras());
        return new Task<>(signedInAccount, null);
    }
}
