/*
 * Keeps the reminder screen's view and makes a new presenter for it on each call, with a fresh
 * SchedulerProvider and the given data source.
 */
package nl.branorio.checkforhotmail.module.setting.reminderevent;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ReminderEventModule {
    private final ReminderEventContract.View view;

    public ReminderEventModule(ReminderEventContract.View view) {
        this.view = view;
    }

    ReminderEventPresenter provideReminderEventPresenter(MailDataSource dataSource) {
        return new ReminderEventPresenter(view, new SchedulerProvider(), dataSource);
    }
}
