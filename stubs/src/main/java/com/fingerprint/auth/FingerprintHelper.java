// Stand-in for a second fingerprint library's helper (device feature; the library is not served).
// This host has no fingerprint hardware: starting reports the hardware error, so only the
// passcode unlocks.
package com.fingerprint.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class FingerprintHelper {

    private final FingerprintCallback callback;

    private FingerprintHelper(FingerprintCallback callback) {
        this.callback = callback;
    }

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(callback);
    }

    public void start() {
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                "No fingerprint hardware");
    }

    public void stop() {
    }
}
