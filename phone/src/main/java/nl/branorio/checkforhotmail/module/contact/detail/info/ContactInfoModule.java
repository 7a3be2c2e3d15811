/*
 * Keeps the Info tab fragment and creates its presenter with the fragment as tab view, the
 * fragment's activity field as host view, a new SchedulerProvider and the data source.
 */
package nl.branorio.checkforhotmail.module.contact.detail.info;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ContactInfoModule {
    private final ContactInfoFragment view;

    public ContactInfoModule(ContactInfoFragment view) {
        this.view = view;
    }

    ContactInfoPresenter provideContactInfoPresenter(MailDataSource dataSource) {
        return new ContactInfoPresenter(view, view.activity, new SchedulerProvider(), dataSource);
    }
}
