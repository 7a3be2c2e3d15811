/*
 * Activity that runs fingerprint authentication through FingerPrintAuthHelper and receives each
 * outcome as a FingerPrintAuthCallback. Every callback here only writes an error-level log entry
 * tagged "Lock", so no outcome changes what the screen shows or does.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;

import com.g.a.FingerPrintAuthCallback;
import com.g.a.FingerPrintAuthHelper;

public class LockActivity extends Activity implements FingerPrintAuthCallback {
    private FingerPrintAuthHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is passed twice: as the host and as the callback whose methods below get
        // the results.
        fingerprintHelper = FingerPrintAuthHelper.getHelper(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so authentication is active only while the activity
        // is in the foreground.
        fingerprintHelper.startAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fingerprintHelper.stopAuth();
    }


    @Override
    public void onNoFingerPrintHardwareFound() {
        Log.e("Lock",  "onNoFingerPrintHardwareFound");
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Log.e("Lock",  "onNoFingerPrintRegistered");
    }

    @Override
    public void onBelowMarshmallow() {
        Log.e("Lock",  "onBelowMarshmallow");
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        Log.e("Lock",  "onAuthSuccess");
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        Log.e("Lock",  "onAuthFailed " + errorCode + " " + errorMessage);
    }
}
