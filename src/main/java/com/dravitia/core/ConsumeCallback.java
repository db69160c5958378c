/*
 * Reports whether a consume worked, or the billing response code if not.
 */
package com.dravitia.core;

/**
 * The game's listener for GleeCore.consumePurchase.
 */
public interface ConsumeCallback {
    void onConsumeSuccess();

    void onConsumeFailed(int responseCode);
}
