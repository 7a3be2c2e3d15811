/*
 * Holds the view that the account setting presenter belongs to. It makes that presenter with a new
 * SchedulerProvider and the data source it is given.
 */
package nl.branorio.checkforhotmail.module.login.accountsetting;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class AccountSettingModule {
    private final AccountSettingContract.View view;

    public AccountSettingModule(AccountSettingContract.View view) {
        this.view = view;
    }

    AccountSettingPresenter provideAccountSettingPresenter(MailDataSource dataSource) {
        return new AccountSettingPresenter(view, new SchedulerProvider(), dataSource);
    }
}
