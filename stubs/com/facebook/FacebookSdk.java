/* Stand-in for the Facebook SDK's entry point; Facebook's services are not rebuilt. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The stand-in keeps no settings, so there is nothing to load. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
