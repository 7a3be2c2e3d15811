/*
 * Checks that the screen-off broadcast locks the app, using Screen from BaseActivityTest and
 * AmosApplication as the application. With the passcode lock on but not yet locked, a pause and
 * resume start nothing. After ACTION_SCREEN_OFF, the next pause and resume must start the unlock
 * screen.
 */
package nl.branorio.checkforhotmail.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.module.setting.passcode.unlock.UnLockPassCodeActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivityTest;

/**
 * The passcode lock: with it on, turning the screen off locks the app, and the open screen asks
 * for the passcode when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmosApplication.class)
public class ScreenStateReceiverTest {

    @Test
    public void turningTheScreenOffLocksTheOpenScreen() {
        // Only the lock setting is saved, so the app is not locked until the screen goes off.
        PreferenceUtils.saveBoolean("setting_use_passcode_lock", true);
        ActivityController<BaseActivityTest.Screen> screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
        screen.pause().resume();
        // A first pause and resume with no screen-off starts nothing, which shows the unlock below
        // comes from the broadcast.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The lock is checked on resume, so the screen has to come back before it shows the
        // unlock.
        screen.pause().resume();

        assertEquals(UnLockPassCodeActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
