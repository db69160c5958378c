/* Stand-in for the AppsFlyer attribution SDK; the service is not rebuilt. Tracking writes the key to the log. */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyerLib", "startTracking " + devKey);
    }
}
