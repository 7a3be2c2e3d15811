// Stand-in for HockeySDK's MetricsManager (usage metrics service). The served SDK sends sessions
// to its remote host, which no run here may call; this stand-in sends nothing.
package net.hockeyapp.android.metrics;

import android.app.Application;

public class MetricsManager {

    public static void register(Application application, String appIdentifier) {
    }
}
