/*
 * Holds the unlock screen's callback view and makes its presenter from a data source with a fresh
 * SchedulerProvider, so each call gives a new presenter.
 */
package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class UnLockPassCodeModule {
    private final UnLockPassCodeContract.Callback view;

    public UnLockPassCodeModule(UnLockPassCodeContract.Callback view) {
        this.view = view;
    }

    UnLockPassCodePresenter provideUnLockPassCodePresenter(MailDataSource dataSource) {
        return new UnLockPassCodePresenter(view, new SchedulerProvider(), dataSource);
    }
}
