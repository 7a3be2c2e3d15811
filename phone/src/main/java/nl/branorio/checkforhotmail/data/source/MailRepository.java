/*
 * Implements MailDataSource by handing each call to one of two injected sources: a local store and
 * a remote one whose methods mostly take a TokenItem or a URL. Most methods forward their
 * arguments unchanged and return the chosen source's result as is, whether that is an Observable
 * or a plain value, and nothing here caches or transforms it. There are a few exceptions.
 * getConfigApp and getSNSConfig build a fresh object without touching either source.
 * searchMessages chooses the source from its searchOnline flag. getConversationOnline fetches from
 * the remote source and then passes each result through the local store. The two sources are fixed
 * at construction and shared by every call.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Preconditions;

import android.content.Context;

import retrofit2.Response;

import rx.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import nl.branorio.checkforhotmail.offline.action.FolderMoveRequest;

/**
 * Both delegates use this same interface, so the repository is itself a MailDataSource and can
 * stand in wherever a single source is expected. Which delegate answers is fixed per method,
 * except in searchMessages, where an argument decides.
 */
public class MailRepository implements MailDataSource {

    /**
     * Receives the calls that work on stored data, such as storage-side moves, flags and read
     * marks, contact and event lookups, scheduled messages and offline files.
     */
    private final MailDataSource mMailLocalDataSource;

    /**
     * Receives the calls that reach a service, such as tokens and profiles, mail, folders,
     * calendars, OneDrive files and labels. Most of them take a TokenItem or a URL.
     */
    private final MailDataSource mMailRemoteDataSource;

    /**
     * Package-private, so instances come from code in this package. A null argument throws
     * NullPointerException here with the given message, instead of failing later at the first
     * delegated call.
     */
    MailRepository(MailDataSource mailLocalDataSource, MailDataSource mailRemoteDataSource) {
        mMailLocalDataSource = Preconditions.checkNotNull(mailLocalDataSource, "mailLocalDataSource cannot be null");
        mMailRemoteDataSource = Preconditions.checkNotNull(mailRemoteDataSource, "mailRemoteDataSource cannot be null");
    }


    /**
     * Builds a new ConfigVO on each call and emits it at once. Neither source is consulted, so the
     * content is whatever ConfigVO's constructor sets up.
     */
    @Override
    public Observable<ConfigVO> getConfigApp() {

        /* local */
        ConfigVO config = new ConfigVO();

        return Observable.just(config);
    }

    /**
     * Token calls go straight to the remote source. This class does not store the returned TokenVO
     * anywhere.
     */
    @Override
    public Observable<TokenVO> refreshToken(TokenVO token) {
        return mMailRemoteDataSource.refreshToken(token);
    }

    @Override
    public Observable<OutlookProfileVO> getOutlookProfile(String accessToken) {
        return mMailRemoteDataSource.getOutlookProfile(accessToken);
    }

    @Override
    public Observable<OutlookProfileVO> getOneDriveProfile(String accessToken) {
        return mMailRemoteDataSource.getOneDriveProfile(accessToken);
    }

    @Override
    public Observable<GmailProfileVO> getGmailProfile(String accessToken) {
        return mMailRemoteDataSource.getGmailProfile(accessToken);
    }

    /**
     * Synchronous, with no Observable and no delegate. Each call returns a distinct new SNSConfig.
     */
    @Override
    public SNSConfig getSNSConfig() {
        return new SNSConfig();
    }

    @Override
    public Observable<TokenVO> getToken(TokenVO token) {
        return mMailRemoteDataSource.getToken(token);
    }

    /**
     * The Observable is typed with a wildcard, so callers can read emitted items only as Object
     * and mostly depend on completion or error.
     */
    @Override
    public Observable<?> sendMessage(TokenItem token, ComposingBodyVO mail) {
        return mMailRemoteDataSource.sendMessage(token,mail);
    }

    @Override
    public Observable<?> saveDraft(TokenItem token, ComposingBodyVO.Message message) {
        return mMailRemoteDataSource.saveDraft(token,message);
    }

    @Override
    public Observable<MessageVO> saveDraftWithResult(TokenItem token, ComposingBodyVO.Message message) {
        return mMailRemoteDataSource.saveDraftWithResult(token,message);
    }

    /**
     * nextLink is forwarded as is. This class keeps no paging state between calls, so the caller
     * must supply the link each time.
     */
    @Override
    public Observable<FolderMessageVO> getFolderMessage(TokenItem token, String id, String nextLink) {
        return mMailRemoteDataSource.getFolderMessage(token,id,nextLink);
    }

    @Override
    public Observable<MessageVO> createReply(TokenItem token, String id) {
        return mMailRemoteDataSource.createReply(token,id);
    }

    @Override
    public Observable<MessageVO> createReplyAll(TokenItem token, String id) {
        return mMailRemoteDataSource.createReplyAll(token,id);
    }

    @Override
    public Observable<?> updateMessage(TokenItem token, String id, ComposingBodyVO.Message message) {
        return mMailRemoteDataSource.updateMessage(token,id,message);
    }

    @Override
    public Observable<Object> sendDraft(TokenItem token, String id) {
        return mMailRemoteDataSource.sendDraft(token,id);
    }

    @Override
    public Observable<Object> addAttachment(TokenItem token, String id, MessageAttachmentVO attachments) {
        return mMailRemoteDataSource.addAttachment(token,id,attachments);
    }

    @Override
    public Observable<MailFolderVO> getMailFolder(TokenItem token) {
        return mMailRemoteDataSource.getMailFolder(token);
    }

    @Override
    public Observable<MessageVO> createForward(TokenItem token, String id) {
        return mMailRemoteDataSource.createForward(token,id);
    }

    @Override
    public Observable<Object> deleteMessage(TokenItem token, String id) {
        return mMailRemoteDataSource.deleteMessage(token,id);
    }

    @Override
    public Observable<Object> setReadStatus(TokenItem token, String id, boolean isRead) {
        return mMailRemoteDataSource.setReadStatus(token,id,isRead);
    }

    @Override
    public Observable<Object> setFlagStatus(TokenItem token, String id, boolean isFlag) {
        return mMailRemoteDataSource.setFlagStatus(token,id,isFlag);
    }

    /**
     * The two moveToFolder overloads split the work. This one, taking a ConversationItem and a
     * transactionId, goes to the local source, while the TokenItem overload below goes to the
     * remote source. This class does not link the two calls.
     */
    @Override
    public Observable<ConversationItem> moveToFolder(ConversationItem conversationItem, String destinationFolderId, String fromFolderId, String transactionId) {
        return mMailLocalDataSource.moveToFolder(conversationItem,destinationFolderId,fromFolderId,transactionId);
    }

    /**
     * Synchronous, returning the local source's boolean unchanged. The MessageVO is not fetched
     * here, so the caller must obtain it first.
     */
    @Override
    public boolean updateMessageId(MessageItem oldMessage, MessageVO messageVO) {
        return mMailLocalDataSource.updateMessageId(oldMessage, messageVO);
    }

    /**
     * Remote half of a move, described by a FolderMoveRequest. The emitted type is whichever
     * MessageDAO subtype the remote source produces.
     */
    @Override
    public Observable<? extends MessageDAO> moveToFolder(TokenItem token, FolderMoveRequest mailItem) {
        return mMailRemoteDataSource.moveToFolder(token,mailItem);
    }

    @Override
    public Observable<MessageVO> markSpam(TokenItem token, String id) {
        return mMailRemoteDataSource.markSpam(token,id);
    }

    @Override
    public Observable<FolderVO> createFolder(TokenItem token, String name) {
        return mMailRemoteDataSource.createFolder(token,name);
    }

    @Override
    public Observable<AttachmentVO> getAttachments(TokenItem token, String messageId) {
        return mMailRemoteDataSource.getAttachments(token,messageId);
    }

    @Override
    public Observable<AttachmentItemVO> getAttachment(TokenItem token, String messageId, String attachmentId) {
        return mMailRemoteDataSource.getAttachment(token,messageId,attachmentId);
    }

    @Override
    public Observable<Object> renameFolder(TokenItem token, FolderVO folder) {
        return mMailRemoteDataSource.renameFolder(token,folder);
    }

    @Override
    public Observable<Object> deleteFolder(TokenItem token, FolderVO folderVO) {
        return mMailRemoteDataSource.deleteFolder(token,folderVO);
    }

    @Override
    public Observable<MessageVO> getMessage(TokenItem token, String messageId) {
        return mMailRemoteDataSource.getMessage(token,messageId);
    }

    /**
     * searchOnline both picks the source and is forwarded to it, so each source also sees the
     * flag. Example: true sends the filter to the remote source, while false sends it only to the
     * local source and the remote source is not called.
     */
    @Override
    public Observable<FolderMessageItem> searchMessages(TokenItem account, AccountItem accountItem, FilterSearchItem filter, boolean searchOnline) {
        if (searchOnline) {
            return mMailRemoteDataSource.searchMessages(account,accountItem,filter,searchOnline);
        }
        else {
            return mMailLocalDataSource.searchMessages(account,accountItem,filter,searchOnline);
        }
    }

    @Override
    public Observable<AllMessageDAO> getMessages(TokenItem account, String url) {
        return mMailRemoteDataSource.getMessages(account,url);
    }

    /**
     * The deltaLink is forwarded untouched, and this method writes none of the returned folders to
     * the local store.
     */
    @Override
    public Observable<MailFolderVO> syncFolders(TokenItem tokenItem, String deltaLink) {
        return mMailRemoteDataSource.syncFolders(tokenItem,deltaLink);
    }

    /**
     * syncState is passed through as an opaque value, and the returned messages are not stored by
     * this method.
     */
    @Override
    public Observable<AllMessageDAO> syncFolder(TokenItem tokenItem, String folderId, String syncState) {
        return mMailRemoteDataSource.syncFolder(tokenItem,folderId,syncState);
    }

    /**
     * Synchronous, unlike most methods here: the local source's ConversationItem is returned
     * directly rather than as a Observable.
     */
    @Override
    public ConversationItem getConversationForSchedule(String internetMessageId, AccountItem accountItem) {
        return mMailLocalDataSource.getConversationForSchedule(internetMessageId,accountItem);
    }

    /**
     * Synchronous like the method above, returning the local source's list directly.
     */
    @Override
    public List<MessageItem> getScheduleMessages(String folderId) {
        return mMailLocalDataSource.getScheduleMessages(folderId);
    }

    /**
     * Updates only the stored conversation. Both folder ids are forwarded as given, and
     * setFlagStatus handles the server side.
     */
    @Override
    public Observable<ConversationItem> flagConversation(ConversationItem selectedConversation, boolean isFlag, String fromFolderId, String toFolderId) {
        return mMailLocalDataSource.flagConversation(selectedConversation,isFlag,fromFolderId,toFolderId);
    }

    /**
     * Local only. The remote counterpart in this class is setReadStatus, which takes a message id
     * instead of a conversation.
     */
    @Override
    public Observable<ConversationItem> markReadConversation(ConversationItem selectedConversation, boolean isRead, String fromFolderId, String toFolderId) {
        return mMailLocalDataSource.markReadConversation(selectedConversation,isRead,fromFolderId,toFolderId);
    }

    @Override
    public Observable<? extends MessageDAO> updateSyncMessage(TokenItem token, String messageId, SyncUpdateVO updateVO) {
        return mMailRemoteDataSource.updateSyncMessage(token,messageId,updateVO);
    }

    @Override
    public Observable<FolderMessageVO> getNewMessages(TokenItem token, String id) {
        return mMailRemoteDataSource.getNewMessages(token,id);
    }

    /**
     * Also used by getConversationOnline below to persist each conversation fetched remotely.
     */
    @Override
    public Observable<ConversationItem> storeConversationOnline(ConversationItem conversationItem) {
        return mMailLocalDataSource.storeConversationOnline(conversationItem);
    }

    /**
     * Chains the remote fetch to the local store. flatMap subscribes to the local store for each
     * conversation the remote source emits, so the caller receives the stored version, and an
     * error from either side ends the stream. Example: the remote source emits conversation A, the
     * local store saves A and emits its result, and that result reaches the subscriber.
     */
    @Override
    public Observable<ConversationItem> getConversationOnline(TokenItem token, String conversationId, AccountItem accountItem) {
        return mMailRemoteDataSource.getConversationOnline(token,conversationId,accountItem)
                .flatMap(conversationItem -> {
                    // A null conversation skips the store, since there is nothing to persist.
                    // Observable.just(null) still emits one null item, so subscribers must handle
                    // null.
                    if (conversationItem == null) {
                        return Observable.just(null);
                    }
                    return mMailLocalDataSource.storeConversationOnline(conversationItem);
                });
    }

    /**
     * Reads only the local store. There is no remote fallback here if the conversation is absent.
     */
    @Override
    public Observable<ConversationItem> getConversationOffline(String conversationId) {
        return mMailLocalDataSource.getConversationOffline(conversationId);
    }

    @Override
    public Observable<FolderContactVO> getContactsOnline(TokenItem token, String url) {
        return mMailRemoteDataSource.getContactsOnline(token,url);
    }

    @Override
    public Observable<FolderContactVO> syncContactsOnline(TokenItem token, String deltaLink) {
        return mMailRemoteDataSource.syncContactsOnline(token,deltaLink);
    }

    /**
     * The local step after getContactsOnline or syncContactsOnline. Unlike getConversationOnline,
     * this class does not chain them, so callers pass the fetched list and its accountId
     * themselves.
     */
    @Override
    public Observable<FolderContactVO> storeContactsOnline(FolderContactVO listContacts, String  accountId) {
        return mMailLocalDataSource.storeContactsOnline(listContacts,accountId);
    }

    /**
     * Goes to the local source whatever isLocal is. The flag is only forwarded.
     */
    @Override
    public Observable<List<ContactItem>> searchContacts(boolean isLocal, CharSequence filter, List<String> accounts) {
        return mMailLocalDataSource.searchContacts(isLocal,filter,accounts);
    }

    /**
     * The Context is handed to the local source, which is the only part of this class that takes
     * one.
     */
    @Override
    public Observable<List<ContactItem>> getContactsLocal(Context context) {
        return mMailLocalDataSource.getContactsLocal(context);
    }

    @Override
    public Observable<List<ContactItem>> storeContactsLocal(List<ContactItem> list) {
        return mMailLocalDataSource.storeContactsLocal(list);
    }

    @Override
    public Observable<List<String>> getContactMails(ArrayList<String> mails, boolean getConversation) {
        return mMailLocalDataSource.getContactMails(mails,getConversation);
    }

    @Override
    public Observable<List<ConversationItem>> loadContactConversations(List<String> contactMailList) {
        return mMailLocalDataSource.loadContactConversations(contactMailList);
    }

    @Override
    public Observable<List<AttachmentItem>> getContactFiles(ArrayList<String> contactMailList) {
        return mMailLocalDataSource.getContactFiles(contactMailList);
    }

    @Override
    public Observable<ListCalendarVO> getAllCalendars(TokenItem token) {
        return mMailRemoteDataSource.getAllCalendars(token);
    }

    @Override
    public Observable<ListCalendarVO> getAllCalendarsBeta(TokenItem tokenItem) {
        return mMailRemoteDataSource.getAllCalendarsBeta(tokenItem);
    }

    @Override
    public Observable<ListEventVO> getCalendarEvents(TokenItem token, String id, String url) {
        return mMailRemoteDataSource.getCalendarEvents(token,id,url);
    }


    @Override
    public Observable<Object> sendEventResponse(TokenItem token, String eventId, String rsvpType, ResponseVO response) {
        return mMailRemoteDataSource.sendEventResponse(token,eventId,rsvpType,response);
    }

    /**
     * olderLink is forwarded unchanged, and the results are not stored by this method.
     */
    @Override
    public Observable<AllMessageDAO> getOlderMessages(TokenItem accessToken, AccountItem accountItem, String olderLink) {
        return mMailRemoteDataSource.getOlderMessages(accessToken,accountItem, olderLink);
    }

    /**
     * Unlike getOlderMessages, the paging position comes from the FolderItem rather than an
     * explicit link.
     */
    @Override
    public Observable<AllMessageDAO> loadMoreMessages(TokenItem accessToken, AccountItem accountItem, FolderItem folderItem) {
        return mMailRemoteDataSource.loadMoreMessages(accessToken, accountItem, folderItem);
    }

    /**
     * Local lookup by contact mail addresses, and no remote event call is made.
     */
    @Override
    public Observable<List<EventItem>> getContactEvents(ArrayList<String> mails) {
        return mMailLocalDataSource.getContactEvents(mails);
    }

    /**
     * All five arguments pass through unchanged and are interpreted only by the local source.
     */
    @Override
    public Observable<List<EventItem>> getTimeEvents(List<String> ids, boolean isAttendee, int start, int end, String exceptId) {
        return mMailLocalDataSource.getTimeEvents(ids,isAttendee,start,end,exceptId);
    }


    @Override
    public Observable<EventVO> createEvent(TokenItem tokenItem, String calendarId, NewEventVO newEventVO) {
        return mMailRemoteDataSource.createEvent(tokenItem,calendarId,newEventVO);
    }

    @Override
    public Observable<EventVO> updateEvent(TokenItem tokenItem, String eventId, NewEventVO newEventVO) {
        return mMailRemoteDataSource.updateEvent(tokenItem, eventId, newEventVO);
    }

    @Override
    public Observable<List<EventItem>> getEvents(List<String> calendars) {
        return mMailLocalDataSource.getEvents(calendars);
    }

    @Override
    public Observable<Object> deleteEvent(TokenItem tokenItem, String eventId) {
        return mMailRemoteDataSource.deleteEvent(tokenItem, eventId);
    }

    @Override
    public Observable<ListEventVO> syncCalendarEvents(TokenItem tokenItem, String folderId, String deltaLink) {
        return mMailRemoteDataSource.syncCalendarEvents(tokenItem,folderId,deltaLink);
    }

    @Override
    public Observable<EventVO> getEventById(TokenItem account, String id) {
        return mMailRemoteDataSource.getEventById(account,id);
    }
    /**
     * The selected folder id is forwarded as given, and the returned storage listing is not
     * written locally here.
     */
    @Override
    public Observable<OneDriveStorageVO> syncStorage(TokenItem tokenItem, String selectedFolderId) {
        return mMailRemoteDataSource.syncStorage(tokenItem,selectedFolderId);
    }
    @Override
    public Observable<OneDriveRecentFileVO> getRecentFiles(TokenItem token) {
        return mMailRemoteDataSource.getRecentFiles(token);
    }
    @Override
    public Observable<UploadSessionVO> createUploadSession(TokenItem tokenItem, String parentId, String fileName) {
        return mMailRemoteDataSource.createUploadSession(tokenItem,parentId,fileName);
    }
    /**
     * Takes a URL instead of a TokenItem. start, end, length and range are forwarded without
     * checks here, so keeping them consistent with each other and with fileRequest is up to the
     * caller.
     */
    @Override
    public Observable<Object> uploadPartFile(String url, long start, long end, long length, String range, File fileRequest) {
        return mMailRemoteDataSource.uploadPartFile(url,start,end,length,range,fileRequest);
    }
    /**
     * Local only, and scoped to the given account.
     */
    @Override
    public Observable<List<AttachmentItem>> getAllAttachmentFiles(AccountItem accountItem) {
        return mMailLocalDataSource.getAllAttachmentFiles(accountItem);
    }

    @Override
    public Observable<StorageVO> getOneDriveRoot(TokenItem token) {
        return mMailRemoteDataSource.getOneDriveRoot(token);
    }

    @Override
    public Observable<OneDriveStorageVO> getOneDriveItems(TokenItem account, String itemUrl) {
        return mMailRemoteDataSource.getOneDriveItems(account,itemUrl);
    }

    /**
     * Returns the Retrofit Response rather than just the body, so the caller can read the status
     * and headers as well as the payload.
     */
    @Override
    public Observable<Response<Object>> getDownloadUrl(TokenItem account, String itemId) {
        return mMailRemoteDataSource.getDownloadUrl(account,itemId);
    }

    @Override
    public Observable<Object> deleteFile(TokenItem account, String itemId) {
        return mMailRemoteDataSource.deleteFile(account,itemId);
    }

    /**
     * The offline copy is recorded under folderId by the local source. getAllOneDriveOfflineFiles
     * needs the same folder id to find it again.
     */
    @Override
    public Observable<ViewAllFilesItem> makeAvailableOffline(ViewAllFilesItem oneDriveItem, String folderId) {
        return mMailLocalDataSource.makeAvailableOffline(oneDriveItem,folderId);
    }

    @Override
    public Observable<List<ViewAllFilesItem>> getAllOneDriveOfflineFiles(String folderId, String accountId) {
        return mMailLocalDataSource.getAllOneDriveOfflineFiles(folderId,accountId);
    }

    @Override
    public Observable<Object> forwardEvent(TokenItem accessToken, String eventId, ForwardEventVO eventVO) {
        return mMailRemoteDataSource.forwardEvent(accessToken,eventId,eventVO);
    }

    /**
     * Label calls go to the remote source, and none are mirrored into local storage by this class.
     */
    @Override
    public Observable<LabelsVO> getLabels(TokenItem tokenItemId) {
        return mMailRemoteDataSource.getLabels(tokenItemId);
    }

    @Override
    public Observable<LabelVO> createLabel(TokenItem tokenItem, String labelName) {
        return mMailRemoteDataSource.createLabel(tokenItem,labelName);
    }

    @Override
    public Observable<LabelVO> renameLabel(TokenItem tokenItem, String labelId, String newName) {
        return mMailRemoteDataSource.renameLabel(tokenItem,labelId,newName);
    }

    @Override
    public Observable<Object> deleteLabel(TokenItem tokenItem, String labelId) {
        return mMailRemoteDataSource.deleteLabel(tokenItem,labelId);
    }

    /**
     * The body is a prebuilt string sent as is, and the reply comes back as a raw String for the
     * caller to parse.
     */
    @Override
    public Observable<String> batchRequest(TokenItem tokenItem, String body){
        return mMailRemoteDataSource.batchRequest(tokenItem,body);
    }

}
