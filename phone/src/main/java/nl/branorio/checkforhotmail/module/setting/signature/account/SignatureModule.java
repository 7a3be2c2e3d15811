/*
 * Holds the signature screen's view and makes a new presenter for it on each call, with a new
 * SchedulerProvider and the data source passed in.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class SignatureModule {
    private final SignatureContract.SignatureView view;

    public SignatureModule(SignatureContract.SignatureView view) {
        this.view = view;
    }

    SignaturePresenter provideSignaturePresenter(MailDataSource dataSource) {
        return new SignaturePresenter(view, new SchedulerProvider(), dataSource);
    }
}
