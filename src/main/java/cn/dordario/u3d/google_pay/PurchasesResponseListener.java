/*
 * Receives a billing response code, a message and the purchases as a JSON array string.
 */
package cn.dordario.u3d.google_pay;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(int responseCode, String message, String purchases);
}
