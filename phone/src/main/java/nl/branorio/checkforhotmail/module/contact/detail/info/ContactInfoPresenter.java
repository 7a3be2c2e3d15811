package nl.branorio.checkforhotmail.module.contact.detail.info;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailContract;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The Info tab shows the host's contact as it is; its presenter keeps the tab and the host, whose
 * base view shows any message.
 */
public class ContactInfoPresenter extends BasePresenter<ContactDetailContract.ContactDetailView> {

    private final ContactInfoContract.View view;

    public ContactInfoPresenter(ContactInfoContract.View view, ContactDetailContract.ContactDetailView host,
                                SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }
}
