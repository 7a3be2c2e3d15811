/*
 * Connects the screen's two reminder rows to the user settings held by AccountUtil. start and
 * onReminderSettingClick read a row's stored ReminderOption value and turn it into minutes;
 * saveReminder writes the picked option's value back, saves the settings and refreshes that row
 * with the option's minutes.
 */
package nl.branorio.checkforhotmail.module.setting.reminderevent;

import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Keeps the two default reminders in the user's settings (the ReminderOption value, which the app
 * API stores) and shows them as minutes before the start.
 */
public class ReminderEventPresenter extends BasePresenter<ReminderEventContract.View> {

    /**
     * The view gets these as dialog ids, and saveReminder compares the request code it receives
     * against ALL_DAY.
     */
    static final int TIMED = 20020;
    static final int ALL_DAY = 20021;

    public ReminderEventPresenter(ReminderEventContract.View view, SchedulerProvider schedulers,
                                  MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    @Override
    public void start() {
        mvpView.setReminderText(TIMED, minutes(TIMED));
        mvpView.setReminderText(ALL_DAY, minutes(ALL_DAY));
    }

    public void onReminderSettingClick(int dialogId) {
        mvpView.showReminderDialog(dialogId, minutes(dialogId));
    }

    public void saveReminder(int requestCode, ReminderOption option) {
        UserVO user = AccountUtil.getUserSettings();
        // Any code other than ALL_DAY, TIMED or not, updates the timed-event reminder.
        if (requestCode == ALL_DAY) {
            user.setReminderEventAllDay(option.value);
        } else {
            user.setReminderEventCreate(option.value);
        }
        AccountUtil.saveUserSettings(context, user);
        mvpView.setReminderText(requestCode, option.minutes);
    }

    private static int minutes(int dialogId) {
        UserVO user = AccountUtil.getUserSettings();
        int value = dialogId == ALL_DAY ? user.getReminderEventAllDay() : user.getReminderEventCreate();
        // Linear search by stored value; a stored value that matches no option falls through to
        // NONE's minutes, so the row never lacks a number.
        for (ReminderOption option : ReminderOption.values()) {
            if (option.value == value) {
                return option.minutes;
            }
        }
        return ReminderOption.NONE.minutes;
    }
}
