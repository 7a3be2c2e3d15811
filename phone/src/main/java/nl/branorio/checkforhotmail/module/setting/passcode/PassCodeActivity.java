/*
 * Four-digit passcode screen run as a small state machine keyed by the int extra "extras_mode". In
 * 1110 a match clears the locked flag, 1111 checks the current code, 1112 takes a new code and
 * 1113 confirms it. Keypad clicks reach enterDigit, which fills the first hidden dot and the
 * matching slot of passCodeDigits, then SHA-1 hashes the four slots joined and, once all are
 * filled, compares or stores that hash by mode. The stored hash lives in preferences under
 * "key_code". Dot visibility and the digits array must change together, because the first picks
 * the next slot and the second feeds the hash.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;
import com.g.a.FingerPrintAuthCallback;
import com.g.a.FingerPrintAuthHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class PassCodeActivity extends BaseActivity<PassCodePresenter>
        implements FingerPrintAuthCallback, PassCodeContract.View<PassCodePresenter> {

    private FingerPrintAuthHelper fingerprintHelper;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_passcode_1)
    ImageView etPassCode1;
    @BindView(R.id.et_passcode_2)
    ImageView etPassCode2;
    @BindView(R.id.et_passcode_3)
    ImageView etPassCode3;
    @BindView(R.id.et_passcode_4)
    ImageView etPassCode4;

    /**
     * Each digit button forwards its value to enterDigit; the View argument is not used.
     */
    @OnClick(R.id.btn_passcode_0)
    public void onClickPassCode0(View view) {
        enterDigit(0);
    }

    @OnClick(R.id.btn_passcode_1)
    public void onClickPassCode1(View view) {
        enterDigit(1);
    }

    @OnClick(R.id.btn_passcode_2)
    public void onClickPassCode2(View view) {
        enterDigit(2);
    }

    @OnClick(R.id.btn_passcode_3)
    public void onClickPassCode3(View view) {
        enterDigit(3);
    }

    @OnClick(R.id.btn_passcode_4)
    public void onClickPassCode4(View view) {
        enterDigit(4);
    }

    @OnClick(R.id.btn_passcode_5)
    public void onClickPassCode5(View view) {
        enterDigit(5);
    }

    @OnClick(R.id.btn_passcode_6)
    public void onClickPassCode6(View view) {
        enterDigit(6);
    }

    @OnClick(R.id.btn_passcode_7)
    public void onClickPassCode7(View view) {
        enterDigit(7);
    }

    @OnClick(R.id.btn_passcode_8)
    public void onClickPassCode8(View view) {
        enterDigit(8);
    }

    @OnClick(R.id.btn_passcode_9)
    public void onClickPassCode9(View view) {
        enterDigit(9);
    }

    /**
     * Hides the rightmost visible dot and blanks its digit, checking slots 4 down to 2. When none
     * of those is visible, the last branch hides slot 1 and blanks index 0, which leaves an empty
     * entry unchanged. Deleting never re-runs the hash check.
     */
    @OnClick(R.id.btn_passcode_delete)
    public void onClickPassCodeDelete(View view) {
        if (etPassCode4.getVisibility() == View.VISIBLE) {
            etPassCode4.setVisibility(View.INVISIBLE);
            passCodeDigits[3] = "";
        } else if (etPassCode3.getVisibility() == View.VISIBLE) {
            etPassCode3.setVisibility(View.INVISIBLE);
            passCodeDigits[2] = "";
        } else if (etPassCode2.getVisibility() == View.VISIBLE) {
            etPassCode2.setVisibility(View.INVISIBLE);
            passCodeDigits[1] = "";
        } else {
            etPassCode1.setVisibility(View.INVISIBLE);
            passCodeDigits[0] = "";
        }
    }

    /**
     * Callers must put an int "extras_mode" in extras. They get RESULT_OK only after a new code is
     * confirmed, and RESULT_CANCELED when back is pressed in modes 1111 to 1113.
     */
    public static void start(BaseActivity activity, Bundle extras, int requestCode) {
        activity.startForResult(PassCodeActivity.class, extras, requestCode);
    }

    /**
     * Current step; enterDigit moves it from 1111 to 1112 and from 1112 to 1113.
     */
    private int mode;
    /**
     * Hash typed in mode 1112. It is kept through failed confirmations in 1113, so the user can
     * retry the repeat without re-entering the first code.
     */
    private String firstPassCodeHash;
    /**
     * One string per dot, empty meaning not yet entered. They are joined in order before hashing,
     * so tapping 1, 2, 3, 4 hashes "1234".
     */
    private String[] passCodeDigits = {"", "", "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        // mode must be read before updateView, which picks the title from it. getExtras() must be
        // non-null. A missing key reads as 0, which matches no case, so the title is left as laid
        // out and back does nothing.
        readModeFromExtras();
        setupToolbar();
        updateView();

        // The helper is created only when "setting_use_fingerprint" is true; otherwise it stays
        // null, which onResume and onPause check.
        if (PreferenceUtils.getBoolean("setting_use_fingerprint", false)) {
            fingerprintHelper = FingerPrintAuthHelper.getHelper(this, this);
        }
    }

    private void readModeFromExtras() {
        mode = getIntent().getExtras().getInt("extras_mode");
    }

    /**
     * Hides all four dots and sets the title for the current mode. It leaves passCodeDigits alone,
     * so each reset below pairs it with clearPassCodeDigits.
     */
    private void updateView() {
        etPassCode1.setVisibility(View.INVISIBLE);
        etPassCode2.setVisibility(View.INVISIBLE);
        etPassCode3.setVisibility(View.INVISIBLE);
        etPassCode4.setVisibility(View.INVISIBLE);
        switch (mode) {
            case 1110:
                tvTitle.setText(R.string.passcode_enter_passcode);
                break;
            case 1111:
                tvTitle.setText(R.string.passcode_enter_current);
                break;
            case 1112:
                tvTitle.setText(R.string.passcode_enter_new);
                break;
            case 1113:
                tvTitle.setText(R.string.passcode_confirm_new);
                break;
        }

    }

    private void clearPassCodeDigits() {
        passCodeDigits = new String[]{"", "", "", ""};
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The close icon's tap arrives as android.R.id.home and is handled in
            // onOptionsItemSelected.
            toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        }
    }

    @Override
    protected void injectDependencies() {
        // Builds this screen's component from the app-wide component and a module wrapping this
        // view, then injects into this activity.
        PassCodeComponent.builder()
                .appComponent(getAppComponent())
                .passCodeModule(new PassCodeModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Routing through onBackPressed makes the close icon and the back key act the same for
            // each mode.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintHelper != null) {
            fingerprintHelper.startAuth();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null) {
            fingerprintHelper.stopAuth();
        }
    }

    @Override
    public void onBackPressed() {
        // In 1110 the task moves to the background without finishing, so this screen is still on
        // top when the user returns. super.onBackPressed is never called, so an unknown mode makes
        // back do nothing.
        switch (mode) {
            case 1110:
                moveTaskToBack(true);
                break;
            case 1111:
            case 1112:
            case 1113:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void enterDigit(int digit) {

        final String d = String.valueOf(digit);


        // The first hidden dot picks the slot; with all four visible no branch runs and the digit
        // is dropped.
        if (etPassCode1.getVisibility() == View.INVISIBLE) {
            etPassCode1.setVisibility(View.VISIBLE);
            passCodeDigits[0] = d;
        } else if (etPassCode2.getVisibility() == View.INVISIBLE) {
            etPassCode2.setVisibility(View.VISIBLE);
            passCodeDigits[1] = d;
        } else if (etPassCode3.getVisibility() == View.INVISIBLE) {
            etPassCode3.setVisibility(View.VISIBLE);
            passCodeDigits[2] = d;
        } else if (etPassCode4.getVisibility() == View.INVISIBLE) {
            etPassCode4.setVisibility(View.VISIBLE);
            passCodeDigits[3] = d;
        }

        try {
            String codeDigitsHash = PreferenceUtils.getString("key_code", "");
            String passCodeHashEntered = sha1Hex(passCodeDigits[0] + passCodeDigits[1] + passCodeDigits[2] + passCodeDigits[3]);
            boolean fourDigitsEntered = !passCodeDigits[0].equals("") && !passCodeDigits[1].equals("") && !passCodeDigits[2].equals("") && !passCodeDigits[3].equals("");

            switch (mode) {
                case 1110:
                    // A match clears the locked flag and closes the screen. A mismatch vibrates,
                    // resets the entry and stays in 1110.
                    if (fourDigitsEntered) {
                        if (codeDigitsHash.equals(passCodeHashEntered)) {
                            PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), false);
                            finish();
                        } else {
                            vibrateError();
                            updateView();
                            clearPassCodeDigits();
                        }
                    }
                    break;
                case 1111:
                    // Both outcomes reset dots and digits. updateView runs after the mode change
                    // so the title follows a successful move to 1112.
                    if (fourDigitsEntered) {
                        if (codeDigitsHash.equals(passCodeHashEntered)) {
                            mode = 1112;
                        } else {
                            vibrateError();
                        }
                        updateView();
                        clearPassCodeDigits();
                    }
                    break;
                case 1112:
                    if (fourDigitsEntered) {
                        firstPassCodeHash = passCodeHashEntered;
                        mode = 1113;
                        updateView();
                        clearPassCodeDigits();
                    }
                    break;
                case 1113:
                    if (fourDigitsEntered) {
                        // Only an identical repeat is saved, with "key_has_pass_code" set. A
                        // mismatch keeps firstPassCodeHash and asks for the confirmation again.
                        if (firstPassCodeHash.equals(passCodeHashEntered)) {
                            PreferenceUtils.saveString("key_code", passCodeHashEntered);
                            PreferenceUtils.saveBoolean("key_has_pass_code", true);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            vibrateError();
                            updateView();
                            clearPassCodeDigits();
                        }
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void vibrateError() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 500 milliseconds
        v.vibrate(500);
    }

    /**
     * Hashes the UTF-8 bytes and returns lowercase hex. BigInteger with signum 1 reads the digest
     * as non-negative, and toString(16) writes no leading zeros, so the result can be under 40
     * characters. Stored and entered hashes both come from here, so they compare alike.
     */
    private static String sha1Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        String sha1 = null;
        md.reset();
        byte[] buffer = input.getBytes("UTF-8");
        md.update(buffer);
        byte[] digest = md.digest();

        BigInteger bigInt = new BigInteger(1, digest);
        sha1 = bigInt.toString(16);
        return sha1;
    }

    /**
     * Fingerprint setup problems and failed reads are ignored; the keypad stays the way in.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    @Override
    public void onBelowMarshmallow() {

    }

    /**
     * A fingerprint counts only in 1110, where it acts like a correct code. In the change-code
     * modes the current code must still be typed.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        if (mode != 1110) {
            return;
        }
        PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), false);
        finish();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

    }
}
