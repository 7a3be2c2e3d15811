package nl.branorio.checkforhotmail.module.contact.detail.mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailContract;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

import rx.Observable;

/**
 * The conversations of the current account with the contact's addresses, newest first, a page at
 * a time. A move or delete done in the mail detail screen takes the conversations off the list
 * with an undo bar: undo puts the messages back in the folders they left; otherwise the
 * transaction is sent.
 */
public class ContactMailPresenter extends BasePresenter<ContactDetailContract.ContactDetailView> {

    private static final int PAGE_SIZE = 20;

    private final ContactMailContract.View view;
    /** The conversation ids with the contact, newest first. */
    private List<String> conversationIds = new ArrayList<>();
    private int loadedCount;
    private boolean loading;
    /** The conversations on the list, to give back the ones a transaction took off. */
    private final List<ConversationItem> shown = new ArrayList<>();
    private final Map<String, List<ConversationItem>> removedByTransaction = new HashMap<>();

    public ContactMailPresenter(ContactMailContract.View view, ContactDetailContract.ContactDetailView host,
                                SchedulerProvider schedulers, MailDataSource dataSource) {
        super(host, schedulers, dataSource);
        this.view = view;
    }

    public void loadConversations(List<String> emails) {
        view.showProgress(true);
        addSubscription(dataSource.getContactMails(new ArrayList<>(emails), true)
                .compose(transformer())
                .subscribe(ids -> {
                    conversationIds = ids;
                    loadedCount = 0;
                    shown.clear();
                    loadPage();
                }, this::onError));
    }

    /** The next page, when there is one and no page is loading. */
    public void loadMore() {
        if (!loading && loadedCount > 0 && loadedCount < conversationIds.size()) {
            loadPage();
        }
    }

    private void loadPage() {
        loading = true;
        boolean append = loadedCount > 0;
        List<String> page = new ArrayList<>(conversationIds.subList(loadedCount, Math.min(loadedCount + PAGE_SIZE, conversationIds.size())));
        addSubscription(dataSource.loadContactConversations(page)
                .compose(transformer())
                .subscribe(items -> {
                    loading = false;
                    loadedCount += page.size();
                    shown.addAll(items);
                    view.showConversations(items, append);
                    view.showEmpty(shown.isEmpty());
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        loading = false;
        view.showProgress(false);
        handleError(throwable);
    }

    /**
     * The mail detail screen's result: deleted conversations leave the list (with an undo bar when
     * the result carries a transaction), changed ones are read again from the store.
     */
    public void handleChanges(int contentUndo, String transactionId, List<String> deletedIds, List<String> changedIds) {
        if (deletedIds != null && !deletedIds.isEmpty()) {
            List<ConversationItem> removed = new ArrayList<>();
            for (ConversationItem item : shown) {
                if (deletedIds.contains(item.id)) {
                    removed.add(item);
                }
            }
            shown.removeAll(removed);
            view.removeConversations(deletedIds);
            if (shown.isEmpty()) {
                view.showEmpty(true);
            }
            if (transactionId != null && contentUndo != 0) {
                removedByTransaction.put(transactionId, removed);
                view.showUndo(contentUndo, transactionId);
            }
        }
        if (changedIds != null && !changedIds.isEmpty()) {
            addSubscription(Observable.from(new ArrayList<>(changedIds))
                    .concatMap(id -> dataSource.getConversationOffline(id)
                            // A conversation no longer stored is taken off the list.
                            .map(item -> item != null ? item : new ConversationItem(id)))
                    .toList()
                    .compose(transformer())
                    .subscribe(view::updateConversations, this::handleError));
        }
    }

    /** Undo: the transaction's messages go back to their folders and nothing is sent. */
    public void undoTransaction(String transactionId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PendingMoveOperation> operations = realm.where(PendingMoveOperation.class)
                .equalTo("transactionId", transactionId).findAll();
        realm.beginTransaction();
        for (PendingMoveOperation operation : new ArrayList<>(operations)) {
            MessageEntity message = realm.where(MessageEntity.class).equalTo("id", operation.getMessageId()).findFirst();
            if (message != null) {
                message.setFolderId(operation.getFromFolderId());
            }
        }
        operations.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

        List<ConversationItem> removed = removedByTransaction.remove(transactionId);
        if (removed != null) {
            for (ConversationItem item : removed) {
                shown.add(item);
                view.restoreConversation(item);
            }
            view.showEmpty(shown.isEmpty());
        }
    }

    /** The undo bar went away without undo: the transaction is sent to the server. */
    public void commitTransaction(String transactionId) {
        removedByTransaction.remove(transactionId);
        SyncDataService.queueTransactionActions(context, transactionId);
    }
}
