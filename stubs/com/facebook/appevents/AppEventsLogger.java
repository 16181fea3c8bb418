// Stand-in for the Facebook SDK's app events (an ad-attribution service, not
// rebuilt here): there is no events server, so nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
