package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Registered by mvp.BaseActivity for screen on and off. When the passcode lock is in use, turning
 * the screen off locks the app, so the next screen that resumes opens the unlock screen.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && PreferenceUtils.getBoolean("setting_use_passcode_lock", false)) {
            PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), true);
        }
    }
}
