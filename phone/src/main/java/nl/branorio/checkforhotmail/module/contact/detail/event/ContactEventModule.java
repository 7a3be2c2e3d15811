/*
 * Keeps the Events tab fragment and builds its presenter with the fragment as the tab view and the
 * fragment's activity field as the host view, plus a new SchedulerProvider.
 */
package nl.branorio.checkforhotmail.module.contact.detail.event;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactEventModule {
    private final ContactEventFragment view;

    public ContactEventModule(ContactEventFragment view) {
        this.view = view;
    }

    ContactEventPresenter provideContactEventPresenter(MailDataSource dataSource) {
        return new ContactEventPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
