/*
 * Holds the account screen's view and makes its presenter from a data source, with a fresh
 * SchedulerProvider each time, so every call gives a separate presenter.
 */
package nl.branorio.checkforhotmail.module.setting.account;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class AccountDetailModule {
    private final AccountDetailContract.View view;

    public AccountDetailModule(AccountDetailContract.View view) {
        this.view = view;
    }

    AccountDetailPresenter provideAccountDetailPresenter(MailDataSource dataSource) {
        return new AccountDetailPresenter(view, new SchedulerProvider(), dataSource);
    }
}
