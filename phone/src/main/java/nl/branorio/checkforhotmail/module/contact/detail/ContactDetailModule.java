/*
 * Keeps the contact detail view and, on each call, builds a presenter from it, a new
 * SchedulerProvider and the data source the caller hands in.
 */
package nl.branorio.checkforhotmail.module.contact.detail;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactDetailModule {
    private final ContactDetailContract.ContactDetailView view;

    public ContactDetailModule(ContactDetailContract.ContactDetailView view) {
        this.view = view;
    }

    /**
     * Each call makes a separate presenter.
     */
    ContactDetailPresenter provideContactDetailPresenter(MailDataSource dataSource) {
        return new ContactDetailPresenter(view, new SchedulerProvider(), dataSource);
    }
}
