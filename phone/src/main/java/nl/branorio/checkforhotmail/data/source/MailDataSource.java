/*
 * Most online calls take a TokenItem first, followed by ids and a paging or sync argument:
 * pageToken, skipCount, nextPageToken, nextLink, deltaLink or syncState. Local calls take only
 * ids, account items or Context. The three profile calls take a raw access_token string instead.
 * Results come either as parsed VO types, as item types for stored data, or as the AllMessageDAO
 * and MessageDAO contracts, so one caller can drive implementations with different response
 * shapes.
 */
package nl.branorio.checkforhotmail.data.source;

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
 * One contract for contacts, folders, calendars, tokens, labels, drive files, messages,
 * conversations and events. Most calls return Observable of their result. getSNSConfig, updateMessageId,
 * getConversationForSchedule and getScheduleMessages return plain values instead.
 */
public interface MailDataSource {

    // Contact
    Observable<FolderContactVO> getContactsOnline(TokenItem tokenItem, String pageToken);

    // Contact Folder

    Observable<FolderContactVO> storeContactsOnline(FolderContactVO folderContact,String accountId);

    /**
     * Takes a deltaLink where getContactsOnline takes a pageToken. Both emit FolderContactVO, the
     * same type storeContactsOnline accepts together with an accountId.
     */
    Observable<FolderContactVO> syncContactsOnline(TokenItem tokenItem, String deltaLink);

    /**
     * Needs an Android Context, unlike the other contact calls.
     */
    Observable<List<ContactItem>> getContactsLocal(Context context);

    /**
     * Takes a ContactItem list and emits the same list type, so it can be chained after
     * getContactsLocal or searchContacts.
     */
    Observable<List<ContactItem>> storeContactsLocal(List<ContactItem> contactItems);

    /**
     * The isLocal flag, the query text and the email list are all handed to the implementation.
     * The result is a ContactItem list.
     */
    Observable<List<ContactItem>> searchContacts(boolean isLocal, CharSequence filter, List<String> filterEmails);

    // Mail folder

    Observable<MailFolderVO> syncFolders(TokenItem tokenItem, String deltaLink);

    /**
     * Pages within folderId by pageToken, whereas getNewMessages takes the same folder with no
     * token. Both emit FolderMessageVO.
     */
    Observable<FolderMessageVO> getFolderMessage(TokenItem tokenItem, String folderId, String pageToken);

    Observable<FolderMessageVO> getNewMessages(TokenItem tokenItem, String folderId);

    /**
     * Unlike the other message calls, it also takes the AccountItem and a FilterSearchItem, and it
     * emits FolderMessageItem instead of a VO. searchOnline is a flag passed to the
     * implementation.
     */
    Observable<FolderMessageItem> searchMessages(final TokenItem tokenItem, final AccountItem accountItem, FilterSearchItem filterSearchItem, boolean searchOnline);

    // Calendar folder
    Observable<ListEventVO> syncCalendarEvents(final TokenItem tokenItem, final String folderId, final String nextPageToken);

    /**
     * Pages by a skipCount passed as a String, whereas syncCalendarEvents pages by nextPageToken.
     * Both emit ListEventVO for the given folderId.
     */
    Observable<ListEventVO> getCalendarEvents(TokenItem tokenItem, String folderId, String skipCount);

    /**
     * The beta and plain variants take the same TokenItem and emit ListCalendarVO.
     */
    Observable<ListCalendarVO> getAllCalendarsBeta(final TokenItem tokenItem);

    Observable<ListCalendarVO> getAllCalendars(final TokenItem tokenItem);

    // Token
    Observable<TokenVO> getToken(TokenVO tokenModelVO);

    /**
     * Takes and emits TokenVO, the same type getToken uses, so a result can be fed back in on a
     * later refresh.
     */
    Observable<TokenVO> refreshToken(TokenVO refreshTokenModelVO);

    // System
    Observable<ConfigVO> getConfigApp();

    /**
     * The three profile calls each take a raw access_token string rather than a TokenItem. This
     * one and getOneDriveProfile share the OutlookProfileVO result.
     */
    Observable<OutlookProfileVO> getOutlookProfile(String access_token);

    Observable<OutlookProfileVO> getOneDriveProfile(String access_token);

    /**
     * Emits GmailProfileVO, whose fields are read from JSON but not written back.
     */
    Observable<GmailProfileVO> getGmailProfile(String access_token);

    /**
     * Returned directly rather than through Observable.
     */
    SNSConfig getSNSConfig();

    //region GMAIL
    Observable<LabelsVO> getLabels(final TokenItem tokenItem);

    /**
     * createLabel and renameLabel both emit the resulting LabelVO. deleteLabel takes only the
     * labelId and emits a plain Object.
     */
    Observable<LabelVO> createLabel(final TokenItem tokenItem, String name);

    Observable<LabelVO> renameLabel(final TokenItem tokenItem, String labelId, String name);

    Observable<Object> deleteLabel(final TokenItem tokenItem, String labelId);
    //endregion

    //region One drive
    Observable<OneDriveStorageVO> getOneDriveItems(final TokenItem tokenItem, String itemId);

    /**
     * getRecentFiles and getOneDriveRoot need only the TokenItem, while getOneDriveItems also
     * takes an itemId.
     */
    Observable<OneDriveRecentFileVO> getRecentFiles(final TokenItem tokenItem);

    Observable<StorageVO> getOneDriveRoot(final TokenItem tokenItem);

    /**
     * Emits an UploadSessionVO for a file name under parentId.
     */
    Observable<UploadSessionVO> createUploadSession(final TokenItem tokenItem, String parentId, final String name);

    /**
     * Takes no TokenItem, only an upload URL, the offset, length and total fileSize as longs, a
     * relative path and the File.
     */
    Observable<Object> uploadPartFile(final String uploadUrl, final long offset, final long length, final long fileSize, final String relativePath, final File file);

    Observable<Object> deleteFile(final TokenItem tokenItem, String fileId);

    /**
     * Takes an accountId together with the TokenItem and emits OneDriveStorageVO, the same type
     * getOneDriveItems emits.
     */
    Observable<OneDriveStorageVO> syncStorage(final TokenItem tokenItem, String accountId);

    /**
     * Emits the raw retrofit2 Response, so the status and headers are available, not just a parsed
     * body.
     */
    Observable<Response<Object>> getDownloadUrl(final TokenItem tokenItem, String fileId);
    //endregion

    Observable<MailFolderVO> getMailFolder(final TokenItem tokenItem);

    /**
     * getMessages, getOlderMessages, syncFolder and loadMoreMessages all emit a raw AllMessageDAO,
     * which exposes getNextLink and getDeltaLink alongside the page values.
     */
    Observable<AllMessageDAO> getMessages(final TokenItem tokenItem, final String nextLink);

    /**
     * Also takes the AccountItem, unlike getMessages, which pages by nextLink alone.
     */
    Observable<AllMessageDAO> getOlderMessages(final TokenItem tokenItem, final AccountItem mailAccount, final String nextLink);

    /**
     * syncState is a String handed to the implementation, and the result shares the AllMessageDAO
     * type with getMessages.
     */
    Observable<AllMessageDAO> syncFolder(final TokenItem tokenItem, String folderId, String syncState);

    /**
     * Fetches a single MessageVO by id, the same result type that createReply, createReplyAll,
     * createForward and markSpam emit.
     */
    Observable<MessageVO> getMessage(final TokenItem tokenItem, String id);

    /**
     * The wildcard result lets each implementation emit its own response type; callers see only
     * Object.
     */
    Observable<? extends Object> updateMessage(final TokenItem tokenItem, String id, ComposingBodyVO.Message message);

    /**
     * Unlike saveDraft, which emits ? extends Object, this variant emits a typed MessageVO.
     */
    Observable<MessageVO> saveDraftWithResult(final TokenItem tokenItem, ComposingBodyVO.Message message);

    /**
     * Takes the SyncUpdateVO that ModifyVO can turn into added and removed label ids, and emits
     * some MessageDAO subtype.
     */
    Observable<? extends MessageDAO> updateSyncMessage(final TokenItem tokenItem, String id, SyncUpdateVO syncUpdateVO);

    /**
     * createForward, createReply and createReplyAll each take only the source message id and emit
     * a MessageVO.
     */
    Observable<MessageVO> createForward(final TokenItem tokenItem, String id);

    Observable<MessageVO> createReply(final TokenItem tokenItem, String id);

    Observable<MessageVO> createReplyAll(final TokenItem tokenItem, String id);

    Observable<MessageVO> markSpam(final TokenItem tokenItem, String id);

    /**
     * createFolder emits a FolderVO, and deleteFolder and renameFolder take a FolderVO instead of
     * a bare id.
     */
    Observable<FolderVO> createFolder(final TokenItem tokenItem, String name);

    Observable<Object> deleteFolder(final TokenItem tokenItem, FolderVO data);

    Observable<Object> renameFolder(final TokenItem tokenItem, FolderVO data);

    Observable<? extends Object> saveDraft(final TokenItem tokenItem, ComposingBodyVO.Message message);

    Observable<Object> deleteMessage(final TokenItem tokenItem, String id);

    /**
     * setReadStatus and setFlagStatus each take a single boolean and emit a plain Object.
     */
    Observable<Object> setReadStatus(final TokenItem tokenItem, String id, boolean isRead);

    Observable<Object> setFlagStatus(final TokenItem tokenItem, String id, boolean isFlag);

    /**
     * getAttachments lists attachments by message id, and getAttachment needs both the message id
     * and the attachment id.
     */
    Observable<AttachmentVO> getAttachments(final TokenItem tokenItem, String id);

    Observable<AttachmentItemVO> getAttachment(final TokenItem tokenItem, String messageId, String attachmentId);

    /**
     * Pages using the AccountItem and FolderItem instead of a link string.
     */
    Observable<AllMessageDAO> loadMoreMessages(final TokenItem tokenItem, final AccountItem mailAccount, final FolderItem mailFolder);

    /**
     * Takes the full ComposingBodyVO, whereas updateMessage and the draft calls take its nested
     * Message.
     */
    Observable<? extends  Object> sendMessage(final TokenItem tokenItem, ComposingBodyVO message);

    /**
     * Sends an existing draft by id only.
     */
    Observable<Object> sendDraft(final TokenItem tokenItem, String id);

    /**
     * This overload takes a FolderMoveRequest and emits a MessageDAO subtype. The ConversationItem
     * overload below works on stored conversations.
     */
    Observable<? extends MessageDAO> moveToFolder(final TokenItem tokenItem, final FolderMoveRequest folderMoveRequest);

    /**
     * createEvent needs a calendarId while updateEvent needs an eventId, and both take a
     * NewEventVO and emit the resulting EventVO.
     */
    Observable<EventVO> createEvent(final TokenItem tokenItem, final String calendarId, final NewEventVO newEventVO);

    Observable<EventVO> updateEvent(final TokenItem tokenItem, final String eventId, final NewEventVO newEventVO);

    Observable<Object> deleteEvent(final TokenItem tokenItem, final String eventId);

    /**
     * Sends the rsvpType string with a ResponseVO for the given eventId.
     */
    Observable<Object> sendEventResponse(final TokenItem tokenItem, final String eventId, final String rsvpType, final ResponseVO responseVO);

    /**
     * The itemId receives the MessageAttachmentVO.
     */
    Observable<Object> addAttachment(final TokenItem tokenItem, final String itemId, final MessageAttachmentVO attachmentVO);

    Observable<Object> forwardEvent(final TokenItem tokenItem, final String eventId, final ForwardEventVO forwardEventVO);

    /**
     * Takes the request data as a String and emits the response as a String.
     */
    Observable<String> batchRequest(final TokenItem tokenItem, final String data);

    /**
     * Emits a ConversationItem that storeConversationOnline takes and emits again.
     * getConversationOffline needs only the id.
     */
    Observable<ConversationItem> getConversationOnline(final TokenItem tokenItem, String id, AccountItem mailAccount);

    Observable<ConversationItem> storeConversationOnline(final ConversationItem conversationItem);

    Observable<ConversationItem> getConversationOffline(String id);

    /**
     * markReadConversation, flagConversation and the ConversationItem moveToFolder each take the
     * item with source and destination folder ids, and moveToFolder also takes a transactionId.
     */
    Observable<ConversationItem> markReadConversation(final ConversationItem conversationItem, final boolean isRead, final String fromFolderId, final String toFolderId);

    Observable<ConversationItem> flagConversation(final ConversationItem conversationItem, final boolean isFlagged, final String fromFolderId, final String toFolderId);

    Observable<ConversationItem> moveToFolder(final ConversationItem conversationItem, final String destinationFolderId, final String fromFolderId, final String transactionId);

    /**
     * Looks up conversations by a list of contact emails.
     */
    Observable<List<ConversationItem>> loadContactConversations(List<String> contactEmails);

    /**
     * Pairs a local MessageItem with a MessageVO response and reports the outcome as a boolean.
     */
    boolean updateMessageId(MessageItem messageItem, MessageVO messageVO);

    /**
     * Lists ViewAllFilesItem entries for a folder and account, the same item type that
     * makeAvailableOffline takes and emits.
     */
    Observable<List<ViewAllFilesItem>> getAllOneDriveOfflineFiles(String folderId, String accountId);

    /**
     * Returns the ConversationItem directly, looked up by an internet message id string, such as
     * the one MessageDAO.getInternetMessageId returns, within the given account.
     */
    ConversationItem getConversationForSchedule(String internetMessageId, AccountItem account);

    /**
     * The events overlapping start to end (in seconds), except the one with exceptId. The ids are
     * attendee emails when isAttendee is set, else calendar ids.
     */
    Observable<List<EventItem>> getTimeEvents(List<String> ids, boolean isAttendee, int start, int end, String exceptId);

    Observable<ViewAllFilesItem> makeAvailableOffline(final ViewAllFilesItem node, final String folderId);

    /**
     * Lists AttachmentItem entries for one account, whereas getContactFiles lists them by contact
     * emails.
     */
    Observable<List<AttachmentItem>> getAllAttachmentFiles(AccountItem account);

    /**
     * The three contact lookups take an ArrayList rather than a List, so callers must pass that
     * concrete type.
     */
    Observable<List<AttachmentItem>> getContactFiles(ArrayList<String> emailAddresses);

    Observable<List<EventItem>> getContactEvents(ArrayList<String> emailAddresses);

    /**
     * getConversation is a flag passed with the email list, and the result is a list of Strings.
     */
    Observable<List<String>> getContactMails(ArrayList<String> emailAddresses, boolean getConversation);

    /**
     * Returns the MessageItem list for folderId directly.
     */
    List<MessageItem> getScheduleMessages(final String folderId);

    /**
     * Fetches one EventVO using the TokenItem.
     */
    Observable<EventVO> getEventById(TokenItem tokenItem, String eventId);

    /**
     * Takes a list of event ids without a TokenItem and emits EventItem objects, the same item
     * type getTimeEvents emits.
     */
    Observable<List<EventItem>> getEvents(List<String> eventIds);
}
