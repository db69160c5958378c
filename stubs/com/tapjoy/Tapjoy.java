/*
 * Stand-in for the Tapjoy ad SDK; the ad service is not rebuilt. Connecting always succeeds and
 * writes the key to the log.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags,
                                  TJConnectListener listener) {
        Log.i("Tapjoy", "connect " + sdkKey + " " + connectFlags);
        // Succeeds at once without contacting Tapjoy, so the failure callback is never reached.
        listener.onConnectSuccess();
        return true;
    }

    public static void setDebugEnabled(boolean enable) {
        Log.i("Tapjoy", "debug " + enable);
    }
}
