/*
 * Receives one payment outcome as a numeric code plus a message.
 */
package cn.dordario.u3d.pay;

public interface PaymentCallback {
    void onResult(int code, String msg);
}
