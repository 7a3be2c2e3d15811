/*
 * Shows a four-dot passcode pad that unlocks the app when the SHA-1 hex of the typed code matches
 * the value stored under "key_code". When the fingerprint setting is on, a fingerprint also
 * unlocks it. Each digit button calls enterDigit, which fills the first empty dot and records the
 * digit in passCodes, so the dots' tags and that array together hold the entry state and must
 * change in step. On the fourth digit the code is hashed and compared: a match clears the locked
 * flag and finishes, and a mismatch vibrates and resets both. The forgot button goes through the
 * presenter, which calls back showPopupConfirm. Confirming that dialog removes all profile
 * accounts, logs out and opens onboarding.
 */
package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;
import com.fingerprint.auth.FingerprintCallback;
import com.fingerprint.auth.FingerprintHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;

@SuppressWarnings("WeakerAccess")
public class UnLockPassCodeActivity extends BaseActivity<UnLockPassCodePresenter> implements FingerprintCallback, UnLockPassCodeContract.Callback<UnLockPassCodePresenter> {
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
     * Digits entered so far, one per slot in order; an empty string marks an unfilled slot, and
     * the completeness check in enterDigit relies on that.
     */
    private String[] passCodes = {"", "", "", ""};

    private FingerprintHelper fingerprintHelper;

    /**
     * These drawable ids are also stored as each dot's view tag, so the tag, not the image, is
     * what enterDigit and the delete handler read to tell filled slots from empty ones.
     */
    private int pointDrawable = R.drawable.passcode_point;
    private int pointCheckedDrawable = R.drawable.passcode_point_checked;

    public static void start(BaseActivity activity) {
        activity.start(UnLockPassCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_unlock);
        AnalyticsUtils.logEvent(this, "Passcode_enter");

        // Gives every dot a tag before any click arrives; the (int) casts on getTag() in the
        // handlers would throw NullPointerException when unboxing a missing tag.
        resetPassCodeViews();
        // fingerprint unlock only when enabled in the settings

        if (PreferenceUtils.getBoolean("setting_use_fingerprint", false)) {
            tvTitle.setText(R.string.passcode_enter_passcode_or_fingerprint);
            // The helper only exists when the setting is on; onResume and onPause check it for
            // null, so with the setting off no fingerprint listening starts.
            fingerprintHelper = FingerprintHelper.create(this, this);
        } else {
            tvTitle.setText(R.string.passcode_enter_passcode);
        }
    }

    /**
     * Returns all four dots to the empty image and tag; callers must also call clearPassCodes so
     * the digit array matches.
     */
    private void resetPassCodeViews() {
        etPassCode1.setImageResource(pointDrawable);
        etPassCode1.setTag(pointDrawable);
        etPassCode2.setImageResource(pointDrawable);
        etPassCode2.setTag(pointDrawable);
        etPassCode3.setImageResource(pointDrawable);
        etPassCode3.setTag(pointDrawable);
        etPassCode4.setImageResource(pointDrawable);
        etPassCode4.setTag(pointDrawable);
    }

    private void clearPassCodes() {
        passCodes = new String[]{"", "", "", ""};
    }

    /**
     * Each digit button passes its value to enterDigit.
     */
    @OnClick(R.id.btn_passcode_1)
    public void onClickPassCode1(View v) {
        enterDigit(1);
    }

    @OnClick(R.id.btn_passcode_2)
    public void onClickPassCode2(View v) {
        enterDigit(2);
    }

    @OnClick(R.id.btn_passcode_3)
    public void onClickPassCode3(View v) {
        enterDigit(3);
    }

    @OnClick(R.id.btn_passcode_4)
    public void onClickPassCode4(View v) {
        enterDigit(4);
    }

    @OnClick(R.id.btn_passcode_5)
    public void onClickPassCode5(View v) {
        enterDigit(5);
    }

    @OnClick(R.id.btn_passcode_6)
    public void onClickPassCode6(View v) {
        enterDigit(6);
    }

    @OnClick(R.id.btn_passcode_7)
    public void onClickPassCode7(View v) {
        enterDigit(7);
    }

    @OnClick(R.id.btn_passcode_8)
    public void onClickPassCode8(View v) {
        enterDigit(8);
    }

    @OnClick(R.id.btn_passcode_9)
    public void onClickPassCode9(View v) {
        enterDigit(9);
    }

    @OnClick(R.id.btn_passcode_0)
    public void onClickPassCode0(View v) {
        enterDigit(0);
    }

    /**
     * Removes the last filled digit by checking dots from the fourth back to the first, clearing
     * both the tag and the matching passCodes slot. When only the first dot is filled, or none is,
     * the else branch clears the first slot; on an empty pad that leaves the state unchanged.
     */
    @OnClick(R.id.btn_passcode_delete)
    public void onClickPassCodeDelete(View v) {

        if ((int) etPassCode4.getTag() == pointCheckedDrawable) {
            etPassCode4.setImageResource(pointDrawable);
            etPassCode4.setTag(pointDrawable);
            passCodes[3] = "";

        } else if ((int) etPassCode3.getTag() == pointCheckedDrawable) {
            etPassCode3.setImageResource(pointDrawable);
            etPassCode3.setTag(pointDrawable);
            passCodes[2] = "";

        } else if ((int) etPassCode2.getTag() == pointCheckedDrawable) {
            etPassCode2.setImageResource(pointDrawable);
            etPassCode2.setTag(pointDrawable);
            passCodes[1] = "";

        } else {
            etPassCode1.setImageResource(pointDrawable);
            etPassCode1.setTag(pointDrawable);
            passCodes[0] = "";
        }
    }

    @Override
    protected void injectDependencies() {
        UnLockPassCodeComponent.builder()
                .appComponent(getAppComponent())
                .unLockPassCodeModule(new UnLockPassCodeModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintHelper != null) {
            fingerprintHelper.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null) {
            fingerprintHelper.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole task is moved behind other apps; the toolbar
        // up arrow above takes the same path.
        moveTaskToBack(true);
    }

    private void enterDigit(int digit) {
        String digitStr = String.valueOf(digit);

        // Fills the first dot whose tag still shows the empty drawable; when all four are already
        // filled nothing changes here and only the check below runs.
        if ((int) etPassCode1.getTag() == pointDrawable) {
            etPassCode1.setImageResource(pointCheckedDrawable);
            etPassCode1.setTag(pointCheckedDrawable);
            passCodes[0] = digitStr;

        } else if ((int) etPassCode2.getTag() == pointDrawable) {
            etPassCode2.setImageResource(pointCheckedDrawable);
            etPassCode2.setTag(pointCheckedDrawable);
            passCodes[1] = digitStr;

        } else if ((int) etPassCode3.getTag() == pointDrawable) {
            etPassCode3.setImageResource(pointCheckedDrawable);
            etPassCode3.setTag(pointCheckedDrawable);
            passCodes[2] = digitStr;

        } else if ((int) etPassCode4.getTag() == pointDrawable) {
            etPassCode4.setImageResource(pointCheckedDrawable);
            etPassCode4.setTag(pointCheckedDrawable);
            passCodes[3] = digitStr;
        }

        try {
            String pCode = PreferenceUtils.getString("key_code", "");
            // Digits are joined in slot order, e.g. taps 1, 2, 3, 4 give "1234", which is then
            // hashed; while slots are still empty the hash is computed but not used.
            String enterCode = sha1Hex(passCodes[0] + passCodes[1] + passCodes[2] + passCodes[3]);

            boolean isFinishCreate = !passCodes[0].equals("")
                    && !passCodes[1].equals("")
                    && !passCodes[2].equals("")
                    && !passCodes[3].equals("");

            // Only a full four-digit entry is compared. A match writes false under the locked key
            // and closes this screen; a miss vibrates for 500 ms and clears both dots and digits
            // so the next tap starts at the first slot.
            if (isFinishCreate) {
                if (pCode.equals(enterCode)) {
                    PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), false);
                    finish();
                } else {
                    vibrateError();
                    resetPassCodeViews();
                    clearPassCodes();
                }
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
     * Hashes the UTF-8 bytes of text with SHA-1 and returns the digest as lowercase base-16 text.
     * Because the bytes are read as a positive BigInteger, leading zero nibbles are dropped: a
     * digest starting with byte 0x0a gives text starting with "a". The value under "key_code" must
     * be made the same way to compare equal.
     */
    private static String sha1Hex(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.reset();
        byte[] buffer = text.getBytes("UTF-8");
        md.update(buffer);
        byte[] digest = md.digest();

        BigInteger hash = new BigInteger(1, digest);
        return hash.toString(16);
    }

    @Override
    public void onFingerprintStart() {

    }

    @Override
    public void onFingerprintStop() {

    }

    @Override
    public void onFingerprintReset() {

    }

    /**
     * A recognised fingerprint unlocks exactly as a correct passcode does: the locked flag is set
     * to false, then the screen finishes.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.CryptoObject cryptoObject) {
        PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), false);
        finish();
    }

    @Override
    public void onAuthenticationError(int errorCode, String fingerprintErrorMsg) {
    }

    @OnClick(R.id.btnForgotPassWord)
    public void onForgotPassWord(View view) {
        presenter.forgotPassCode(view);
    }

    /**
     * The positive button routes to clearAccountsAndExit through ClearAccountsListener; cancel
     * only dismisses the dialog.
     */
    @Override
    public void showPopupConfirm(View view) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_forgot_passcode)
                .setPositiveButton(R.string.text_yes,
                        ClearAccountsListener.create(this))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * Removes every account of the current profile by id, skipping removal when there is no
     * profile, then logs out and opens onboarding; the locked flag is not changed here.
     */
    private void clearAccountsAndExit(DialogInterface dialog, int which) {
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) {
            for (AccountItem accountItem : profile.getAccounts()) {
                AccountUtil.removeAccount(accountItem.getId());
            }
        }
        AccountUtil.logout(this);
        OnBoardingActivity.start(UnLockPassCodeActivity.this);
    }

    /**
     * Static nested listener that holds the activity; being nested, it may call the private
     * clearAccountsAndExit, and it passes the dialog arguments through.
     */
    static class ClearAccountsListener implements DialogInterface.OnClickListener {
        private UnLockPassCodeActivity activity;

        private ClearAccountsListener(UnLockPassCodeActivity activity) {
            this.activity = activity;
        }

        static ClearAccountsListener create(UnLockPassCodeActivity activity) {
            return new ClearAccountsListener(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.clearAccountsAndExit(dialog, which);
        }
    }
}
