// Stand-in for the Facebook SDK (an ad-attribution service, not rebuilt here).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
