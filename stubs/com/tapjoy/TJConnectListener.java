/* Stand-in for Tapjoy's connect listener; the Tapjoy ad service is not rebuilt. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
