/*
 * Keeps the Files tab fragment and makes its presenter, passing the fragment as tab view, its
 * activity field as host view, a new SchedulerProvider and the data source.
 */
package nl.branorio.checkforhotmail.module.contact.detail.file;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactFileModule {
    private final ContactFileFragment view;

    public ContactFileModule(ContactFileFragment view) {
        this.view = view;
    }

    ContactFilePresenter provideContactFilePresenter(MailDataSource dataSource) {
        return new ContactFilePresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
