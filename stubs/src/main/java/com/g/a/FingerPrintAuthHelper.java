// Stand-in for a fingerprint-auth library's helper (device feature; the library is not served).
// This host has no fingerprint hardware: starting reports that, so only the passcode unlocks.
package com.g.a;

import android.content.Context;

public class FingerPrintAuthHelper {

    private final FingerPrintAuthCallback callback;

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    public void startAuth() {
        callback.onNoFingerPrintHardwareFound();
    }

    public void stopAuth() {
    }
}
