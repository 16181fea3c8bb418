/*
 * Looks up the named package, logs its version name, version code and first-install time under one
 * tag, then sets a STATS_COLLECTED flag in the activity's private preferences.
 */
package h2d.drawteam;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class StatCollecter {

    // gathers what the app can read about its package, once per install
    public static void StartCollectSequence(String packageName, Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            Log.i("howtodraw::StatCollecter", "package: " + packageName
                    + ", version: " + info.versionName + " (" + info.versionCode + ")"
                    + ", first install: " + info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged; execution falls through, so the flag below is
            // still set.
            Log.e("howtodraw::StatCollecter", "Failed to read package: " + packageName);
        }
        // This method sets the flag on every call and never reads it, so any skipping on later
        // starts has to happen in its caller.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("STATS_COLLECTED", true).apply();
    }
}
