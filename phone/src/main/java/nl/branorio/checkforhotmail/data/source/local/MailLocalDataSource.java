/*
 * Serves mail, contact, calendar and OneDrive data from the local Realm database and applies
 * offline changes to it, as the local implementation of MailDataSource. Most methods that do work
 * open the default Realm instance themselves, build a query, copy the matching entities into item
 * objects while that instance is still open, close it, and return the result, mostly wrapped in
 * Observable.just. The conversation actions (move, flag, mark read) change the stored
 * MessageEntity rows and, in the same transaction, write a PendingMoveOperation or ComposeAction
 * row for each message they change. The class keeps no fields, so calls share state only through
 * the database.
 */
package nl.branorio.checkforhotmail.data.source.local;

import dagger.internal.Preconditions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.db.contact.CachedContact;
import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FilterSearchItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.FolderMessageItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.ComposingBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderContactVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.ForwardEventVO;
import nl.branorio.checkforhotmail.data.model.vo.ListCalendarVO;
import nl.branorio.checkforhotmail.data.model.vo.ListEventVO;
import nl.branorio.checkforhotmail.data.model.vo.MailFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageAttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageVO;
import nl.branorio.checkforhotmail.data.model.vo.NewEventVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.model.vo.SNSConfig;
import nl.branorio.checkforhotmail.data.model.vo.SyncUpdateVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveRecentFileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveStorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.UploadSessionVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelsVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.offline.action.FolderMoveRequest;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.module.home.HomeQueryHelper;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;
import nl.branorio.checkforhotmail.util.ContactsReader;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

/**
 * Loads data from the local Realm database.
 */
public class MailLocalDataSource implements MailDataSource {

    /**
     * Only checks that a context is given and fails fast on null; the context is not kept, because
     * every method opens its own Realm instance.
     */
    public MailLocalDataSource(Context context) {
        Preconditions.checkNotNull(context);
    }

    @Override
    public Observable<ConfigVO> getConfigApp() {
        return null;
    }

    @Override
    public SNSConfig getSNSConfig() {
        return null;
    }

    @Override
    public Observable<TokenVO> getToken(TokenVO token) {
        return null;
    }

    @Override
    public Observable<TokenVO> refreshToken(TokenVO token) {
        return null;
    }

    @Override
    public Observable<OutlookProfileVO> getOutlookProfile(String token) {
        return null;
    }

    @Override
    public Observable<GmailProfileVO> getGmailProfile(String token) {
        return null;
    }

    @Override
    public Observable<OutlookProfileVO> getOneDriveProfile(String token) {
        return null;
    }

    @Override
    public Observable<Object> sendMessage(TokenItem token, ComposingBodyVO body) {
        return null;
    }

    @Override
    public Observable<MessageVO> saveDraftWithResult(TokenItem token, ComposingBodyVO.Message newMessage) {
        return null;
    }

    @Override
    public Observable<Object> saveDraft(TokenItem token, ComposingBodyVO.Message newMessage) {
        return null;
    }

    @Override
    public Observable<FolderMessageVO> getFolderMessage(TokenItem token, String folderId, String nextPageUrl) {
        return null;
    }

    @Override
    public Observable<MessageVO> createReply(TokenItem token, String messageId) {
        return null;
    }

    @Override
    public Observable<MessageVO> createReplyAll(TokenItem token, String messageId) {
        return null;
    }

    @Override
    public Observable<? extends Object> updateMessage(TokenItem token, String messageId, ComposingBodyVO.Message newMessage) {
        return null;
    }

    @Override
    public Observable<Object> sendDraft(TokenItem token, String messageId) {
        return null;
    }

    @Override
    public Observable<Object> addAttachment(TokenItem token, String messageId, MessageAttachmentVO attachment) {
        return null;
    }

    @Override
    public Observable<MailFolderVO> getMailFolder(TokenItem token) {
        return null;
    }

    @Override
    public Observable<MessageVO> createForward(TokenItem token, String messID) {
        return null;
    }

    @Override
    public Observable<Object> deleteMessage(TokenItem token, String messId) {
        return null;
    }

    @Override
    public Observable<Object> setReadStatus(TokenItem token, String messId, boolean markRead) {
        return null;
    }

    @Override
    public Observable<Object> setFlagStatus(TokenItem token, String messageId, boolean isFlag) {
        return null;
    }

    /**
     * Moves one conversation's messages from fromFolderId to idDestinationFolder locally. It
     * changes both the caller's ConversationItem and the stored entities, and records one
     * PendingMoveOperation per stored message under transactionId. The same source object is
     * emitted, with its selection cleared.
     */
    @Override
    public Observable<ConversationItem> moveToFolder(ConversationItem source, String idDestinationFolder,
                                                     final String fromFolderId, final String transactionId) {
        Realm realm = Realm.getDefaultInstance();

        //messages of the conversation, matched by conversation id or message id
        RealmQuery query = realm.where(MessageEntity.class).beginGroup().equalTo("conversationId", source.id)
                .or().equalTo("id", source.id).endGroup();
        // A source id containing ALL_MAIL is not matched against folderId; HomeQueryHelper's
        // all-folder filter, given the Archive ordinal, narrows the query instead. The same flag
        // drives the in-memory loop below, so both sides pick the same messages.
        boolean isAllFolder = fromFolderId.contains("ALL_MAIL");
        if (isAllFolder) {
            //filter archived and not unknown message
            HomeQueryHelper.applyAllFolderFilter(query, null, fromFolderId, OutlookFolder.Archive.ordinal());
        } else {
            query.contains("folderId", fromFolderId);
        }

        final RealmResults results = query.findAll();
        if (results != null) {
            // The in-memory messages get the same folder-id rewrite as the stored ones, so the
            // returned item already shows the new folder. Here and in the query, the folder is
            // matched as a substring of the stored id rather than by equality.
            for (MessageItem messageItem : source.messages) {
                //filter same folder
                if (isAllFolder || messageItem.parentFolderId.contains(fromFolderId)) {
                    messageItem.parentFolderId = ContentBytesUtils.replaceFolderId(messageItem.parentFolderId, messageItem.accountId, fromFolderId, idDestinationFolder);
                }
            }

            //Store pending operations
            List<PendingMoveOperation> pendingMoveOperationList = new ArrayList<>();
            // One write transaction covers every entity update and the insert of the pending
            // operations, so the new folder ids and their operations are committed together.
            realm.beginTransaction();
            for (Object entityCursor : results) {
                MessageEntity messageEntity = (MessageEntity) entityCursor;
                Log.i("move offline", messageEntity.getId() + " , from: " + fromFolderId + ", to: " + idDestinationFolder);
                // At most one pending move is kept per message id. An earlier operation for the
                // same message is reused, so moving a message twice before it is synced leaves a
                // single record whose target is the latest folder.
                PendingMoveOperation operation = realm.where(PendingMoveOperation.class)
                        .equalTo("messageId", messageEntity.getId())
                        .findFirst();
                // replaceFolderId swaps fromFolderId for idDestinationFolder inside the entity's
                // current folderId. The result becomes both the operation's target and the
                // entity's new folderId, so the two always agree.
                String parentFolderId = ContentBytesUtils.replaceFolderId(messageEntity.getFolderId(), messageEntity.getAccountId(), fromFolderId, idDestinationFolder);
                if (operation == null) {
                    operation = new PendingMoveOperation(messageEntity.getAccountId(), messageEntity.getId(),
                            transactionId, messageEntity.getFolderId(), parentFolderId);
                } else {
                    // update only receives the new transaction id and parent folder id, so a reused
                    // record is never handed the folder the message is in right now.
                    operation.update(transactionId, parentFolderId);
                }
                pendingMoveOperationList.add(operation);

                //Update new parent folder local
                messageEntity.setFolderId(parentFolderId);

                //folder wellknown name
                AccountItem accountItem = AccountUtil.getAccount(messageEntity.getAccountId());
                // The well-known name is recomputed from the new folderId. For a Gmail account it
                // is set to the Inbox name only when the new id contains INBOX, and is otherwise
                // left unchanged. For any other account type it is copied from the account's
                // folder with that id, or set to null when the account has no such folder.
                switch (accountItem.accountType) {
                    case GMAIL:
                        //Check if inbox
                        if (messageEntity.getFolderId().contains("INBOX")) {
                            messageEntity.setWellKnownName(OutlookFolder.Inbox.name);
                        }
                        break;
                    default:
                        FolderItem folderItem = AccountUtil.getAccount(messageEntity.getAccountId())
                                .getFolderById(messageEntity.getFolderId());
                        messageEntity.setWellKnownName(folderItem == null ? null : folderItem.wellKnownName);
                        break;
                }
            }
            // copyToRealm inserts the newly created operations. Reused ones came from this Realm
            // and were already changed in place by update inside the transaction.
            realm.copyToRealm(pendingMoveOperationList);
            realm.commitTransaction();
            // The selection is cleared only on the path that ran the transaction, while the Realm
            // instance is closed on both paths.
            source.isSelect = false;
        }
        realm.close();
        return Observable.just(source);
    }

    /**
     * Replaces the stored id of the message matching item.id with messageVO.id, takes over the
     * conversation id when the response has one, and moves the message to messageVO.parentFolderId
     * with that folder's well-known name. Returns true when a row was found and changed, and false
     * when no stored message has item.id.
     */
    @Override
    public boolean updateMessageId(MessageItem item, MessageVO messageVO) {
        Realm realm = Realm.getDefaultInstance();
        // The transaction is opened before the lookup, so the read and the changes happen in one
        // write. On the not-found path it is cancelled, so nothing is committed before the
        // instance closes.
        realm.beginTransaction();
        MessageEntity messageEntity = realm.where(MessageEntity.class)
                .equalTo("id", item.id)
                .findFirst();
        if (messageEntity != null) {
            Log.i("schedule update", messageEntity.getId() + " -> " + messageVO.id);
            //new id
            messageEntity.setId(messageVO.id);
            // A null conversationId in the response keeps the stored value rather than clearing
            // it.
            if (messageVO.conversationId != null) {
                messageEntity.setConversationId(messageVO.conversationId);
            }

            //folder wellknown name
            messageEntity.setFolderId(messageVO.parentFolderId);
            // The folder is looked up on the account of the local item. When the folder is not
            // among that account's folders, wellKnownName becomes null.
            FolderItem folderItem = AccountUtil.getAccount(item.accountId)
                    .getFolderById(messageVO.parentFolderId);
            messageEntity.setWellKnownName(folderItem == null ? null : folderItem.wellKnownName);

            realm.commitTransaction();
            realm.close();
            return true;
        } else {
            realm.cancelTransaction();
            realm.close();
            return false;
        }
    }

    @Override
    public Observable<? extends MessageDAO> moveToFolder(TokenItem nToken, FolderMoveRequest folderMoveRequest) {
        return null;
    }

    @Override
    public Observable<MessageVO> markSpam(TokenItem nToken, String messId) {
        return null;
    }

    @Override
    public Observable<FolderVO> createFolder(TokenItem token, String folderName) {
        return null;
    }

    @Override
    public Observable<AttachmentVO> getAttachments(TokenItem token, String messID) {
        return null;
    }

    @Override
    public Observable<AttachmentItemVO> getAttachment(TokenItem token, String messID, String attachmentID) {
        return null;
    }

    @Override
    public Observable<Object> renameFolder(TokenItem token, FolderVO folder) {
        return null;
    }

    @Override
    public Observable<Object> deleteFolder(TokenItem token, FolderVO folder) {
        return null;
    }

    @Override
    public Observable<MessageVO> getMessage(TokenItem nToken, String messId) {
        return null;
    }

    /**
     * Searches stored messages only; the token, account and searchOnline arguments are not read.
     * The conditions are ANDed in this order: the optional folder and attachment filters, the
     * grouped text match, a non-empty folderId that does not contain the
     * you_can_not_see_it_any_more marker, and the conversation filter from HomeQueryHelper.
     * Results are newest first by receivedTime and come back as one FolderMessageItem with no
     * paging values.
     */
    @Override
    public Observable<FolderMessageItem> searchMessages(TokenItem nToken, AccountItem account,
                                                        final FilterSearchItem filterSearch, boolean searchOnline) {
        Realm realm = Realm.getDefaultInstance();
        //filter
        RealmQuery<MessageEntity> realmQuery = realm.where(MessageEntity.class);

        Log.i("Content search offline", filterSearch.getContent());
        checkGeneralFilter(filterSearch, realmQuery);

        //Specific
        checkSpecificFilter(filterSearch, realmQuery);

        //exclude messages not belongs to any folder -> unknown
        realmQuery.isNotEmpty("folderId").beginGroup().not()
                .contains("folderId", "you_can_not_see_it_any_more").endGroup();

        List<FolderItem> folderFilterConversation = FolderItem.getFolderFilterConversation();
        // applyConversationFilter returns the query to continue with, so its result is assigned
        // back instead of relying on the query being changed in place.
        realmQuery = HomeQueryHelper.applyConversationFilter(realmQuery, folderFilterConversation);

        RealmResults realmResults = realmQuery.sort("receivedTime", Sort.DESCENDING).findAll();

        // Entities are copied into MessageItem objects before realm.close, because Realm results
        // cannot be read once their instance is closed.
        List<MessageItem> messageItemList = MessageItem.from(realmResults, true);
        realm.close();

        FolderMessageItem folderMessageItem = new FolderMessageItem(messageItemList, null, null);

        return Observable.just(folderMessageItem);
    }

    //Multi keywords
    private void checkSpecificFilter(FilterSearchItem filterSearch, RealmQuery<MessageEntity> realmQuery) {
        // Builds one bracketed group of alternatives chosen by the filter kind. FROM matches the
        // whole content in the sender's email or name. TO matches it in any to, cc or bcc email or
        // name. SUBJECT requires every keyword in the subject. ALL ORs all of these and adds
        // every-keyword matching on the body. Example for ALL with "alice budget": a sender or
        // recipient containing "alice budget" as one string, or a subject containing both words,
        // or a body containing both.
        String content = filterSearch.getContent();
        realmQuery.beginGroup();
        if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.FROM
                || filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
            realmQuery
                    .contains("sender.email", content, Case.INSENSITIVE).or()
                    .contains("sender.name", content, Case.INSENSITIVE);
        }

        if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.TO
                || filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
            // The or() is needed only when a FROM part comes before it, which happens only for
            // ALL. For TO alone, the group must start directly with its first condition.
            if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
                realmQuery.or();
            }
            realmQuery
                    .contains("toRecipients.email", content, Case.INSENSITIVE).or()
                    .contains("toRecipients.name", content, Case.INSENSITIVE).or()
                    .contains("ccRecipients.email", content, Case.INSENSITIVE).or()
                    .contains("ccRecipients.name", content, Case.INSENSITIVE).or()
                    .contains("bccRecipients.email", content, Case.INSENSITIVE).or()
                    .contains("bccRecipients.name", content, Case.INSENSITIVE);
        }

        // Splitting on runs of spaces keeps repeated spaces from producing empty keywords between
        // words. Example: "a   b" gives ["a", "b"]. FROM and TO above still use the whole string.
        String[] keywords = content.split(" +");//split on one or more spaces

        if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.SUBJECT
                || filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
            if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
                realmQuery.or();
            }
            splitKeyword(realmQuery, "subject", keywords);
        }

        // Body content is searched only for ALL.
        if (filterSearch.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) {
            realmQuery.or();
            splitKeyword(realmQuery, "body.content", keywords);
        }

        // Closing the group keeps the ORs inside it, so the conditions added before and after are
        // ANDed with the group as a whole.
        realmQuery.endGroup();
    }

    /**
     * Adds a group that requires fieldName to contain every keyword, case-insensitively, because
     * consecutive Realm conditions without or() are ANDed. A null or empty array adds nothing.
     */
    private void splitKeyword(RealmQuery<MessageEntity> realmQuery, String fieldName, String[] keywords) {
        if (keywords == null || keywords.length == 0) {
            return;
        }
        realmQuery.beginGroup();
        realmQuery.contains(fieldName, keywords[0], Case.INSENSITIVE);
        for (int i = 1; i < keywords.length; i++) {
            realmQuery.contains(fieldName, keywords[i], Case.INSENSITIVE);
        }
        realmQuery.endGroup();
    }

    private void checkGeneralFilter(FilterSearchItem filterSearch, RealmQuery<MessageEntity> realmQuery) {
        // A folder filter applies only when a folder with a non-empty id is set. Here the folderId
        // must match exactly, unlike the substring matching used elsewhere in this class.
        if (filterSearch.getFolder() != null && !TextUtils.isEmpty(filterSearch.getFolder().id)) {
            realmQuery.equalTo("folderId", filterSearch.getFolder().id);
        }

        // isNotEmpty on the attachments list keeps only messages that have at least one
        // attachment.
        if (filterSearch.isHasAttachment()) {
            realmQuery.isNotEmpty("attachments");
        }
    }

    @Override
    public Observable<AllMessageDAO> getMessages(TokenItem nToken, String nextLink) {
        return null;
    }

    @Override
    public Observable<MailFolderVO> syncFolders(TokenItem token, String nextPageUrl) {
        return null;
    }

    @Override
    public Observable<AllMessageDAO> syncFolder(TokenItem token, String folderId, String nextPageUrl) {
        return null;
    }

    /**
     * Finds stored messages with the given internetMessageId whose folderId contains the account's
     * scheduled folder id, and builds a ConversationItem for that folder from them. Returns null
     * when none match. The item is built before realm.close because it reads the live results.
     */
    @Override
    public ConversationItem getConversationForSchedule(final String internetMessageId, AccountItem account) {
        FolderItem folderItem = account.getScheduledFolder();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MessageEntity> results = realm.where(MessageEntity.class)
                .equalTo("internetMessageId", internetMessageId)
                .contains("folderId", folderItem.id)
                .findAll();
        ConversationItem conversationItem = results == null || results.isEmpty() ? null
                : new ConversationItem(folderItem.id, results);
        realm.close();
        return conversationItem;
    }

    /**
     * Returns a MessageItem copy of every stored message whose folderId contains folderId, in
     * Realm's default order. The list is empty, never null, when nothing matches.
     */
    @Override
    public List<MessageItem> getScheduleMessages(String folderId) {
        List<MessageItem> messageItemList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults realmResults = realm.where(MessageEntity.class)
                .contains("folderId", folderId)
                .findAll();
        if (realmResults != null && !realmResults.isEmpty()) {
            for (Object o : realmResults) {
                messageItemList.add(new MessageItem((MessageEntity) o));
            }
        }
        realm.close();
        return messageItemList;
    }

    /**
     * Sets the flag state of a conversation's messages on both the caller's item and the stored
     * rows. For each stored message that changes, it records the new state in a ComposeAction
     * whose main folder is toFolderId. Messages are selected by folder as in moveToFolder.
     */
    @Override
    public Observable<ConversationItem> flagConversation(ConversationItem source, boolean isFlagged,
                                                         final String fromFolderId, final String toFolderId) {
        Realm realm = Realm.getDefaultInstance();

        //messages of the conversation, matched by conversation id or message id
        RealmQuery query = realm.where(MessageEntity.class).beginGroup().equalTo("conversationId", source.id)
                .or().equalTo("id", source.id).endGroup();
        boolean isAllFolder = fromFolderId.contains("ALL_MAIL");
        if (isAllFolder) {
            //filter archived and not unknown message
            HomeQueryHelper.applyAllFolderFilter(query, null, fromFolderId, OutlookFolder.Archive.ordinal());
        } else {
            query.contains("folderId", fromFolderId);
        }

        final RealmResults results = query.findAll();
        if (results != null) {
            // The argument is inverted before use, so the value passed in is the state being left,
            // and everything below writes its opposite. Example: passing true makes the messages
            // unflagged.
            isFlagged = !isFlagged;
            for (MessageItem messageItem : source.messages) {
                //filter same folder
                if (isAllFolder || messageItem.parentFolderId.contains(fromFolderId)) {
                    messageItem.isFlagged = isFlagged;
                }
            }

            //Store pending operations
            List<ComposeAction> composeActionList = new ArrayList<>();
            realm.beginTransaction();
            for (Object entityCursor : results) {
                MessageEntity messageEntity = (MessageEntity) entityCursor;
                // Messages already in the target state are skipped, so no ComposeAction is created
                // or touched for them and a repeated call records nothing new.
                boolean wasFlagged = messageEntity.isFlagged();
                if (wasFlagged != isFlagged) {
                    Log.i("flag offline", messageEntity.getId() + " , from: " + fromFolderId);
                    // One ComposeAction per message id serves both the flag and read paths. A
                    // reused action gets only its main folder and flag set, so a read state stored
                    // on it earlier stays.
                    ComposeAction action = realm.where(ComposeAction.class)
                            .equalTo("messageId", messageEntity.getId())
                            .findFirst();
                    if (action == null) {
                        action = new ComposeAction(messageEntity.getAccountId(), messageEntity.getId());
                    }
                    action.setMainFolderId(toFolderId);
                    action.setFlagged(isFlagged);
                    composeActionList.add(action);

                    //Update flag locally
                    messageEntity.setFlagged(isFlagged);
                }
            }
            // New actions are inserted here. Reused ones came from this Realm and were already
            // changed in place.
            realm.copyToRealm(composeActionList);
            realm.commitTransaction();
            source.isSelect = false;
        }
        realm.close();
        return Observable.just(source);
    }

    /**
     * Follows the same flow as flagConversation, but for the read state. isRead is used as given,
     * not inverted, and app widgets are refreshed after the Realm instance is closed.
     */
    @Override
    public Observable<ConversationItem> markReadConversation(ConversationItem oldItem, boolean isRead,
                                                             final String fromFolderId, final String toFolderId) {
        Realm realm = Realm.getDefaultInstance();

        //messages of the conversation, matched by conversation id or message id
        RealmQuery query = realm.where(MessageEntity.class).beginGroup().equalTo("conversationId", oldItem.id)
                .or().equalTo("id", oldItem.id).endGroup();
        boolean isAllFolder = fromFolderId.contains("ALL_MAIL");
        if (isAllFolder) {
            //filter archived and not unknown message
            HomeQueryHelper.applyAllFolderFilter(query, null, fromFolderId, OutlookFolder.Archive.ordinal());
        } else {
            query.contains("folderId", fromFolderId);
        }

        final RealmResults results = query.findAll();
        if (results != null) {
            for (MessageItem messageItem : oldItem.messages) {
                //filter same folder
                if (isAllFolder || messageItem.parentFolderId.contains(fromFolderId)) {
                    messageItem.isRead = isRead;
                }
            }

            //Store pending operations
            List<ComposeAction> composeActionList = new ArrayList<>();
            realm.beginTransaction();
            for (Object entityCursor : results) {
                MessageEntity messageEntity = (MessageEntity) entityCursor;
                boolean wasRead = messageEntity.isRead();
                if (wasRead != isRead) {
                    Log.i("mark read offline", messageEntity.getId() + " , from: " + fromFolderId);
                    ComposeAction action = realm.where(ComposeAction.class)
                            .equalTo("messageId", messageEntity.getId())
                            .findFirst();
                    if (action == null) {
                        action = new ComposeAction(messageEntity.getAccountId(), messageEntity.getId());
                    }
                    // As in flagConversation, a reused action keeps any flag state it already
                    // holds; only its main folder and read state change.
                    action.setMainFolderId(toFolderId);
                    action.setRead(isRead);
                    composeActionList.add(action);

                    //Update read status locally
                    messageEntity.setRead(isRead);
                }
            }
            realm.copyToRealm(composeActionList);
            realm.commitTransaction();
            oldItem.isSelect = false;
        }
        realm.close();
        // Widgets are updated after the commit, so anything they read from stored messages already
        // reflects the new read state.
        AppWidgetUtil.updateWidgets(AmosApplication.getInstance());
        return Observable.just(oldItem);
    }

    @Override
    public Observable<? extends MessageDAO> updateSyncMessage(TokenItem nToken, String folderId, SyncUpdateVO update) {
        return null;
    }

    @Override
    public Observable<FolderMessageVO> getNewMessages(TokenItem token, String pageTokenUrl) {
        return null;
    }

    /**
     * Stores those messages of a conversation fetched online that are not yet in Realm, matched by
     * id. Messages already stored are left as they are, not overwritten. The given item is emitted
     * unchanged.
     */
    @Override
    public Observable<ConversationItem> storeConversationOnline(ConversationItem newConversationItem) {
        //Check exist messages
        List<MessageEntity> newEntities = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        // The existence checks run before the write transaction starts, so only the inserts happen
        // inside it.
        for (MessageItem messageNew : newConversationItem.messages) {
            MessageEntity messageEntity = realm.where(MessageEntity.class)
                    .equalTo("id", messageNew.id)
                    .findFirst();
            if (messageEntity == null) {
                messageEntity = new MessageEntity(messageNew);
                newEntities.add(messageEntity);
            }
        }

        //store messages of conversation to realm
        realm.beginTransaction();
        realm.copyToRealm(newEntities);
        realm.commitTransaction();
        realm.close();
        return Observable.just(newConversationItem);
    }

    /**
     * Builds a ConversationItem with an empty folder id from all stored messages of
     * conversationId. When none exist, the Observable emits null.
     */
    @Override
    public Observable<ConversationItem> getConversationOffline(final String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MessageEntity> realmResults = realm.where(MessageEntity.class)
                .equalTo("conversationId", conversationId).findAll();
        ConversationItem conversationItem = realmResults == null || realmResults.isEmpty() ? null
                : new ConversationItem("", realmResults);
        realm.close();
        return Observable.just(conversationItem);
    }

    @Override
    public Observable<ConversationItem> getConversationOnline(TokenItem nToken, String conversationId, AccountItem accountItem) {
        return null;
    }

    @Override
    public Observable<FolderContactVO> getContactsOnline(TokenItem nToken, String skipToken) {
        return null;
    }

    @Override
    public Observable<FolderContactVO> syncContactsOnline(TokenItem nToken, String deltaToken) {
        return null;
    }

    /**
     * Upserts one page of online contacts under accountId. copyToRealmOrUpdate replaces rows whose
     * primary key already exists, so storing the same page twice does not duplicate contacts.
     */
    @Override
    public Observable<FolderContactVO> storeContactsOnline(FolderContactVO newFolderContactVO, String accountId) {
        Realm realm = Realm.getDefaultInstance();
        RealmList<CachedContact> realmList = CachedContact.toRealmList(newFolderContactVO.values, accountId);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmList);
        realm.commitTransaction();
        realm.close();
        return Observable.just(newFolderContactVO);
    }

    /**
     * Always restricts results to the accounts in accountIdList. The text filter on the trimmed
     * search string applies only when isLocal is true; otherwise every contact of those accounts
     * is returned.
     */
    @Override
    public Observable<List<ContactItem>> searchContacts(boolean isLocal, CharSequence contentSearch,
                                                        List<String> accountIdList) {
        Realm realm = Realm.getDefaultInstance();

        //filter
        RealmQuery<CachedContact> realmQuery = realm.where(CachedContact.class);

        checkAccountIdContactsFilter(accountIdList, realmQuery);

        //Specific
        if (isLocal) {
            checkContentContactFilter(contentSearch.toString().trim(), realmQuery);
        }

        RealmResults realmResults = realmQuery.findAll();

        List<ContactItem> contactItems = ContactItem.from(realmResults);
        realm.close();

        return Observable.just(contactItems);
    }

    /**
     * Converts the list to an array for Realm's in(), which matches contacts whose accountId
     * equals any listed id.
     */
    private void checkAccountIdContactsFilter(List<String> accountIdList, RealmQuery<CachedContact> realmQuery) {
        String[] ids = new String[accountIdList.size()];
        accountIdList.toArray(ids);
        realmQuery.in("accountId", ids);
    }

    /**
     * A contact matches when the content is a case-insensitive substring of its display name, a
     * phone number, or an email address or name. The group keeps these ORs from mixing with the
     * account filter.
     */
    private void checkContentContactFilter(String content, RealmQuery<CachedContact> realmQuery) {
        realmQuery.beginGroup();
        realmQuery
                .contains("displayName", content, Case.INSENSITIVE).or()
                .contains("phones.phone", content, Case.INSENSITIVE).or()
                .contains("emailAddress.address", content, Case.INSENSITIVE).or()
                .contains("emailAddress.name", content, Case.INSENSITIVE);
        realmQuery.endGroup();
    }

    /**
     * Reads contacts from the device through ContactsReader, without touching Realm.
     */
    @Override
    public Observable<List<ContactItem>> getContactsLocal(Context context) {
        List<ContactItem> contactItems = ContactsReader.readContacts(context);
        return Observable.just(contactItems);
    }

    @Override
    public Observable<List<ContactItem>> storeContactsLocal(List<ContactItem> newContactItems) {
        Realm realm = Realm.getDefaultInstance();
        // Device contacts get the fixed id local_id in the place where online contacts get their
        // account id, and are then upserted the same way.
        RealmList<CachedContact> realmList = CachedContact.fromContactItems(newContactItems, "local_id");
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmList);
        realm.commitTransaction();
        realm.close();
        return Observable.just(newContactItems);
    }

    /**
     * Gets the ids of messages (or of their conversations) exchanged with the given emails,
     * for the current account only.
     */
    @Override
    public Observable<List<String>> getContactMails(ArrayList<String> emailList, boolean getConversation) {
        // An empty email list, or no current account, returns an empty list without opening Realm.
        ArrayList<String> messageIds = new ArrayList<>();
        String currentAccountId = AccountUtil.getCurrentAccountId();

        if (emailList.isEmpty() || TextUtils.isEmpty(currentAccountId)) {
            return Observable.just(messageIds);
        }
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<MessageEntity> realmQuery = realm.where(MessageEntity.class);

        // Adds one bracketed branch per email, joined by or(). Inside a branch, the email must
        // equal the sender or appear among the to, cc, bcc or reply-to addresses, and the account
        // must be the current one. Example with emails a and b: (a matches AND current account) OR
        // (b matches AND current account).
        realmQuery.beginGroup();
        int itemCount = emailList.size();
        for (int index = 0; index < itemCount; index++) {
            String mail = emailList.get(index);
            if (index > 0) {
                realmQuery.or();
            }

            realmQuery.beginGroup()
                    .equalTo("sender.email", mail).or()
                    .contains("toRecipients.email", mail).or()
                    .contains("ccRecipients.email", mail).or()
                    .contains("bccRecipients.email", mail).or()
                    .contains("replyTo.email", mail).endGroup()
                    .equalTo("accountId", currentAccountId);
        }

        realmQuery.endGroup();

        // Sorting newest first and skipping ids already added keeps each id once, at the position
        // of its newest message. With getConversation, messages of the same conversation collapse
        // to a single conversation id.
        RealmResults realmResults = realmQuery.sort("receivedTime", Sort.DESCENDING).findAll();

        String id;
        for (Object o : realmResults) {
            MessageEntity messageEntity = (MessageEntity) o;
            if (getConversation) {
                id = messageEntity.getConversationId();
            } else {
                id = messageEntity.getId();
            }
            if (!messageIds.contains(id)) {
                messageIds.add(id);
            }
        }

        realm.close();
        return Observable.just(messageIds);
    }

    /**
     * Builds one ConversationItem per id that has stored messages, matched by conversation id or
     * message id, newest message first. Only ordinary messages and meeting replies (accepted,
     * declined, tentative) are kept, and ids with no match are dropped. The list is emitted when
     * the source completes.
     */
    @Override
    public Observable<List<ConversationItem>> loadContactConversations(List<String> conversationIds) {
        // openRealm passes the instance opened in the first map to the last map, which closes it
        // after building the item. This relies on each id going through all three steps before the
        // next id's instance is stored in the same slot.
        final Realm[] openRealm = new Realm[1];
        return Observable.from(conversationIds).map(new Func1<String, RealmResults>() {
            @Override
            public RealmResults call(String id) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<MessageEntity> realmQuery = realm.where(MessageEntity.class);
                realmQuery.beginGroup();
                realmQuery.equalTo("conversationId", id);
                realmQuery.or();
                realmQuery.equalTo("id", id);
                realmQuery.endGroup();
                // Messages with no meetingMessageType, or with one of the three reply types, pass;
                // other meeting messages are left out.
                realmQuery.beginGroup().isNull("meetingMessageType").or()
                        .in("meetingMessageType", new String[]{"MeetingAccepted", "MeetingDeclined", "MeetingTentativelyAccepted"});
                realmQuery.endGroup();
                RealmResults results = realmQuery.sort("receivedTime", Sort.DESCENDING).findAll();
                // An empty result closes its instance at once and becomes null, which the filter
                // then drops. Only non-empty results keep their instance open for the next step.
                if (results.isEmpty()) {
                    realm.close();
                    return null;
                }
                openRealm[0] = realm;
                return results;
            }
        }).filter(new Func1<RealmResults, Boolean>() {
            @Override
            public Boolean call(RealmResults realmResults) {
                return realmResults != null && !realmResults.isEmpty();
            }
        }).map(new Func1<RealmResults, ConversationItem>() {
            @Override
            public ConversationItem call(RealmResults realmResults) {
                ConversationItem item = new ConversationItem("", (RealmResults<MessageEntity>) realmResults);
                // The item is built before the instance is closed because it reads the live
                // results.
                openRealm[0].close();
                return item;
            }
        }).toList();
    }

    /**
     * Lists attachments of the current account's messages exchanged with any of the emails.
     * Matching is the same as in getContactMails, with the extra condition that the message has at
     * least one attachment.
     */
    @Override
    public Observable<List<AttachmentItem>> getContactFiles(ArrayList<String> emailList) {

        List<AttachmentItem> attachmentItems = new ArrayList<>();
        String currentAccountId = AccountUtil.getCurrentAccountId();

        if (emailList.isEmpty() || TextUtils.isEmpty(currentAccountId)) {
            return Observable.just(attachmentItems);
        }
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<MessageEntity> realmQuery = realm.where(MessageEntity.class);

        realmQuery.beginGroup();
        int itemCount = emailList.size();
        for (int index = 0; index < itemCount; index++) {
            String mail = emailList.get(index);
            if (index > 0) {
                realmQuery.or();
            }

            realmQuery.beginGroup()
                    .equalTo("sender.email", mail).or()
                    .contains("toRecipients.email", mail).or()
                    .contains("ccRecipients.email", mail).or()
                    .contains("bccRecipients.email", mail).or()
                    .contains("replyTo.email", mail).endGroup()
                    .equalTo("accountId", currentAccountId)
                    .isNotEmpty("attachments");
        }

        realmQuery.endGroup();

        RealmResults realmResults = realmQuery.sort("receivedTime", Sort.DESCENDING).findAll();

        for (Object o : realmResults) {
            MessageEntity messageEntity = (MessageEntity) o;
            RealmList<AttachmentEntity> realmList = messageEntity.getAttachments();
            for (AttachmentEntity attachmentEntity : realmList) {
                // Attachments whose name contains .ics are left out, as in getAllAttachments.
                if (!attachmentEntity.getName().contains(".ics")) {
                    attachmentItems.add(new AttachmentItem(attachmentEntity, messageEntity.getId(), messageEntity.getAccountId(), messageEntity.getReceivedTime()));
                }
            }
        }
        // The list is ordered by AttachmentItem's natural order, which replaces the receivedTime
        // order from the query.
        Collections.sort(attachmentItems);

        realm.close();
        return Observable.just(attachmentItems);
    }


    @Override
    public Observable<ListCalendarVO> getAllCalendars(TokenItem token) {
        return null;
    }

    @Override
    public Observable<ListCalendarVO> getAllCalendarsBeta(TokenItem token) {
        return null;
    }

    @Override
    public Observable<ListEventVO> getCalendarEvents(TokenItem token, String calendarId, String nextPageUrl) {
        return null;
    }

    @Override
    public Observable<Object> sendEventResponse(TokenItem token, String eventId, String rsvpType, ResponseVO response) {
        return null;
    }

    @Override
    public Observable<AllMessageDAO> loadMoreMessages(TokenItem nToken, AccountItem item, FolderItem folderItem) {
        return null;
    }

    @Override
    public Observable<AllMessageDAO> getOlderMessages(TokenItem nToken, AccountItem item, String compositeKey) {
        return null;
    }

    /**
     * Lists the current account's stored events, excluding series masters, where any of the emails
     * is an attendee or the organizer. Each event's attendee list is updated by
     * updateListAttendeeByOwner, and the result is sorted by EventItem's natural order.
     */
    @Override
    public Observable<List<EventItem>> getContactEvents(ArrayList<String> emailList) {

        List<EventItem> eventItems = new ArrayList<>();
        String currentAccountId = AccountUtil.getCurrentAccountId();

        if (emailList.isEmpty() || TextUtils.isEmpty(currentAccountId)) {
            return Observable.just(eventItems);
        }
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<EventRecord> realmQuery = realm.where(EventRecord.class);

        realmQuery.notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER);

        realmQuery.beginGroup();
        int itemCount = emailList.size();
        for (int index = 0; index < itemCount; index++) {
            String mail = emailList.get(index);
            if (index > 0) {
                realmQuery.or();
            }

            realmQuery.beginGroup()
                    .contains("attendees.emailAddress.email", mail).or()
                    .equalTo("organizer.email", mail).endGroup()
                    .equalTo("accountId", currentAccountId);
        }

        realmQuery.endGroup();

        RealmResults realmResults = realmQuery.findAll();

        for (Object o : realmResults) {
            EventRecord eventRecord = (EventRecord) o;
            EventItem eventItem = new EventItem(eventRecord);
            eventItem.updateListAttendeeByOwner();
            eventItems.add(eventItem);
        }
        Collections.sort(eventItems);

        realm.close();
        return Observable.just(eventItems);
    }

    /**
     * Finds events that overlap the window from startSEvent to endSEvent, on the same scale as
     * start.timeInSeconds, among the selectedIds. With isAttendee, each id is an email matched as
     * attendee or organizer; otherwise it is a calendar id. Series masters are excluded, and
     * exceptId, when given, is left out of each branch.
     */
    @Override
    public Observable<List<EventItem>> getTimeEvents(List<String> selectedIds, boolean isAttendee, int startSEvent,
                                                     int endSEvent, String exceptId) {
        List<EventItem> eventItems = new ArrayList<>();

        if (selectedIds.isEmpty()) {
            return Observable.just(eventItems);
        }
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<EventRecord> realmQuery = realm.where(EventRecord.class);

        realmQuery.notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER);

        realmQuery.beginGroup();
        int itemCount = selectedIds.size();
        for (int index = 0; index < itemCount; index++) {
            String mailId = selectedIds.get(index);
            if (index > 0) {
                realmQuery.or();
            }

            if (exceptId != null) {
                realmQuery.beginGroup().notEqualTo("id", exceptId).endGroup();
            }

            if (isAttendee) {
                realmQuery.beginGroup()
                        .contains("attendees.emailAddress.email", mailId).or()
                        .equalTo("organizer.email", mailId).endGroup();
            } else {
                realmQuery.beginGroup().equalTo("calendarId", mailId).endGroup();
            }

            // A start after the end resets the end to start plus 1440, and the new value also
            // holds for later ids. Example: start 5000 and end 3000 give end 6440. An event
            // overlaps when it covers the window start, covers the window end, or lies fully
            // inside. With window 100 to 200: 50–150 matches the first case, 150–250 the second,
            // 120–180 the third, and 200–300 none.
            if (startSEvent > endSEvent) {
                endSEvent = startSEvent + 1440;
            }

            //check time overlap
            realmQuery.beginGroup()
                    .beginGroup().lessThanOrEqualTo("start.timeInSeconds", startSEvent).greaterThan("end.timeInSeconds", startSEvent).endGroup().or()
                    .beginGroup().lessThan("start.timeInSeconds", endSEvent).greaterThanOrEqualTo("end.timeInSeconds", endSEvent).endGroup().or()
                    .beginGroup().greaterThanOrEqualTo("start.timeInSeconds", startSEvent).lessThanOrEqualTo("end.timeInSeconds", endSEvent).endGroup().endGroup();
        }

        realmQuery.endGroup();

        RealmResults realmResults = realmQuery.findAll();

        for (Object o : realmResults) {
            EventRecord eventRecord = (EventRecord) o;
            eventItems.add(new EventItem(eventRecord));
        }
        Collections.sort(eventItems);

        realm.close();
        return Observable.just(eventItems);
    }


    @Override
    public Observable<EventVO> createEvent(TokenItem token, String calendarId, NewEventVO newEvent) {
        return null;
    }

    @Override
    public Observable<EventVO> updateEvent(TokenItem token, String eventId, NewEventVO newEvent) {
        return null;
    }

    /**
     * Expands the stored events of the given calendars, excluding series masters, into one
     * EventItem per day each event spans. Each item is built with that day's time, and all items
     * are then sorted by EventItem's natural order.
     */
    @Override
    public Observable<List<EventItem>> getEvents(List<String> selectedIds) {
        List<EventItem> events = new ArrayList<>();

        if (selectedIds == null || selectedIds.isEmpty()) {
            return Observable.just(events);
        }
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<EventRecord> realmQuery = realm.where(EventRecord.class);

        realmQuery.notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER);

        realmQuery.beginGroup();
        int itemCount = selectedIds.size();
        for (int index = 0; index < itemCount; index++) {
            String calId = selectedIds.get(index);
            if (index > 0) {
                realmQuery.or();
            }

            realmQuery.equalTo("calendarId", calId);
        }

        realmQuery.endGroup();

        RealmResults realmResults = realmQuery.findAll();

        for (Object o : realmResults) {
            EventRecord eventRecord = (EventRecord) o;
            // Days are walked backward from the end time in steps of 86400 seconds, one day each.
            int dayTime = eventRecord.getEnd().getTimeInSeconds();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtils2.toMillis(dayTime));
            // An end at exactly 00:00 local time counts as belonging to the previous day. Example:
            // an event ending Wednesday 00:00 starts its walk at Tuesday 00:00, so Wednesday gets
            // no item.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                //ends at midnight -> the last day is the previous one
                dayTime -= 86400;
            }
            //one item per day, going back from the end to the start
            do {
                // The do-while always adds at least one item, so an event shorter than a day still
                // appears once. It keeps stepping back while DateUtils2.isOnOrAfter holds for the
                // start against the stepped-back time.
                EventItem eventItem = new EventItem(eventRecord, dayTime);
                eventItem.updateListAttendeeByOwner();
                events.add(eventItem);
                dayTime -= 86400;
            } while (DateUtils2.isOnOrAfter(eventRecord.getStart().getTimeInSeconds(), dayTime));
        }
        Collections.sort(events);

        realm.close();
        return Observable.just(events);
    }

    @Override
    public Observable<Object> deleteEvent(TokenItem token, String eventId) {
        return null;
    }

    @Override
    public Observable<ListEventVO> syncCalendarEvents(TokenItem token, String calendarId, String deltaLinkUrl) {
        return null;
    }

    @Override
    public Observable<EventVO> getEventById(TokenItem token, String id) {
        return null;
    }


    @Override
    public Observable<OneDriveStorageVO> syncStorage(TokenItem nToken, String skipToken) {
        return null;
    }

    @Override
    public Observable<OneDriveRecentFileVO> getRecentFiles(TokenItem token) {
        return null;
    }

    @Override
    public Observable<UploadSessionVO> createUploadSession(TokenItem token, String idParent, String name) {
        return null;
    }

    @Override
    public Observable<Object> uploadPartFile(String strUrl, long start, long end, long length,
                                             String content, File part) {
        return null;
    }

    /**
     * Collects the attachments, except .ics files, of the account's messages where the account's
     * email is a to, cc, bcc or reply-to recipient, the sender is someone else, and the folder is
     * not the spam folder. itemCreator turns each message and attachment pair into an item, and
     * the sender's name is then set on it. The method is static, so it can be called without an
     * instance.
     */
    public static List<AttachmentItem> getAllAttachments(AccountItem accountItem,
                                                         Func2<MessageEntity, AttachmentEntity, AttachmentItem> itemCreator) {
        List<AttachmentItem> attachmentItems = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        String email = accountItem.getEmail();

        // Realm's not() negates only the next condition, so the two not() calls exclude messages
        // sent from the account's own email and messages in the spam folder. All other conditions
        // are ANDed.
        RealmQuery realmQuery = realm.where(MessageEntity.class)
                .beginGroup().contains("toRecipients.email", email).or()
                .contains("ccRecipients.email", email).or()
                .contains("bccRecipients.email", email).or()
                .contains("replyTo.email", email).endGroup()
                .equalTo("accountId", accountItem.getId())
                .isNotEmpty("attachments")
                .not().equalTo("sender.email", email).not()
                .equalTo("folderId", accountItem.getSpamFolder().id);
        RealmResults realmResults = realmQuery.sort("receivedTime", Sort.DESCENDING).findAll();

        for (Object o : realmResults) {
            MessageEntity messageEntity = (MessageEntity) o;
            RealmList<AttachmentEntity> realmList = messageEntity.getAttachments();
            for (AttachmentEntity attachmentEntity : realmList) {
                if (!attachmentEntity.getName().contains(".ics")) {
                    AttachmentItem item = itemCreator.call(messageEntity, attachmentEntity);
                    item.sender = messageEntity.getSender().getName();
                    attachmentItems.add(item);
                }
            }
        }
        // Items are sorted by AttachmentItem's natural order, replacing the receivedTime order
        // from the query, before the instance is closed.
        Collections.sort(attachmentItems);
        realm.close();
        return attachmentItems;
    }

    /**
     * Wraps getAllAttachments with a creator that builds each item from the attachment, message
     * id, account id and received time.
     */
    @Override
    public Observable<List<AttachmentItem>> getAllAttachmentFiles(AccountItem accountItem) {
        return Observable.just(getAllAttachments(accountItem,
                new Func2<MessageEntity, AttachmentEntity, AttachmentItem>() {
                    @Override
                    public AttachmentItem call(MessageEntity messageEntity, AttachmentEntity attachmentEntity) {
                        AttachmentItem item = new AttachmentItem(attachmentEntity, messageEntity.getId(),
                                messageEntity.getAccountId(), messageEntity.getReceivedTime());
                        item.sender = messageEntity.getSender().getName();
                        return item;
                    }
                }));
    }

    @Override
    public Observable<StorageVO> getOneDriveRoot(TokenItem token) {
        return null;
    }

    @Override
    public Observable<OneDriveStorageVO> getOneDriveItems(TokenItem token, String folderId) {
        return null;
    }

    @Override
    public Observable<Response<Object>> getDownloadUrl(TokenItem token, String fileId) {
        return null;
    }

    @Override
    public Observable<Object> deleteFile(TokenItem token, String fileId) {
        return null;
    }

    /**
     * Toggles offline availability of one OneDrive file. When it is already offline, its cached
     * row is deleted and the flag cleared; otherwise a CachedOneDriveFile for folderId is upserted
     * and the flag set. The caller's item is changed and emitted.
     */
    @Override
    public Observable<ViewAllFilesItem> makeAvailableOffline(ViewAllFilesItem fileItem, String folderId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        if (fileItem.isOffline) {
            fileItem.isOffline = false;
            CachedOneDriveFile cachedOneDriveFile = realm.where(CachedOneDriveFile.class)
                    .equalTo("id", fileItem.id).findFirst();
            // A missing cached row is tolerated, so the flag still turns off.
            if (cachedOneDriveFile != null) cachedOneDriveFile.delete();
        } else {
            fileItem.isOffline = true;
            CachedOneDriveFile cachedOneDriveFile = new CachedOneDriveFile(fileItem, folderId);
            realm.copyToRealmOrUpdate(cachedOneDriveFile);
        }
        realm.commitTransaction();
        realm.close();
        return Observable.just(fileItem);
    }

    /**
     * Lists cached OneDrive entries of accountId. With an empty or null folderId it returns every
     * entry whose file field is not null; otherwise it returns entries whose parent reference id
     * equals folderId.
     */
    @Override
    public Observable<List<ViewAllFilesItem>> getAllOneDriveOfflineFiles(String folderId, String accountId) {
        List<ViewAllFilesItem> viewAllFilesItems = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<CachedOneDriveFile> realmQuery = realm.where(CachedOneDriveFile.class)
                .equalTo("accountId", accountId);
        if (TextUtils.isEmpty(folderId)) {
            realmQuery.isNotNull("file");
        } else {
            realmQuery.equalTo("parentReference.id", folderId);
        }
        // Each cached row is copied into a ViewAllFilesItem before realm.close, since the results
        // become unreadable after it.
        for (CachedOneDriveFile cachedOneDriveFile : realmQuery.findAll()) {
            viewAllFilesItems.add(new ViewAllFilesItem(accountId, cachedOneDriveFile));
        }
        realm.close();
        return Observable.just(viewAllFilesItems);
    }

    @Override
    public Observable<Object> forwardEvent(TokenItem token, String eventId, ForwardEventVO forward) {
        return null;
    }

    @Override
    public Observable<LabelsVO> getLabels(TokenItem token) {
        return null;
    }

    @Override
    public Observable<LabelVO> createLabel(TokenItem token, String labelName) {
        return null;
    }

    @Override
    public Observable<LabelVO> renameLabel(TokenItem token, String id, String labelName) {
        return null;
    }

    @Override
    public Observable<Object> deleteLabel(TokenItem token, String id) {
        return null;
    }

    @Override
    public Observable<String> batchRequest(TokenItem token, String requestBody) {
        return null;
    }
}
