/*
 * Receives a billing response code, a message and the product details as a JSON array string.
 */
package cn.dordario.u3d.google_pay;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, String message, String skuDetails);
}
