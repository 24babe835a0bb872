/*
 * Receives a sign-in code, a message and a JSON account string; code 0 means success.
 */
package cn.dordario.u3d.google_auth;

public interface OnSignInCompleteListener {
    void onComplete(int code, String message, String account);
}
