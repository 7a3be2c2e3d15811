/*
 * Keeps one event, read from the local Realm store by loadEvent, in a field that every later
 * action uses; respond, deleteEvent and onEventEdited do nothing until a load has found the event.
 * Answers and deletes run as token-backed requests whose outcome updates the local store, reloads
 * the event and reports the change to the view.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import io.realm.Realm;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Reads the event from the local store and sends the answer and the delete to the account's
 * server. After an answer the server's copy of the event replaces the local one; after a delete
 * the local event goes too.
 */
public class EventDetailPresenter extends BasePresenter<EventDetailContract.View> {

    /** Kinds of change reported in "result_extra_type". */
    public static final int TYPE_RESPONSE = 1;
    public static final int TYPE_EDIT = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * Null before loading and whenever the last load found no record.
     */
    private EventItem event;

    public EventDetailPresenter(EventDetailContract.View view, SchedulerProvider schedulers,
                                MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /** An id with no local event shows nothing. */
    public void loadEvent(String eventId) {
        Realm realm = Realm.getDefaultInstance();
        EventRecord record = realm.where(EventRecord.class).equalTo("id", eventId).findFirst();
        // The record is copied into an EventItem before closing, since Realm objects cannot be
        // read after their instance closes.
        event = record == null ? null : new EventItem(record);
        realm.close();
        if (event != null) {
            mvpView.showEvent(event);
        }
    }

    public EventItem getEvent() {
        return event;
    }

    /** Accepted, TentativelyAccepted or Declined; the organizer's own event has nothing to answer. */
    public void respond(OutlookField.Event.ResponseType responseType) {
        AccountItem account = event == null ? null : AccountUtil.getAccount(event.accountId);
        // No event, an account no longer signed in, or the organizer's own event: nothing is sent
        // and no progress is shown.
        if (account == null || event.isOrganizer) {
            return;
        }
        String action;
        // Turns the chosen answer into the action word sent with the request; any other type
        // returns without a request.
        switch (responseType) {
            case Accepted:
                action = "accept";
                break;
            case TentativelyAccepted:
                action = "tentativelyaccept";
                break;
            case Declined:
                action = "decline";
                break;
            default:
                return;
        }
        // The id and calendar are copied into locals so the requests use the values of this call
        // even if a later load replaces the field.
        String eventId = event.id;
        String calendarId = event.calendarId;
        ResponseVO response = new ResponseVO(null, true);
        mvpView.showProcessingProgress(false);
        // Sends the answer, then fetches the server's copy, stores it locally and reports it; a
        // failure at any step skips storing and goes to onRequestError.
        addSubscription(MailHelper.requestWithToken(token -> dataSource.sendEventResponse(token, eventId, action, response), account, dataSource)
                .flatMap(o -> MailHelper.requestWithToken(token -> dataSource.getEventById(token, eventId), account, dataSource))
                .doOnNext(vo -> storeEvent(account.getId(), calendarId, vo))
                .compose(transformer())
                .subscribe(vo -> onEventStored(eventId, TYPE_RESPONSE), this::onRequestError));
    }

    /** After CreateEventActivity saved the event: the screen shows the stored copy. */
    public void onEventEdited() {
        // Without a loaded event there is nothing to reload and no result is reported.
        if (event == null) {
            return;
        }
        // Reloading first makes the field and the screen show the edited record before the change
        // is reported.
        loadEvent(event.id);
        mvpView.onEventChanged(event.id, TYPE_EDIT);
    }

    public void deleteEvent() {
        AccountItem account = event == null ? null : AccountUtil.getAccount(event.accountId);
        if (account == null) {
            return;
        }
        String eventId = event.id;
        mvpView.showProcessingProgress(false);
        // The local record is removed only after the server accepts the delete, so a failed
        // request leaves both copies in place.
        addSubscription(MailHelper.requestWithToken(token -> dataSource.deleteEvent(token, eventId), account, dataSource)
                .doOnNext(o -> deleteLocal(eventId))
                .compose(transformer())
                .subscribe(o -> onEventDeleted(eventId), this::onRequestError));
    }

    private static void storeEvent(String accountId, String calendarId, EventVO vo) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces a record with the same primary key, so repeated answers
        // overwrite the stored event instead of adding copies.
        realm.copyToRealmOrUpdate(new EventRecord(vo, accountId, calendarId));
        realm.commitTransaction();
        realm.close();
    }

    private static void deleteLocal(String eventId) {
        Realm realm = Realm.getDefaultInstance();
        EventRecord record = realm.where(EventRecord.class).equalTo("id", eventId).findFirst();
        // A record that is already gone is skipped, and the delete is still reported as done.
        if (record != null) {
            realm.beginTransaction();
            record.deleteLocal();
            realm.commitTransaction();
        }
        realm.close();
    }

    private void onEventStored(String eventId, int type) {
        // If the view is gone by the time the request ends, the result is dropped.
        if (mvpView == null) {
            return;
        }
        mvpView.hideProgress();
        // Reloads from the store just written, so the screen shows the server's copy before the
        // caller hears of the change.
        loadEvent(eventId);
        mvpView.onEventChanged(eventId, type);
    }

    private void onEventDeleted(String eventId) {
        if (mvpView == null) {
            return;
        }
        mvpView.hideProgress();
        mvpView.onEventDeleted(eventId);
    }

    private void onRequestError(Throwable throwable) {
        // Progress is hidden only when a view is present, but the error is handled in both cases.
        if (mvpView != null) {
            mvpView.hideProgress();
        }
        handleError(throwable);
    }
}
