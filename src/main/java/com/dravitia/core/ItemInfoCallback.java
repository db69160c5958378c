/*
 * Receives one product's details, or a response code: 4 when the product is unknown.
 */
package com.dravitia.core;

/**
 * The game's listener for GleeCore.queryItemInfo.
 */
public interface ItemInfoCallback {
    /** details is the billing service's product details JSON. */
    void onItemInfoSuccess(String details);

    void onItemInfoFailed(int responseCode);
}
