// Stand-in for HockeySDK's CrashManager (crash reporting service). The served SDK sends to its
// remote hosts, which no run here may call, so this stand-in replaces it: no crash is recorded or
// sent.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
