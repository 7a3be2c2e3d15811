package nl.branorio.checkforhotmail.service;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;
import io.realm.RealmResults;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.vo.MessageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GHistoryStateVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GHistoryVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.ThreadVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingPresenter;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.sync.HistoryIdCache;
import nl.branorio.checkforhotmail.sync.SyncStateManager;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.LinkUtils;
import nl.branorio.checkforhotmail.util.MailHelper;
import rx.Observable;

/**
 * Message sync: one page of a folder's changes at a time (Outlook delta queries, Gmail history),
 * and the storing of message pages. Gmail messages are read with GmailBatchHelper's batch job.
 */
public class MessageSyncHelper {

    private static final String TAG = "MessageSyncHelper";

    private MessageSyncHelper() {
    }

    // ----- folders -----

    /**
     * The folders in the order of the folder list (inbox first, FolderItem's own order).
     */
    public static List<FolderItem> sortFolders(List<FolderItem> folders, String accountId) {
        List<FolderItem> sorted = new ArrayList<>(folders);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Syncs one page of each folder, one folder after the other. Emits the folders that have
     * another page waiting; an empty list means every folder is up to date. A folder whose
     * request fails is left for the next run and does not stop the others.
     */
    public static Observable<List> syncFolders(List<FolderItem> folders, String accountId,
                                               AccountItem account, MailDataSource repository) {
        return Observable.from(folders)
                .concatMap(folder -> syncFolderPage(repository, folder, account, accountId)
                        .onErrorReturn(t -> {
                            Log.e(TAG, "syncFolder " + folder.displayName + " " + t.getMessage(), t);
                            return false;
                        })
                        .map(hasNext -> hasNext ? folder : null))
                .filter(folder -> folder != null)
                .toList()
                .cast(List.class);
    }

    /**
     * One page of the folder's changes since its last sync, stored. Emits true when another page
     * is waiting. A Gmail folder is synced only once a history id is known (the account's first
     * message sync stores it).
     */
    public static Observable<Boolean> syncFolderPage(MailDataSource repository, FolderItem folder, AccountItem account,
                                                     String accountId) {
        String labelId = ContentBytesUtils.toLabelId(accountId, folder.id);
        String state = SyncStateManager.getFolderMessagesState(account, folder.id, labelId);
        if (state == null) {
            return Observable.just(false);
        }
        return MailHelper.requestWithToken(token -> repository.syncFolder(token, folder.id, state), account, repository)
                .flatMap(page -> {
                    if (page instanceof GHistoryVO) {
                        return storeHistoryPage(repository, account, folder, labelId, state, (GHistoryVO) page);
                    }
                    return Observable.just(storeDeltaPage(account, folder, page));
                });
    }

    /**
     * Outlook: stores the page's messages and removals; a next link is the folder's next query,
     * a delta link the query of the next run.
     */
    private static boolean storeDeltaPage(AccountItem account, FolderItem folder, AllMessageDAO page) {
        if (page == null) {
            return false;
        }
        List<AllMessageDAO> pages = new ArrayList<>();
        pages.add(page);
        NotificationHelper.notifyNewMessages(AmosApplication.getInstance(), account, storeMessages(account, pages));
        if (!TextUtils.isEmpty(page.getNextLink())) {
            SyncStateManager.setFolderMessagesLink(folder.id, LinkUtils.getRelativeLink(page.getNextLink()));
            return true;
        }
        if (!TextUtils.isEmpty(page.getDeltaLink())) {
            SyncStateManager.setFolderMessagesLink(folder.id, LinkUtils.getRelativeLink(page.getDeltaLink()));
        }
        return false;
    }

    /**
     * Gmail: the history lists which messages were added, relabelled or deleted. Deleted ones are
     * removed; the others are read again with one batch request and stored. The next run starts
     * at the page's history id.
     */
    private static Observable<Boolean> storeHistoryPage(MailDataSource repository, AccountItem account, FolderItem folder,
                                                        String labelId, String state, GHistoryVO page) {
        Set<String> changed = new LinkedHashSet<>();
        Set<String> deleted = new LinkedHashSet<>();
        if (page.values != null) {
            for (ThreadVO record : page.values) {
                addIds(changed, record.messagesAdded);
                addIds(changed, record.labelsAdded);
                addIds(changed, record.labelsRemoved);
                addIds(deleted, record.messagesDeleted);
            }
        }
        changed.removeAll(deleted);
        deleteMessages(deleted);

        boolean hasNext = !TextUtils.isEmpty(page.nextPageToken);
        Runnable advance = () -> {
            if (hasNext) {
                SyncStateManager.setFolderMessagesLink(folder.id,
                        state.replaceAll("&pageToken=.*", "") + "&pageToken=" + page.nextPageToken);
            } else if (!TextUtils.isEmpty(page.historyId)) {
                SyncStateManager.setFolderMessagesLink(folder.id, "?startHistoryId=" + page.historyId + "&labelId=" + labelId);
                HistoryIdCache.setHistoryId(account.getId(), Long.parseLong(page.historyId));
            }
        };
        if (changed.isEmpty()) {
            advance.run();
            return Observable.just(hasNext);
        }
        List<GMessageVO> messages = new ArrayList<>();
        for (String id : changed) {
            GMessageVO message = new GMessageVO();
            message.id = id;
            messages.add(message);
        }
        return repository.batchRequest(account.getToken(), GmailBatchHelper.buildBatchRequest(messages, true))
                .map(response -> {
                    NotificationHelper.notifyNewMessages(AmosApplication.getInstance(), account,
                            storeMessages(account, GmailBatchHelper.toMessageDAOs(account, response)));
                    advance.run();
                    return hasNext;
                });
    }

    private static void addIds(Set<String> ids, List<GHistoryStateVO> states) {
        if (states == null) {
            return;
        }
        for (GHistoryStateVO state : states) {
            if (state.message != null && !TextUtils.isEmpty(state.message.id)) {
                ids.add(state.message.id);
            }
        }
    }

    /**
     * After a sync of some folders: each folder's "oldest mail loaded" mark moves back to its
     * oldest stored message, so that loading older mail of the folder goes on from there.
     */
    public static void completeSync(AccountItem account, MailDataSource repository) {
        Realm realm = Realm.getDefaultInstance();
        for (FolderItem folder : account.getFolders()) {
            long oldest = oldestReceivedTime(realm.where(MessageEntity.class)
                    .equalTo("accountId", account.getId())
                    .contains("folderId", folder.id)
                    .findAll());
            if (oldest < AccountUtil.getFolderSyncTime(account.getId(), folder.id)) {
                AccountUtil.setFolderDate(folder.id, oldest);
            }
        }
        realm.close();
    }

    /**
     * After a sync of all folders: as completeSync, and the account's own mark moves back to its
     * oldest stored message.
     */
    public static void completeFullSync(AccountItem account, MailDataSource repository) {
        completeSync(account, repository);
        Realm realm = Realm.getDefaultInstance();
        long oldest = oldestReceivedTime(realm.where(MessageEntity.class)
                .equalTo("accountId", account.getId())
                .findAll());
        realm.close();
        if (oldest < AccountUtil.getAccountSyncTime(account.getId())) {
            AccountUtil.setAccountDate(account.getId(), oldest);
        }
    }

    /**
     * Long.MAX_VALUE when there is no message.
     */
    private static long oldestReceivedTime(RealmResults<MessageEntity> messages) {
        long oldest = Long.MAX_VALUE;
        for (MessageEntity message : messages) {
            oldest = Math.min(oldest, message.getReceivedTime());
        }
        return oldest;
    }

    // ----- storing -----

    /**
     * Stores the messages of the pages in one transaction, replacing stored ones by id. A message
     * with a move still queued keeps its local state until the move is sent, and one of a folder
     * left out of the folders to sync is not stored. Outlook change records are applied instead:
     * "deleted" removes the message, "updateIsRead" sets its read state. The newest Gmail history
     * id seen is kept for the account. Returns the messages that were not stored before (the
     * folder syncs notify of them). A page that changed anything asks for the watch's data to be
     * sent again (WearService.syncData).
     */
    public static List<MessageEntity> storeMessages(AccountItem account, List<AllMessageDAO> pages) {
        String accountId = account.getId();
        Realm realm = Realm.getDefaultInstance();
        Set<String> queued = new LinkedHashSet<>();
        for (PendingMoveOperation move : realm.where(PendingMoveOperation.class).equalTo("accountId", accountId).findAll()) {
            queued.add(move.getMessageId());
        }
        List<MessageEntity> entities = new ArrayList<>();
        List<MessageEntity> fresh = new ArrayList<>();
        List<MessageVO> changes = new ArrayList<>();
        long historyId = -1;
        for (AllMessageDAO page : pages) {
            if (page == null || page.getValues() == null) {
                continue;
            }
            for (Object value : page.getValues()) {
                if (value instanceof MessageVO && ((MessageVO) value).isChangeItem()) {
                    changes.add((MessageVO) value);
                    continue;
                }
                if (value instanceof GMessageVO && !TextUtils.isEmpty(((GMessageVO) value).historyId)) {
                    historyId = Math.max(historyId, Long.parseLong(((GMessageVO) value).historyId));
                }
                if (queued.contains(((MessageDAO) value).getId())) {
                    continue;
                }
                MessageEntity entity = new MessageEntity(new MessageItem(accountId, (MessageDAO) value));
                FolderItem folder = account.getFolderById(entity.getFolderId());
                if (folder != null && !AccountSettingPresenter.isSyncFolder(accountId, folder.id, folder.wellKnownName)) {
                    continue;
                }
                entity.setAccountName(account.getName());
                entity.setWellKnownName(wellKnownName(account, entity.getFolderId()));
                entities.add(entity);
                if (realm.where(MessageEntity.class).equalTo("id", entity.getId()).findFirst() == null) {
                    fresh.add(entity);
                }
            }
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(entities);
        for (MessageVO change : changes) {
            // A removal names the message in "id"; a read change carries only "Id" and "IsRead".
            String id = TextUtils.isEmpty(change.getChangedId()) ? change.getId() : change.getChangedId();
            MessageEntity stored = realm.where(MessageEntity.class).equalTo("id", id).findFirst();
            if (stored == null) {
                continue;
            }
            if ("deleted".equals(change.changedType)) {
                stored.deleteFromRealm();
            } else if ("updateIsRead".equals(change.changedType)) {
                stored.setRead(Boolean.parseBoolean(change.isRead));
            }
        }
        realm.commitTransaction();
        realm.close();
        if (historyId >= 0) {
            HistoryIdCache.setHistoryId(accountId, historyId);
        }
        Log.i(TAG, "stored " + entities.size() + " messages, " + changes.size() + " changes for " + accountId);
        if (!entities.isEmpty() || !changes.isEmpty()) {
            WearService.syncData(AmosApplication.getInstance());
        }
        return fresh;
    }

    private static void deleteMessages(Set<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(MessageEntity.class).in("id", ids.toArray(new String[0])).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Gmail: "Inbox" when the labels hold the inbox. Outlook: the well-known name of the folder.
     */
    private static String wellKnownName(AccountItem account, String folderId) {
        if (folderId == null) {
            return null;
        }
        if (account.accountType == AccountType.GMAIL) {
            return folderId.contains("INBOX") ? OutlookFolder.Inbox.name : null;
        }
        FolderItem folder = account.getFolderById(folderId);
        return folder == null ? null : folder.wellKnownName;
    }
}
