// Stand-in for a second fingerprint library's callback (device feature; the library is not served).
package com.fingerprint.auth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintCallback {
    void onFingerprintStart();

    void onFingerprintStop();

    void onFingerprintReset();

    void onAuthenticationSucceeded(FingerprintManager.CryptoObject cryptoObject);

    void onAuthenticationError(int errorCode, String fingerprintErrorMsg);
}
