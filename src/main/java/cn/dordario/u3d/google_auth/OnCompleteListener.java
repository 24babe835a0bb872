/*
 * A callback with no arguments, fired when a sign-out or revoke finishes.
 */
package cn.dordario.u3d.google_auth;

public interface OnCompleteListener {
    void onComplete();
}
