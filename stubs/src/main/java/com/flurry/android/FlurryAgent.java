// Stand-in for the Flurry analytics SDK's FlurryAgent (analytics service, not served here).
// Nothing is sent anywhere: the agent starts a local session, tells the listener, and writes
// logged events to the device log when logging is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    /**
     * Records an event. It stays on the device: with logging enabled it is written to the log.
     */
    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.println(logLevel, TAG, "event " + eventId);
        }
    }

    public static class Builder {

        private boolean logEnabled;
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis = 10000;
        private int logLevel = Log.WARN;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        public Builder withLogLevel(int level) {
            this.logLevel = level;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Applies the settings and starts the session at once; there is no server to wait for.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            if (logEnabled) {
                Log.println(logLevel, TAG, "session for " + context.getPackageName()
                        + " (continue " + continueSessionMillis + " ms, crash capture "
                        + captureUncaughtExceptions + ")");
            }
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
