package nl.branorio.checkforhotmail.module.setting.reminderevent;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The default reminders of new events: 20020 for timed events, 20021 for all-day events.
 */
public interface ReminderEventContract {

    interface View<P> extends BaseView<P> {
        void showReminderDialog(int dialogId, int remindMinutes);

        void setReminderText(int dialogId, int remindMinutes);
    }
}
