/*
 * Holds the do-not-disturb view and makes its presenter from a data source, with a new
 * SchedulerProvider, so each call gives a separate presenter.
 */
package nl.branorio.checkforhotmail.module.setting.disturb;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class DisturbSettingModule {
    private final DisturbContract.View view;

    public DisturbSettingModule(DisturbContract.View view) {
        this.view = view;
    }

    DisturbPresenter provideDisturbPresenter(MailDataSource dataSource) {
        return new DisturbPresenter(view, new SchedulerProvider(), dataSource);
    }
}
