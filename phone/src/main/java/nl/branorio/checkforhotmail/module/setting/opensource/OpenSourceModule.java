/*
 * Holds the licence screen's view and builds its presenter from a data source with a fresh
 * SchedulerProvider, so every call returns a new presenter.
 */
package nl.branorio.checkforhotmail.module.setting.opensource;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class OpenSourceModule {
    private final OpenSourceContract.OpenSourceView view;

    public OpenSourceModule(OpenSourceContract.OpenSourceView view) {
        this.view = view;
    }

    OpenSourcePresenter provideOpenSourcePresenter(MailDataSource dataSource) {
        return new OpenSourcePresenter(view, new SchedulerProvider(), dataSource);
    }
}
