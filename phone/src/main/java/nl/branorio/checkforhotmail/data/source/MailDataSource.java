package nl.branorio.checkforhotmail.data.source;

import android.content.Context;

import d.m;

import e.d_2;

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
import nl.branorio.checkforhotmail.network.request.FolderMoveRequest;

/**
 * One contract for contacts, folders, calendars, tokens, labels, drive files, messages,
 * conversations and events. Most calls return d_2 of their result. getSNSConfig, updateMessageId,
 * getConversationForSchedule and getScheduleMessages return plain values instead.
 */
public interface MailDataSource {

    // Contact
    d_2<FolderContactVO> getContactsOnline(TokenItem tokenItem, String pageToken);

    // Contact Folder

    d_2<FolderContactVO> storeContactsOnline(FolderContactVO folderContact,String accountId);

    /**
     * Takes a deltaLink, while getContactsOnline takes a page token.
     */
    d_2<FolderContactVO> syncContactsOnline(TokenItem tokenItem, String deltaLink);

    d_2<List<ContactItem>> getContactsLocal(Context context);

    d_2<List<ContactItem>> storeContactsLocal(List<ContactItem> contactItems);

    d_2<List<ContactItem>> searchContacts(boolean isLocal, CharSequence filter, List<String> filterEmails);

    // Mail folder

    d_2<MailFolderVO> syncFolders(TokenItem tokenItem, String deltaLink);

    /**
     * pageToken selects the page within the folder given by folderId.
     */
    d_2<FolderMessageVO> getFolderMessage(TokenItem tokenItem, String folderId, String pageToken);

    d_2<FolderMessageVO> getNewMessages(TokenItem tokenItem, String folderId);

    d_2<FolderMessageItem> searchMessages(final TokenItem tokenItem, final AccountItem accountItem, FilterSearchItem filterSearchItem, boolean isOtherInbox);

    // Calendar folder
    d_2<ListEventVO> syncCalendarEvents(final TokenItem tokenItem, final String folderId, final String nextPageToken);

    /**
     * skipCount is passed as a String, while syncCalendarEvents takes a page token.
     */
    d_2<ListEventVO> getCalendarEvents(TokenItem tokenItem, String folderId, String skipCount);

    d_2<ListCalendarVO> getAllCalendarsBeta(final TokenItem tokenItem);

    d_2<ListCalendarVO> getAllCalendars(final TokenItem tokenItem);

    // Token
    d_2<TokenVO> getToken(TokenVO tokenModelVO);

    d_2<TokenVO> refreshToken(TokenVO refreshTokenModelVO);

    // System
    d_2<ConfigVO> getConfigApp();

    /**
     * The three profile calls take a bare access token string rather than a TokenItem.
     */
    d_2<OutlookProfileVO> getOutlookProfile(String access_token);

    d_2<OutlookProfileVO> getOneDriveProfile(String access_token);

    d_2<GmailProfileVO> getGmailProfile(String access_token);

    /**
     * Returned directly rather than through d_2.
     */
    SNSConfig getSNSConfig();

    //region GMAIL
    d_2<LabelsVO> getLabels(final TokenItem tokenItem);

    d_2<LabelVO> createLabel(final TokenItem tokenItem, String name);

    d_2<LabelVO> renameLabel(final TokenItem tokenItem, String labelId, String name);

    d_2<Object> deleteLabel(final TokenItem tokenItem, String labelId);
    //endregion

    //region One drive
    d_2<OneDriveStorageVO> getOneDriveItems(final TokenItem tokenItem, String itemId);

    d_2<OneDriveRecentFileVO> getRecentFiles(final TokenItem tokenItem);

    d_2<StorageVO> getOneDriveRoot(final TokenItem tokenItem);

    d_2<UploadSessionVO> createUploadSession(final TokenItem tokenItem, String parentId, final String name);

    /**
     * Uploads one chunk of a file. offset and length pick the byte range, and fileSize is the
     * total size. E.g. a 10 MB file sent in 4 MB chunks uses offsets 0, 4 MB and 8 MB, and the
     * last chunk has a length of 2 MB.
     */
    d_2<Object> uploadPartFile(final String uploadUrl, final long offset, final long length, final long fileSize, final String relativePath, final File file);

    d_2<Object> deleteFile(final TokenItem tokenItem, String fileId);

    d_2<OneDriveStorageVO> syncStorage(final TokenItem tokenItem, String accountId);

    d_2<m<Object>> getDownloadUrl(final TokenItem tokenItem, String fileId);
    //endregion

    d_2<MailFolderVO> getMailFolder(final TokenItem tokenItem);

    /**
     * AllMessageDAO is used as a raw type here, so the element type of getValues is unchecked at
     * the call site.
     */
    d_2<AllMessageDAO> getMessages(final TokenItem tokenItem, final String folderType);

    d_2<AllMessageDAO> getOlderMessages(final TokenItem tokenItem, final AccountItem mailAccount, final String folderId);

    d_2<AllMessageDAO> syncFolder(final TokenItem tokenItem, String folderType, String pageToken);

    d_2<MessageVO> getMessage(final TokenItem tokenItem, String id);

    /**
     * The wildcard result type lets implementations return different response types.
     */
    d_2<? extends Object> updateMessage(final TokenItem tokenItem, String id, ComposingBodyVO.Message message);

    d_2<MessageVO> saveDraftWithResult(final TokenItem tokenItem, ComposingBodyVO.Message message);

    /**
     * Returns any MessageDAO implementation, so callers can rely only on that interface.
     */
    d_2<? extends MessageDAO> updateSyncMessage(final TokenItem tokenItem, String id, SyncUpdateVO syncUpdateVO);

    d_2<MessageVO> createForward(final TokenItem tokenItem, String id);

    d_2<MessageVO> createReply(final TokenItem tokenItem, String id);

    d_2<MessageVO> createReplyAll(final TokenItem tokenItem, String id);

    d_2<MessageVO> markSpam(final TokenItem tokenItem, String id);

    d_2<FolderVO> createFolder(final TokenItem tokenItem, String name);

    d_2<Object> deleteFolder(final TokenItem tokenItem, FolderVO data);

    d_2<Object> renameFolder(final TokenItem tokenItem, FolderVO data);

    d_2<? extends Object> saveDraft(final TokenItem tokenItem, ComposingBodyVO.Message message);

    d_2<Object> deleteMessage(final TokenItem tokenItem, String id);

    d_2<Object> setReadStatus(final TokenItem tokenItem, String id, boolean isRead);

    d_2<Object> setFlagStatus(final TokenItem tokenItem, String id, boolean isFlag);

    d_2<AttachmentVO> getAttachments(final TokenItem tokenItem, String id);

    d_2<AttachmentItemVO> getAttachment(final TokenItem tokenItem, String messageId, String attachmentId);

    d_2<AllMessageDAO> loadMoreMessages(final TokenItem tokenItem, final AccountItem mailAccount, final FolderItem mailFolder);

    d_2<? extends  Object> sendMessage(final TokenItem tokenItem, ComposingBodyVO message);

    d_2<Object> sendDraft(final TokenItem tokenItem, String id);

    /**
     * This moveToFolder takes a FolderMoveRequest. The overload below acts on a ConversationItem.
     */
    d_2<? extends MessageDAO> moveToFolder(final TokenItem tokenItem, final FolderMoveRequest folderMoveRequest);

    d_2<EventVO> createEvent(final TokenItem tokenItem, final String accountId, final NewEventVO newEventVO);

    d_2<EventVO> updateEvent(final TokenItem tokenItem, final String accountId, final NewEventVO newEventVO);

    d_2<Object> deleteEvent(final TokenItem tokenItem, final String eventId);

    d_2<Object> sendEventResponse(final TokenItem tokenItem, final String eventId, final String rsvpType, final ResponseVO responseVO);

    d_2<Object> addAttachment(final TokenItem tokenItem, final String itemId, final MessageAttachmentVO attachmentVO);

    d_2<Object> forwardEvent(final TokenItem tokenItem, final String eventId, final ForwardEventVO forwardEventVO);

    /**
     * Both the request data and the response are plain strings.
     */
    d_2<String> batchRequest(final TokenItem tokenItem, final String data);

    d_2<ConversationItem> getConversationOnline(final TokenItem tokenItem, String id, AccountItem mailAccount);

    d_2<ConversationItem> storeConversationOnline(final ConversationItem conversationItem);

    d_2<ConversationItem> getConversationOffline(String id);

    d_2<ConversationItem> markReadConversation(final ConversationItem conversationItem, final boolean isRead, final String accountId, final String folderId);

    d_2<ConversationItem> flagConversation(final ConversationItem conversationItem, final boolean isFlagged, final String accountId, final String folderId);

    /**
     * This overload works on a ConversationItem and returns a ConversationItem, unlike the
     * request-based overload above.
     */
    d_2<ConversationItem> moveToFolder(final ConversationItem conversationItem, final String folderId, final String accountId, final String id);

    d_2<List<ConversationItem>> loadContactConversations(List<String> contactEmails);

    /**
     * Synchronous. The boolean reports the outcome to the caller.
     */
    boolean updateMessageId(MessageItem messageItem, MessageVO messageVO);

    d_2<List<ViewAllFilesItem>> getAllOneDriveOfflineFiles(String localAccountId, String accountId);

    /**
     * Synchronous lookup by internet message id within one account.
     */
    ConversationItem getConversationForSchedule(String internetMessageId, AccountItem account);

    /**
     * limit and offset page the result, e.g. limit 20 with offset 40 asks for the third page of
     * 20.
     */
    d_2<List<EventItem>> getTimeEvents(List<String> folderIds, boolean isScheduledMode, int limit, int offset, String userTimeZoneId);

    d_2<ViewAllFilesItem> makeAvailableOffline(final ViewAllFilesItem node, final String localAccountId);

    d_2<List<AttachmentItem>> getAllAttachmentFiles(AccountItem account);

    d_2<List<AttachmentItem>> getContactFiles(ArrayList<String> emailAddresses);

    d_2<List<EventItem>> getContactEvents(ArrayList<String> emailAddresses);

    d_2<List<String>> getContactMails(ArrayList<String> emailAddresses, boolean isMailAccount);

    /**
     * Synchronous, unlike the other contact lookups.
     */
    List<MessageItem> getScheduleMessages(final String emailAddress);

    d_2<EventVO> getEventById(TokenItem tokenItem, String eventId);

    d_2<List<EventItem>> getEvents(List<String> eventIds);
}
