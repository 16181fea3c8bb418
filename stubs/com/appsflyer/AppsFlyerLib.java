// Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt here):
// there is no tracking server, so nothing is sent.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
    }
}
