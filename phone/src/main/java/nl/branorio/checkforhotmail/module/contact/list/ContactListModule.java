/*
 * Keeps the contacts list view and, on each call, makes a new presenter from it, a new
 * SchedulerProvider and the given data source; no host view is involved here.
 */
package nl.branorio.checkforhotmail.module.contact.list;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactListModule {
    private final ContactListContract.ContactListView view;

    public ContactListModule(ContactListContract.ContactListView view) {
        this.view = view;
    }

    ContactListPresenter provideContactListPresenter(MailDataSource dataSource) {
        return new ContactListPresenter(view, new SchedulerProvider(), dataSource);
    }
}
