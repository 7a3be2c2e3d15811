// Stand-in for HockeySDK's UpdateManager (app update service). The served SDK asks its remote
// host for new versions, which no run here may call; this stand-in never finds an update.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

    public static void register(Activity activity, String appIdentifier) {
    }

    public static void unregister() {
    }
}
