/*
 * Keeps the Mail tab fragment and builds its presenter from the fragment as tab view, the
 * fragment's activity field as host view, a new SchedulerProvider and the data source.
 */
package nl.branorio.checkforhotmail.module.contact.detail.mail;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactMailModule {
    private final ContactMailFragment view;

    public ContactMailModule(ContactMailFragment view) {
        this.view = view;
    }

    ContactMailPresenter provideContactMailPresenter(MailDataSource dataSource) {
        return new ContactMailPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
