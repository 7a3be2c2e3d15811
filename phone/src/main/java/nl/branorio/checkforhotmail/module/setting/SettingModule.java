/*
 * Holds the settings view and, on each call, makes a settings presenter for it with a new
 * scheduler provider and the given data source.
 */
package nl.branorio.checkforhotmail.module.setting;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class SettingModule {
    private final SettingContract.SettingView view;

    public SettingModule(SettingContract.SettingView view) {
        this.view = view;
    }

    SettingPresenter provideSettingPresenter(MailDataSource dataSource) {
        return new SettingPresenter(view, new SchedulerProvider(), dataSource);
    }
}
