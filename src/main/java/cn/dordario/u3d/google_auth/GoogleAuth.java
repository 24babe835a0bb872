/*
 * Wraps a Google Sign-In client for Unity callers and reports results as a code, a message and a
 * JSON account string. The sign-in options are fixed at construction. silentSignIn and signIn both
 * pass every outcome through handleSignInComplete into one listener call, while signOut and
 * revokeAccess only signal that they finished. Interactive sign-in relies on
 * UnityPlayerHookRegistry to route the activity result back to a hook registered just before
 * launch. Overloads without a Context or Activity use UnityPlayer.currentActivity.
 */
package cn.dordario.u3d.google_auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.dordario.u3d.lifecycle.IActivityResultHook;
import cn.dordario.u3d.lifecycle.UnityPlayerHookRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GoogleAuth {
    private static final String TAG = "GoogleAuth";

    /**
     * Built once in the constructor from the chosen options and reused by every sign-in, sign-out
     * and revoke call.
     */
    private final GoogleSignInClient mGoogleSignInClient;

    public static GoogleAuth createWith(String serverClientId, boolean requestIdToken, boolean requestServerAuthCode) {
        return createWith(UnityPlayer.currentActivity, serverClientId, requestIdToken, requestServerAuthCode);
    }

    public static GoogleAuth createWith(Context context, String serverClientId, boolean requestIdToken, boolean requestServerAuthCode) {
        return new GoogleAuth(context, serverClientId, requestIdToken, requestServerAuthCode);
    }

    private GoogleAuth(Context context, String serverClientId, boolean requestIdToken, boolean requestServerAuthCode) {
        // Email is always requested; serverClientId is used only when a flag asks for an ID token
        // or a server auth code, so with both flags false it is ignored.
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();
        if (requestIdToken) {
            optionsBuilder.requestIdToken(serverClientId);
        }
        if (requestServerAuthCode) {
            optionsBuilder.requestServerAuthCode(serverClientId);
        }
        mGoogleSignInClient = GoogleSignIn.getClient(context, optionsBuilder.build());
    }

    public String getLastSignedInAccount() {
        return getLastSignedInAccount(UnityPlayer.currentActivity);
    }

    public String getLastSignedInAccount(Context context) {
        // When no account is signed in this yields null, and account2Json then returns null
        // instead of JSON.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return account2Json(googleSignInAccount);
    }

    public void silentSignIn(OnSignInCompleteListener listener) {
        silentSignIn(UnityPlayer.currentActivity, listener);
    }

    public void silentSignIn(Activity activity, OnSignInCompleteListener onSignInCompleteListener) {
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // A task that has already succeeded is handled right away on the calling thread; otherwise
        // the listener is bound to the activity and runs when the task completes.
        if (task.isSuccessful()) {
            handleSignInComplete(task, onSignInCompleteListener);
        } else {
            task.addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    handleSignInComplete(task, onSignInCompleteListener);
                }
            });
        }
    }

    public void signIn(OnSignInCompleteListener listener) {
        signIn(UnityPlayer.currentActivity, listener);
    }

    public void signIn(Activity activity, OnSignInCompleteListener onSignInCompleteListener) {
        // This request code ties the activity result to this call; the hook ignores results with
        // any other code.
        final int RC_SIGN_IN = 210803;
        IActivityResultHook resultHook = new IActivityResultHook() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (RC_SIGN_IN != requestCode) {
                    return false;
                }

                // Removing the hook on the first matching result makes it one-shot, so each signIn
                // call gets its own hook.
                UnityPlayerHookRegistry.unregister(this);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInComplete(task, onSignInCompleteListener);
                return true;
            }
        };
        // A throwable from building the intent, registering or launching removes the hook and
        // reports code -1 with the exception message and an empty account string.
        try {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            UnityPlayerHookRegistry.register(resultHook);
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Throwable e) {
            e.printStackTrace();
            UnityPlayerHookRegistry.unregister(resultHook);
            if (null != onSignInCompleteListener) {
                onSignInCompleteListener.onComplete(-1, e.getMessage(), "");
            }
        }
    }

    public void signOut(OnCompleteListener onSignOutCompleteListener) {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The listener is notified whether or not sign-out succeeded, because the
                        // task result is never inspected.
                        if (null != onSignOutCompleteListener) {
                            onSignOutCompleteListener.onComplete();
                        }
                    }
                });
    }

    public void revokeAccess(OnCompleteListener onRevokeAccessCompleteListener) {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // As with signOut, completion is reported without checking whether the
                        // revoke succeeded.
                        if (null != onRevokeAccessCompleteListener) {
                            onRevokeAccessCompleteListener.onComplete();
                        }
                    }
                });
    }

    private void handleSignInComplete(Task<GoogleSignInAccount> completedTask, OnSignInCompleteListener listener) {
        // Without a listener the result is dropped and the task is not even read.
        if (null == listener) return;
        try {
            // getResult rethrows a failed sign-in as ApiException, and its status code and message
            // are reported with an empty account string.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            listener.onComplete(0, "SUCCESS", account2Json(account));
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onComplete(e.getStatusCode(), e.getMessage(), "");
        }
    }


    /**
     * Builds a JSON object holding only the non-null account fields, so keys may be absent; the ID
     * token is stored under "tokenId". A null account or a JSON failure is caught and makes the
     * method return null.
     */
    public String account2Json(GoogleSignInAccount account) {
        try {
            JSONObject object = new JSONObject();
            if (null != account.getId()) {
                object.put("id", account.getId());
            }
            if (null != account.getIdToken()) {
                object.put("tokenId", account.getIdToken());
            }
            if (null != account.getEmail()) {
                object.put("email", account.getEmail());
            }
            if (null != account.getDisplayName()) {
                object.put("displayName", account.getDisplayName());
            }
            if (null != account.getGivenName()) {
                object.put("givenName", account.getGivenName());
            }
            if (null != account.getFamilyName()) {
                object.put("familyName", account.getFamilyName());
            }
            Uri photoUrl = account.getPhotoUrl();
            if (null != photoUrl) {
                object.put("photoUrl", photoUrl.toString());
            }
            if (null != account.getServerAuthCode()) {
                object.put("serverAuthCode", account.getServerAuthCode());
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
