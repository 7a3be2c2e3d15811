/*
 * Checks the shared screen behaviour of BaseActivity through Screen, a minimal subclass that
 * records every broadcast reaching handleBroadcast. With the passcode lock on and set as locked,
 * the test checks that setup starts the unlock screen. It checks that only broadcasts carrying an
 * action extra reach the screen, that an alert shows, and that the screen can then be taken down.
 * ScreenStateReceiverTest reuses Screen.
 */
package nl.branorio.checkforhotmail.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.module.setting.passcode.unlock.UnLockPassCodeActivity;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import nl.branorio.checkforhotmail.utils.constants.Constant;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A bare screen on the base: its own layout inside activity_base, a presenter set by the
     * injection hook, and a record of the broadcasts that reach handleBroadcast.
     */
    public static class Screen extends BaseActivity<BasePresenter> {
        /**
         * Filled from the broadcast's "broadcase_action" extra, in arrival order, duplicates
         * included.
         */
        final List<String> actions = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
        }

        @Override
        protected void injectDependencies() {
            // injectDependencies is the hook that sets presenter, and here it builds a plain
            // BasePresenter.
            presenter = new BasePresenter<>(this, new SchedulerProvider(), null);
        }

        @Override
        protected void handleBroadcast(Intent intent) {
            actions.add(intent.getStringExtra("broadcase_action"));
            // Recording comes before the super call, so each broadcast is recorded even if the
            // base handling fails.
            super.handleBroadcast(intent);
        }
    }

    @Test
    public void aLockedScreenOpensUnlockTakesOnlyActionBroadcastsAndShowsAlerts() {
        // PreferenceUtils is initialised before saving, since no application here is set to do it.
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.saveBoolean("setting_use_passcode_lock", true);
        // Both keys are needed: the lock must be switched on and must also be marked as locked.
        PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), true);

        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The unlock screen is started during setup itself.
        assertEquals(UnLockPassCodeActivity.class.getName(), next.getComponent().getClassName());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        broadcasts.sendBroadcast(BaseActivity.createBroadcastIntent("com.alphamailapps.connectmailforoutlook.not.found.item"));
        broadcasts.sendBroadcast(new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is registered in onCreate and again in onResume, so the action arrives once per
        // registration; the intent without an action never does.
        assertEquals(java.util.Collections.singleton("com.alphamailapps.connectmailforoutlook.not.found.item"),
                new java.util.HashSet<>(screen.actions));

        screen.showAlert(R.string.message_need_verify_account_to_send_email);
        // The alert is read back as the latest dialog, which shows it was shown through a Dialog.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        // The full teardown runs after the receiver was registered twice, and the screen must end
        // up destroyed.
        controller.pause().stop().destroy();
        assertTrue(screen.isDestroyed());
    }
}
