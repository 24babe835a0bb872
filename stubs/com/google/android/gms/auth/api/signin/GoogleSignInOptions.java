package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

/**
 * Stand-in for Google sign-in: what the sign-in screen is asked for, kept as the extras of its
 * Intent under the keys below.
 */
public class GoogleSignInOptions {
    public static final String REQUEST_EMAIL = "requestEmail";
    public static final String REQUEST_ID_TOKEN = "requestIdToken";
    public static final String REQUEST_SERVER_AUTH_CODE = "requestServerAuthCode";
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new Bundle());

    final Bundle extras;

    private GoogleSignInOptions(Bundle extras) {
        this.extras = extras;
    }

    public static final class Builder {
        private final Bundle extras;

        public Builder(GoogleSignInOptions options) {
            extras = new Bundle(options.extras);
        }

        public Builder requestEmail() {
            extras.putBoolean(REQUEST_EMAIL, true);
            return this;
        }

        /**
         * A differing second client ID overwrites here; the library throws.
         */
        public Builder requestIdToken(String serverClientId) {
            extras.putString(REQUEST_ID_TOKEN, serverClientId);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            extras.putString(REQUEST_SERVER_AUTH_CODE, serverClientId);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new Bundle(extras));
        }
    }
}
