/*
 * Receives one purchase's outcome: the product id and token parsed from purchaseData, plus the raw
 * data and signature as received.
 */
package com.dravitia.core;

/**
 * The game's purchase listener, handed in through GleeCore.requestPay.
 */
public interface PayCallback {
    void onPaySuccess(String productId, String purchaseToken, String purchaseData, String signature);

    /** responseCode is the billing service's response code, e.g. 1 for a cancelled purchase. */
    void onPayFailed(int responseCode);
}
