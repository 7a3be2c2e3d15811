package nl.branorio.checkforhotmail.module.setting.passcode;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;

import com.g.a.a_2;
import com.g.a.b_2;

public class LockActivity extends Activity implements a_2 {
    private b_2 fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fingerprintHelper = b_2.a(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fingerprintHelper.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fingerprintHelper.b();
    }


    @Override
    public void M_() {
        Log.e("Lock",  "onNoFingerPrintHardwareFound");
    }

    @Override
    public void N_() {
        Log.e("Lock",  "onNoFingerPrintRegistered");
    }

    @Override
    public void c() {
        Log.e("Lock",  "onBelowMarshmallow");
    }

    @Override
    public void a(FingerprintManager.CryptoObject cryptoObject) {
        Log.e("Lock",  "onAuthSuccess");
    }

    @Override
    public void a(int errorCode, String errorMessage) {
        Log.e("Lock",  "onAuthFailed " + errorCode + " " + errorMessage);
    }
}
