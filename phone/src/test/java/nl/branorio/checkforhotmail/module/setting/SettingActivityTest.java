package nl.branorio.checkforhotmail.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * The settings screen: the night theme reaches the next screen, and the settings the app API keeps
 * are stored and marked for upload when the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void nightThemeAppliesToTheNextScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_night_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ThemeUtils.getThemeMode());
        OpenSourceActivity next = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        assertEquals(R.style.AppTheme_Night, (int) shadowOf(next).callGetThemeResId());
    }

    @Test
    public void calendarSettingsAreStoredForUploadOnLeaving() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.presenter.setStartDay(2);
        settings.presenter.setDefaultReminder(20020, ReminderOption.MINUTES_30);
        settings.onBackPressed();

        UserVO stored = AccountUtil.getUserSettings();
        assertEquals(2, stored.getWeekCalendarStartDay());
        assertEquals(ReminderOption.MINUTES_30.value, stored.getReminderEventCreate());
        assertTrue(PreferenceUtils.getBoolean(Constant.getSettingsChangedKey(), false));
        assertTrue(settings.isFinishing());
    }
}
