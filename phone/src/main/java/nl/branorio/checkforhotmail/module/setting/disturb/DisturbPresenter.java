/*
 * Keeps the do-not-disturb switch and its two times in preferences. On leaving, it compares them
 * with the values read when the presenter was made. Toggling writes the switch at once. onBack
 * copies all three into the user settings only if one differs from its start value, then finishes
 * with RESULT_OK either way.
 */
package nl.branorio.checkforhotmail.module.setting.disturb;

import android.app.Activity;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The switch and the two times live in the preferences the screen and WearService read
 * ("key_disturb_on_off", "key_disturb_time_from", "key_disturb_time_to"). Leaving the screen copies
 * them into the user's settings for the app API when anything changed.
 */
public class DisturbPresenter extends BasePresenter<DisturbContract.View> {

    /**
     * These are read once, when the presenter is made, and isChanged compares against them. The
     * defaults 1380 and 420 are 23:00 and 07:00.
     */
    private final boolean startEnabled = PreferenceUtils.getBoolean("key_disturb_on_off", false);
    private final int startFrom = PreferenceUtils.getInt("key_disturb_time_from", 1380);
    private final int startTo = PreferenceUtils.getInt("key_disturb_time_to", 420);

    public DisturbPresenter(DisturbContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void saveDisturbEnabled(boolean enabled) {
        PreferenceUtils.saveBoolean("key_disturb_on_off", enabled);
        if (enabled) {
            // Reading and writing back stores the default for a missing key, so an unset from
            // becomes 1380; a value already stored stays as it is.
            PreferenceUtils.saveInt("key_disturb_time_from", PreferenceUtils.getInt("key_disturb_time_from", 1380));
            PreferenceUtils.saveInt("key_disturb_time_to", PreferenceUtils.getInt("key_disturb_time_to", 420));
        }
        mvpView.setDisturbEnabled(enabled);
    }

    public void openTimePicker(int requestCode) {
        mvpView.showTimePickerDialog(requestCode);
    }

    public boolean isChanged() {
        // Toggling off and on again counts as no change, since only end values are compared.
        return startEnabled != PreferenceUtils.getBoolean("key_disturb_on_off", false)
                || startFrom != PreferenceUtils.getInt("key_disturb_time_from", 1380)
                || startTo != PreferenceUtils.getInt("key_disturb_time_to", 420);
    }

    public void onBack() {
        if (isChanged()) {
            // All three values are copied and saved, even if only one changed.
            UserVO user = AccountUtil.getUserSettings();
            user.setQuite(PreferenceUtils.getBoolean("key_disturb_on_off", false));
            user.setQuiteTimeFrom(PreferenceUtils.getInt("key_disturb_time_from", 1380));
            user.setQuiteTimeTo(PreferenceUtils.getInt("key_disturb_time_to", 420));
            AccountUtil.saveUserSettings(context, user);
        }
        mvpView.finishWithResult(Activity.RESULT_OK);
    }
}
