/*
 * Presenter for the contact detail screen: it passes the view, schedulers and data source up to
 * BasePresenter and adds no state or methods of its own.
 */
package nl.branorio.checkforhotmail.module.contact.detail;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The screen itself loads nothing: each tab has its own presenter.
 */
public class ContactDetailPresenter extends BasePresenter<ContactDetailContract.ContactDetailView> {

    public ContactDetailPresenter(ContactDetailContract.ContactDetailView view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }
}
