package nl.branorio.checkforhotmail.util;

import android.content.Context;

/**
 * The application context for the static helpers that are called without one
 * (NetworkUtils.isConnected(), EventColors.getString(int), ...). It is the process's
 * application, as the platform's ActivityThread knows it.
 */
final class ContextHolder {

    private ContextHolder() {
    }

    static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
