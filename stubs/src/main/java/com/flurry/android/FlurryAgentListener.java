// Stand-in for the Flurry analytics SDK's session listener (analytics service, not served here).
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
