// Stand-in for HockeySDK's CrashManagerListener (crash reporting service, see CrashManager).
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
