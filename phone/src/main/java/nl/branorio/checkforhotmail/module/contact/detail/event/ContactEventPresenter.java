package nl.branorio.checkforhotmail.module.contact.detail.event;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailContract;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The stored events of the current account that the contact organizes or attends. After the
 * event detail screen, the event is read again: gone (deleted, or no longer shared with the
 * contact) it leaves the list, else its new version replaces it.
 */
public class ContactEventPresenter extends BasePresenter<ContactDetailContract.ContactDetailView> {

    private final ContactEventContract.ContactEventView view;
    private ArrayList<String> emails = new ArrayList<>();

    public ContactEventPresenter(ContactEventContract.ContactEventView view, ContactDetailContract.ContactDetailView host,
                                 SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void loadEvents(List<String> emails) {
        this.emails = new ArrayList<>(emails);
        view.showProgress(true);
        addSubscription(dataSource.getContactEvents(this.emails)
                .compose(transformer())
                .subscribe(this::onEventsLoaded, this::onError));
    }

    private void onEventsLoaded(List<EventItem> events) {
        if (events.isEmpty()) {
            view.showEmptyState(true);
        } else {
            view.showEmptyState(false);
            view.showEvents(events, false);
        }
    }

    private void onError(Throwable throwable) {
        view.showProgress(false);
        handleError(throwable);
    }

    /** The result of the event detail screen for the event with this id. */
    public void onEventDetailResult(String eventId, int type) {
        addSubscription(dataSource.getContactEvents(emails)
                .compose(transformer())
                .subscribe(events -> onEventChanged(eventId, events), this::handleError));
    }

    private void onEventChanged(String eventId, List<EventItem> events) {
        view.removeEvent(eventId);
        for (EventItem event : events) {
            if (eventId != null && eventId.equals(event.id)) {
                view.showEmptyState(false);
                view.addEvent(event);
                break;
            }
        }
    }
}
