/*
 * Holds the passcode view and makes its presenter from a data source with a new SchedulerProvider,
 * so each call yields a separate presenter.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class PassCodeModule {
    private final PassCodeContract.View view;

    public PassCodeModule(PassCodeContract.View view) {
        this.view = view;
    }

    PassCodePresenter providePassCodePresenter(MailDataSource dataSource) {
        return new PassCodePresenter(view, new SchedulerProvider(), dataSource);
    }
}
