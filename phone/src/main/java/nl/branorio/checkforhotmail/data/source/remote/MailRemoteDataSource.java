/*
 * Implements the mail data source against remote services, picking Gmail or Outlook service calls
 * by account type and sending OneDrive storage calls to the drive service. Most methods pass the
 * access token and arguments to a service interface and return its Rx Observable unchanged.
 * Sending, saving, updating and attaching instead write the request body into a temporary file and
 * hand that file to MailRequestUtils or ContentBytesUtils for upload. Search and paging methods
 * build provider query strings; Gmail listings hold only message references, so they are expanded
 * through batchRequest before being turned into MessageItem lists. Older-mail paging reads a sync
 * time through AccountUtil to build its "before" query and records the received time of a fetched
 * message back through AccountUtil.
 */
package nl.branorio.checkforhotmail.data.source.remote;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.api.GmailApiService;
import nl.branorio.checkforhotmail.data.api.GmailAuthService;
import nl.branorio.checkforhotmail.data.api.OneDriveApiService;
import nl.branorio.checkforhotmail.data.api.OutlookApiService;
import nl.branorio.checkforhotmail.data.api.OutlookAuthService;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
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
import nl.branorio.checkforhotmail.data.model.vo.CreateFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderContactVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.ForwardEventVO;
import nl.branorio.checkforhotmail.data.model.vo.ListCalendarVO;
import nl.branorio.checkforhotmail.data.model.vo.ListEventVO;
import nl.branorio.checkforhotmail.data.model.vo.MailFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.MarkReadVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageAttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageVO;
import nl.branorio.checkforhotmail.data.model.vo.MoveMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.NewEventVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.model.vo.SNSConfig;
import nl.branorio.checkforhotmail.data.model.vo.SingleValueExtendedPropertyVO;
import nl.branorio.checkforhotmail.data.model.vo.SyncUpdateVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveRecentFileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveStorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.UploadSessionVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.CreateLabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GComposingRequest;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GComposingResponse;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GDraftRequest;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GDraftResponse;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelsVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.ModifyVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.offline.action.FolderMoveRequest;
import nl.branorio.checkforhotmail.service.GmailBatchHelper;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.LinkUtils;
import nl.branorio.checkforhotmail.util.MailRequestUtils;
import nl.branorio.checkforhotmail.util.rx.RxUtils;

/**
 * Keeps no state beyond the five service references; every call receives its access token through
 * a TokenItem or AccountItem argument instead of storing it.
 */
public class MailRemoteDataSource implements MailDataSource {
    private final OutlookAuthService mOutlookAuth;
    private final OutlookApiService mOutlookApi;
    private final OneDriveApiService mOneDriveApi;
    private final GmailAuthService mGmailAuth;
    private final GmailApiService mGmailApi;

    /**
     * Each checkNotNull throws NullPointerException with the given message, so a missing service
     * fails here at construction rather than on the first request that needs it.
     */
    public MailRemoteDataSource(OutlookAuthService outlookAuth, OutlookApiService outlookApi,
                                OneDriveApiService oneDriveApi, GmailAuthService gmailAuth, GmailApiService gmailApi) {
        mOutlookAuth = checkNotNull(outlookAuth, "outlookAuth cannot be null");
        mOutlookApi = checkNotNull(outlookApi, "outlookApi cannot be null");
        mOneDriveApi = checkNotNull(oneDriveApi, "oneDriveApi cannot be null");
        mGmailAuth = checkNotNull(gmailAuth, "gmailAuth cannot be null");
        mGmailApi = checkNotNull(gmailApi, "gmailApi cannot be null");
    }

    @Override
    public Observable<ConfigVO> getConfigApp() {
        return null;
    }

    @Override
    public SNSConfig getSNSConfig() {
        return null;
    }

    /**
     * Picks the token exchange by the original token's account type; OUTLOOK and any other type
     * share the Outlook branch. A null account type makes the switch throw NullPointerException.
     */
    @Override
    public Observable<TokenVO> getToken(TokenVO originToken) {
        Observable<TokenVO> obs = null;
        AccountType accountType = originToken.accountType;

        switch (accountType) {
            case GMAIL:
                // The Gmail exchange takes a fixed string literal in the fourth argument, where
                // the Outlook exchange takes the token's scope.
                obs = mGmailAuth.getToken(originToken.getClientId(), originToken.getCode(), originToken.getRedirectUri(), "YOUR_GMAIL_CLIENT_SECRET", originToken.getGrantType());
                break;
            case OUTLOOK:
            default:
                obs = mOutlookAuth.getToken(originToken.getClientId(), originToken.getCode(), originToken.getRedirectUri(), originToken.getScope(), originToken.getGrantType());
                break;
        }
        return obs;

    }

    /**
     * Same dispatch as getToken, with the refresh token in place of the authorization code; the
     * Gmail refresh sends no scope while the Outlook refresh does.
     */
    @Override
    public Observable<TokenVO> refreshToken(TokenVO originToken) {
        Log.e("Api", "refreshToken");
        Observable<TokenVO> obs = null;
        AccountType accountType = originToken.accountType;
        switch (accountType) {
            case GMAIL:
                obs = mGmailAuth.refreshToken(originToken.getClientId(), originToken.getRefreshToken(), originToken.getRedirectUri(), originToken.getGrantType());
                break;
            case OUTLOOK:
            default:
                obs = mOutlookAuth.refreshToken(originToken.getClientId(), originToken.getRefreshToken(), originToken.getRedirectUri(), originToken.getScope(), originToken.getGrantType());
                break;
        }
        return obs;
    }

    @Override
    public Observable<OutlookProfileVO> getOutlookProfile(String accessToken) {
        return mOutlookApi.getOutlookProfile(accessToken);
    }

    @Override
    public Observable<GmailProfileVO> getGmailProfile(String accessToken) {
        return mGmailApi.getGmailProfile(accessToken);
    }

    @Override
    public Observable<OutlookProfileVO> getOneDriveProfile(String accessToken) {
        return mOneDriveApi.getOneDriveProfile(accessToken);
    }


    /**
     * The Gmail path either sends an existing draft or a new message; every other account type
     * writes the composing body and posts it to the Outlook sendmail endpoint. The temporary file
     * is created before the try so the catch block can still delete it.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Observable<?> sendMessage(TokenItem token, ComposingBodyVO body) {
        AmosApplication app = AmosApplication.getInstance();
        File tmpFile = MailRequestUtils.createTempFile(app);
        try (OutputStream out = new FileOutputStream(tmpFile)) {
            switch (token.getAccountType()) {
                case GMAIL:
                    // A message that already carries an id is taken to be a saved Gmail draft, so
                    // it is sent by draft id instead of as a fresh message.
                    boolean hasDraftId = body.message.id != null;
                    Observable<Response<Object>> resultGmail;
                    if (hasDraftId) {
                        GDraftRequest request = ContentBytesUtils.toDraftRequest(body.message, out);
                        // The draft request built from the message does not carry the id on its
                        // own here, so it is copied in before calling sendDraft.
                        request.id = body.message.id;
                        resultGmail = mGmailApi.sendDraft(token.getToken(), request);
                    } else {
                        GComposingRequest request = ContentBytesUtils.toComposingRequest(body.message, out);
                        resultGmail = mGmailApi.sendEmail(token.getToken(), request);
                    }
                    // The response type passed along has to match the endpoint that was called: a
                    // draft response for sendDraft, a composing response for sendEmail.
                    return ContentBytesUtils.handleGmailResponse(app, tmpFile, resultGmail, hasDraftId ? GDraftResponse.class : GComposingResponse.class);
                default:
                    MailRequestUtils.writeComposingBody(body, out);
                    // The body was written to the file just above, and the file is handed to the
                    // uploader with the sendmail URL; the reply is parsed as a plain String.
                    return MailRequestUtils.uploadFile(app, token.getToken(), "https://outlook.office.com/api/v2.0/me/sendmail", tmpFile, String.class);
            }
        } catch (IOException e) {
            Log.e("sendMessage",  e.getMessage(), e);
            tmpFile.delete();
            Log.e("sendMessage","Delete tmp " + tmpFile.getAbsolutePath());
            return Observable.error(e);
        }


    }

    /**
     * Outlook-only: there is no account-type switch, and the message is always posted to the
     * Outlook messages endpoint. The reply is parsed as MessageVO, so the caller gets the created
     * draft back, including its server id.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Observable<MessageVO> saveDraftWithResult(TokenItem token, ComposingBodyVO.Message message) {
        AmosApplication app = AmosApplication.getInstance();
        File tmpFile = MailRequestUtils.createTempFile(app);
        try (OutputStream out = new FileOutputStream(tmpFile)) {
            MailRequestUtils.writeMessage(message, out);
            return MailRequestUtils.uploadFile(app, token.getToken(), "https://outlook.office.com/api/v2.0/me/messages", tmpFile, MessageVO.class);
        } catch (IOException e) {
            Log.e("sendMessage",  e.getMessage(), e);
            tmpFile.delete();
            Log.e("sendMessage","Delete tmp " + tmpFile.getAbsolutePath());
            return Observable.error(e);
        }
    }


    /**
     * Same as saveDraftWithResult for Outlook, but Gmail accounts save through the Gmail draft
     * endpoint instead. The return type is a wildcard because the two branches emit different
     * response types.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Observable<?> saveDraft(TokenItem token, ComposingBodyVO.Message message) {
        AmosApplication app = AmosApplication.getInstance();
        File tmpFile = MailRequestUtils.createTempFile(app);
        try (OutputStream out = new FileOutputStream(tmpFile)) {
            switch (token.getAccountType()) {
                case GMAIL:
                    GDraftRequest request = ContentBytesUtils.toDraftRequest(message, out);
                    Observable<Response<Object>> result = mGmailApi.saveDraft(token.getToken(), request);
                    return ContentBytesUtils.handleGmailResponse(app, tmpFile, result, GDraftResponse.class);
                default:
                    MailRequestUtils.writeMessage(message, out);
                    return MailRequestUtils.uploadFile(app, token.getToken(), "https://outlook.office.com/api/v2.0/me/messages", tmpFile, MessageVO.class);
            }
        } catch (IOException e) {
            Log.e("Gmail", e.getMessage(), e);
            tmpFile.delete();
            Log.e("Gmail","Delete tmp " + tmpFile.getAbsolutePath());
            return Observable.error(e);
        }
    }

    @Override
    public Observable<FolderMessageVO> getFolderMessage(TokenItem token, String folderId, String nextLink) {
        Log.e("Api", "getFolderMessage " + folderId + " " + nextLink);
        return mOutlookApi.getFolderMessage(token.getToken(), folderId, nextLink);
    }

    @Override
    public Observable<MessageVO> createReply(TokenItem token, String messageId) {
        Log.e("Api", "createReply " + messageId);
        return mOutlookApi.createReply(token.getToken(), messageId);
    }

    @Override
    public Observable<MessageVO> createReplyAll(TokenItem token, String messageId) {
        Log.e("Api", "createReplyAll " + messageId);
        return mOutlookApi.createReplyAll(token.getToken(), messageId);
    }

    /**
     * For Gmail, messageId is used as the draft id passed to updateDraft. For other accounts the
     * message is written and sent with PATCH to the message's own URL, changing only the fields
     * that were written.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Observable<?> updateMessage(TokenItem token, String messageId, ComposingBodyVO.Message message) {
        Log.e("Api", "updateMessage " + messageId);
        AmosApplication app = AmosApplication.getInstance();
        File tmpFile = MailRequestUtils.createTempFile(app);
        try (OutputStream out = new FileOutputStream(tmpFile)) {
            switch (token.getAccountType()) {
                case GMAIL:
                    GDraftRequest request = ContentBytesUtils.toDraftRequest(message, out);
                    Observable<Response<Object>> result = mGmailApi.updateDraft(token.getToken(), messageId, request);
                    return ContentBytesUtils.handleGmailResponse(app, tmpFile, result, GDraftResponse.class);
                default:
                    MailRequestUtils.writeMessage(message, out);
                    // This uploadFile overload takes the HTTP method explicitly; the other calls
                    // in this class use the overload without it.
                    return MailRequestUtils.uploadFile(app, token.getToken(), "https://outlook.office.com/api/v2.0/me/messages/" + messageId, "PATCH", tmpFile, MessageVO.class);
            }
        } catch (IOException e) {
            Log.e("Gmail", e.getMessage(), e);
            tmpFile.delete();
            Log.e("Gmail","Delete tmp " + tmpFile.getAbsolutePath());
            return Observable.error(e);
        }

    }

    @Override
    public Observable<Object> sendDraft(TokenItem token, String messageId) {
        Log.e("Api", "sendDraft " + messageId);
        return mOutlookApi.sendDraft(token.getToken(), messageId);
    }

    /**
     * Outlook-only. The attachment is serialized into the temporary file and posted to the
     * message's attachments collection, whatever the account type of the token.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Observable<Object> addAttachment(TokenItem token, String messageId, MessageAttachmentVO attachment) {
        Log.e("Api", "addAttachment " + messageId + " " + attachment.name);
        AmosApplication app = AmosApplication.getInstance();
        File tmpFile = MailRequestUtils.createTempFile(app);
        try (OutputStream out = new FileOutputStream(tmpFile)) {
            MailRequestUtils.writeAttachment(out, attachment);
            // messageId is concatenated into the path as given, so it must already be in the form
            // the endpoint accepts.
            String url = "https://outlook.office.com/api/v2.0/me/messages/" + messageId + "/attachments";
            return MailRequestUtils.uploadFile(app, token.getToken(), url, tmpFile, Object.class);
        } catch (IOException e) {
            Log.e("Outlook", e.getMessage(), e);
            tmpFile.delete();
            Log.e("Outlook","Delete tmp " + tmpFile.getAbsolutePath());
            return Observable.error(e);
        }
    }

    @Override
    public Observable<MailFolderVO> getMailFolder(TokenItem token) {
        return mOutlookApi.getMailFolder(token.getToken());
    }

    @Override
    public Observable<MessageVO> createForward(TokenItem token, String messageId) {
        Log.e("Api", "createForward " + messageId);
        return mOutlookApi.createForward(token.getToken(), messageId);
    }

    /**
     * Gmail and Outlook each delete by message id through their own service; OUTLOOK and any other
     * type fall to the Outlook call.
     */
    @Override
    public Observable<Object> deleteMessage(TokenItem token, String messageId) {
        Log.e("Api", "deleteMessage " + messageId);
        switch (token.getAccountType()) {
            case GMAIL:
                return mGmailApi.deleteMessage(token.getToken(), messageId);
            default:
                return mOutlookApi.deleteMessage(token.getToken(), messageId);
        }

    }

    /**
     * Outlook-only: read state is changed by sending a MarkReadVO built from the flag, for any
     * account type.
     */
    @Override
    public Observable<Object> setReadStatus(TokenItem token, String messageId, boolean isRead) {
        Log.e("Api", "setReadStatus " + messageId + " " + isRead);
        return mOutlookApi.markReadOrUnread(token.getToken(), messageId, new MarkReadVO(isRead));
    }

    /**
     * Outlook-only: the flag is set through an extended-property update built by
     * SingleValueExtendedPropertyVO.getUpdateFlagVO.
     */
    @Override
    public Observable<Object> setFlagStatus(TokenItem token, String messageId, boolean isFlagged) {
        Log.e("Api", "setFlagStatus " + messageId + " " + isFlagged);
        SingleValueExtendedPropertyVO update = SingleValueExtendedPropertyVO.getUpdateFlagVO(isFlagged);
        return mOutlookApi.setFlag(token.getToken(), messageId, update);
    }

    @Override
    public Observable<ConversationItem> moveToFolder(ConversationItem conversation, String destinationFolderId, String fromFolderId, String transactionId) {
        return null;
    }

    @Override
    public boolean updateMessageId(MessageItem message, MessageVO messageVO) {
        return false;
    }

    /**
     * Gmail moves are label edits: removeIds and folderId each hold comma-separated label ids. For
     * example removeIds "A,B" becomes {"A","B"}; an empty string splits to one empty element, and
     * a null field throws NullPointerException. Outlook moves the message to the single folder
     * named by folderId.
     */
    @Override
    public Observable<? extends MessageDAO> moveToFolder(TokenItem token, FolderMoveRequest move) {
        switch (token.getAccountType()) {
            case GMAIL:
                String[] removeIds = move.removeIds.split(",");
                String[] addIds = move.folderId.split(",");
                // The thread id travels with the label lists inside ModifyVO, while the message id
                // goes in the request path.
                ModifyVO modifyVO = new ModifyVO(move.threadId, addIds, removeIds);
                return mGmailApi.modifyMessage(token.getToken(), move.messageId, modifyVO);
            default:
                MoveMessageVO moveMessageVO = new MoveMessageVO(move.folderId);
                return mOutlookApi.moveToFolder(token.getToken(), move.messageId, moveMessageVO);
        }
    }

    /**
     * Outlook-only: marking as spam is a move into OutlookFolder.Spam, so the reply is the moved
     * message.
     */
    @Override
    public Observable<MessageVO> markSpam(TokenItem token, String messageId) {
        MoveMessageVO moveMessageVO = new MoveMessageVO(OutlookFolder.Spam);
        return mOutlookApi.moveToFolder(token.getToken(), messageId, moveMessageVO);
    }

    @Override
    public Observable<FolderVO> createFolder(TokenItem token, String name) {
        CreateFolderVO createFolderVO = new CreateFolderVO(name);
        return mOutlookApi.createFolder(token.getToken(), createFolderVO);
    }

    @Override
    public Observable<AttachmentVO> getAttachments(TokenItem token, String messageId) {
        return mOutlookApi.getAttachments(token.getToken(), messageId);
    }

    /**
     * Attachment fetches go to the Gmail message-attachment endpoint or the Outlook attachment
     * endpoint by account type; both emit AttachmentItemVO.
     */
    @Override
    public Observable<AttachmentItemVO> getAttachment(TokenItem token, String messageId, String attachmentId) {
        switch (token.getAccountType()) {
            case GMAIL:
                return mGmailApi.getMessageAttachments(token.getToken(), messageId, attachmentId);
            default:
                return mOutlookApi.getAttachment(token.getToken(), messageId, attachmentId);
        }
    }

    /**
     * The folder id goes into the path, and the whole FolderVO, carrying its new name, is sent as
     * the body.
     */
    @Override
    public Observable<Object> renameFolder(TokenItem token, FolderVO folderVO) {
        return mOutlookApi.renameFolder(token.getToken(), folderVO.id, folderVO);
    }

    @Override
    public Observable<Object> deleteFolder(TokenItem token, FolderVO folderVO) {
        return mOutlookApi.deleteFolder(token.getToken(), folderVO.id);
    }

    @Override
    public Observable<MessageVO> getMessage(TokenItem token, String targetMessageId) {
        return mOutlookApi.getMessage(token.getToken(), targetMessageId);
    }

    /**
     * Empty search text returns an empty FolderMessageItem at once, with no network call. Gmail
     * needs two requests: a listing of matching message references, then a batch fetch of the full
     * messages. Outlook needs one request that returns full messages. Both end in postSearchData,
     * which keeps the provider's next and delta links for paging.
     */
    @Override
    public Observable<FolderMessageItem> searchMessages(TokenItem token, AccountItem accountItem, FilterSearchItem filterRequest, boolean searchOnline) {
        String content = filterRequest.getContent();
        if (TextUtils.isEmpty(content)) {
            return Observable.just(new FolderMessageItem());
        }
        switch (token.getAccountType()) {
            case GMAIL:
                // The paging token is appended after the q parameter. For example a query ?q="x
                // in:anywhere" with next link T becomes ?q="x in:anywhere"&pageToken=T.
                String query = getFilterGmailContent(filterRequest, content, accountItem.getId());
                if (!TextUtils.isEmpty(filterRequest.getNextLink())) {
                    query += "&pageToken=" + filterRequest.getNextLink();
                }
                // A null or empty listing emits null rather than an empty item, so subscribers
                // must handle a null FolderMessageItem.
                return mGmailApi.getAllMessages(token.getToken(), query).flatMap(result -> {
                    String body;
                    if (result == null || result.getValues() == null || result.getValues().isEmpty() ) {
                        return Observable.just(null);
                    }
                    // The batch call uses the account item's own token, while the listing above
                    // used the token argument.
                    body = GmailBatchHelper.buildBatchRequest(result.getValues(), false);
                    return batchRequest(accountItem.getToken(), body).flatMap(s -> {
                        List<AllMessageDAO> data = GmailBatchHelper.toMessageDAOs(accountItem, s);
                        if (data.isEmpty()) {
                            return Observable.just(null);
                        }
                        // Only the first DAO produced from the batch reply is used; the links come
                        // from the listing, not from the batch reply.
                        return postSearchData(accountItem, data.get(0), result.getNextLink(), result.getDeltaLink(), filterRequest.isHasAttachment());
                    });
                });
            case OUTLOOK:
            // Any account type that is not GMAIL is searched through Outlook.
            default:
                String filterContent = getFilterOutlookContent(filterRequest, content);
                String filterFolder = getFilterOutlookFolder(filterRequest);
                // The next link holds the search with its own $top, which the search path would repeat.
                String nextPage = LinkUtils.getRelativeLink(filterRequest.getNextLink());
                // With no next page, a fresh search runs on the folder path. A later page reuses
                // the server's next link on the same endpoint the search targeted: the whole
                // mailbox when the folder path is "/", otherwise the chosen folder.
                Observable<FolderMessageVO> answer;
                if (nextPage.isEmpty()) {
                    answer = mOutlookApi.searchMessages(token.getToken(), filterFolder, filterContent);
                } else if (filterFolder.equals("/")) {
                    answer = mOutlookApi.getAllMessages(token.getToken(), nextPage);
                } else {
                    answer = mOutlookApi.getFolderMessage(token.getToken(), filterRequest.getFolder().id, nextPage);
                }
                return answer.flatMap(folderMessageVO -> {
                    return postSearchData(accountItem, folderMessageVO, folderMessageVO.nextLink, folderMessageVO.deltaLink, filterRequest.isHasAttachment());
                });
        }
    }

    /**
     * Converts one DAO into MessageItems for the account and wraps them with the paging links.
     * Only Gmail results are filtered for attachments here; Outlook results are passed through
     * unchanged.
     */
    private Observable<FolderMessageItem> postSearchData(AccountItem accountItem, AllMessageDAO data, String nextlink, String deltaLink, boolean hasAttachment) {
        List<MessageItem> messageItems = MessageItem.from(accountItem.getId(), data);
        if (hasAttachment && accountItem.accountType == AccountType.GMAIL) {
            // remove no attachment
            int i = 0;
            // The index advances only when an item is kept, because remove shifts later items
            // down. For example [no, yes, no] removes index 0, checks the shifted "yes" at index 0
            // and keeps it, then removes the last "no", leaving one item.
            while (i < messageItems.size()) {
                if (!messageItems.get(i).hasAttachments) {
                    messageItems.remove(i);
                } else {
                    i++;
                }
            }
        }
        FolderMessageItem folderMessageItem = new FolderMessageItem(messageItems, nextlink, deltaLink);
        return Observable.just(folderMessageItem);
    }

    /**
     * Builds the Outlook $search query plus the expansion of event data, attachment metadata and
     * one extended property. For example FROM with content "bob" and attachments required gives
     * ?$search="from:bob hasattachment:true"&$expand=... ; without attachments it gives
     * ?$search="from:bob"&$expand=...
     */
    private String getFilterOutlookContent(FilterSearchItem filterRequest, String content) {
        String hasAttachment = "";
        if (filterRequest.isHasAttachment()) {
            // The closing quote of the search expression is part of this fragment, so when this
            // fragment is used no separate quote is added. Inside this branch the formatted value
            // is always "true".
            hasAttachment = String.format(" hasattachment:%1$s\"", String.valueOf(filterRequest.isHasAttachment()));
        }
        String searchText = "?$search=\"%1$s";
        if(filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.FROM)
            searchText = "?$search=\"from:%1$s";
        else if(filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.TO)
            searchText = "?$search=\"to:%1$s";
        else if(filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.SUBJECT)
            searchText = "?$search=\"subject:%1$s";
        searchText = String.format(searchText, content);
        // When there is no attachment clause, a lone quote closes the search expression opened in
        // searchText.
        String query = searchText
                + (TextUtils.isEmpty(hasAttachment) ? "\"" : hasAttachment)
                + "&$expand=Microsoft.OutlookServices.EventMessage/Event,Attachments($select=Id,Name,ContentType,IsInline,Size),SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        Log.i("Content search online", query);
        return query;

    }

    /**
     * Returns "/" for a mailbox-wide search or "/mailfolders/<id>/" for a folder; searchMessages
     * compares the result with "/" to pick the endpoint for later pages.
     */
    private String getFilterOutlookFolder(FilterSearchItem filterRequest) {
        String filterFolder = "/";
        if (filterRequest.getFolder() != null && !TextUtils.isEmpty(filterRequest.getFolder().id)) {
            filterFolder = String.format("/mailfolders/%1$s/", filterRequest.getFolder().id);
        }
        return filterFolder;
    }

    /**
     * Builds a Gmail q parameter with an optional field prefix, an optional attachment clause and
     * a location clause. For example SUBJECT, content "report", attachments required and a folder
     * mapping to label L1 give ?q="subject:report has:attachment in:L1"; with no folder the clause
     * is in:anywhere.
     */
    private String getFilterGmailContent(FilterSearchItem filterRequest, String content, String accountId) {
        String filterFolder = " in:anywhere";
        if (filterRequest.getFolder() != null && !TextUtils.isEmpty(filterRequest.getFolder().id)) {
            // The local folder id is mapped to a Gmail label id for this account through
            // ContentBytesUtils before it is used in the in: clause.
            String gmailFolder = ContentBytesUtils.getLabelId(accountId, filterRequest.getFolder().id);
            filterFolder = String.format(" in:%1$s", gmailFolder);
        }

        String hasAttachment = "";
        if (filterRequest.isHasAttachment()) {
            hasAttachment = " has:attachment";
        }
        if (filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.FROM) {
            content = String.format("from:%1$s", content);
        } else if(filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.TO)
            content = String.format("to:%1$s", content);
        else if(filterRequest.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.SUBJECT)
            content = String.format("subject:%1$s", content);

        String query = String.format("?q=\"%1$s\"", content + hasAttachment + filterFolder);
        Log.i("Content search online", query);
        return query;
    }

    /**
     * nextLink is passed as the query of the listing call. The cast lets the Gmail and Outlook
     * response types share one stream type.
     */
    @Override
    public Observable<AllMessageDAO> getMessages(TokenItem token, String nextLink) {
        switch (token.getAccountType()) {
            case GMAIL:
                return mGmailApi.getAllMessages(token.getToken(), nextLink).cast(AllMessageDAO.class);
            default:
                return mOutlookApi.getAllMessages(token.getToken(), nextLink).cast(AllMessageDAO.class);
        }
    }

    /**
     * Outlook-only folder-hierarchy sync driven by the delta link from the previous sync.
     */
    @Override
    public Observable<MailFolderVO> syncFolders(TokenItem token, String deltaLink) {
        return mOutlookApi.syncFolders(token.getToken(), deltaLink);
    }

    /**
     * Gmail ignores folderId and asks for the history that syncState names. Outlook uses folderId
     * together with syncState.
     */
    @Override
    public Observable<AllMessageDAO> syncFolder(TokenItem token, String folderId, String syncState) {
        switch (token.getAccountType()) {
            case GMAIL:
                return mGmailApi.syncLabelMessages(token.getToken(), syncState).cast(AllMessageDAO.class);
            default:
                return mOutlookApi.syncFolder(token.getToken(), folderId, syncState).cast(AllMessageDAO.class);
        }
    }

    @Override
    public ConversationItem getConversationForSchedule(String internetMessageId, AccountItem accountItem) {
        return null;
    }

    @Override
    public Observable<ConversationItem> flagConversation(ConversationItem conversation, boolean isFlag, String folderId, String direction) {
        return null;
    }


    @Override
    public Observable<ConversationItem> markReadConversation(ConversationItem conversation, boolean isRead, String folderId, String direction) {
        return null;
    }

    /**
     * Gmail applies a sync update by turning the SyncUpdateVO into a label modification; Outlook
     * sends the update object as it is.
     */
    @Override
    public Observable<? extends MessageDAO> updateSyncMessage(TokenItem token, String messageId, SyncUpdateVO updateVO) {
        switch (token.getAccountType()) {
            case GMAIL:
                return mGmailApi.modifyMessage(token.getToken(), messageId, new ModifyVO(updateVO));
            default:
                return mOutlookApi.updateSyncMessage(token.getToken(), messageId, updateVO);
        }
    }

    @Override
    public Observable<FolderMessageVO> getNewMessages(TokenItem token, String query) {
        return mOutlookApi.getNewMessages(token.getToken(), query);
    }

    @Override
    public Observable<ConversationItem> storeConversationOnline(ConversationItem conversation) {
        return null;
    }

    @Override
    public Observable<ConversationItem> getConversationOffline(String conversationId) {
        return null;
    }

    /**
     * Chooses the provider from the account item, not from the token. Either branch emits null
     * when the provider returns no messages, and otherwise emits a ConversationItem built from an
     * empty string plus the converted messages.
     */
    @Override
    public Observable<ConversationItem> getConversationOnline(TokenItem token, String conversationId, AccountItem accountItem) {
        switch (accountItem.accountType) {
            case GMAIL:
                String id = conversationId;
                // An empty id is passed on unchanged; any other id is converted by
                // ContentBytesUtils.toThreadId before the thread request.
                if (!TextUtils.isEmpty(id))
                    id = ContentBytesUtils.toThreadId(id);
                return mGmailApi.getThreadMail(token.getToken(), id).flatMap(response -> {
                    if (response == null || response.values == null || response.values.isEmpty()) {
                        return Observable.just(null);
                    }
                    List<MessageItem> messages = new ArrayList<>();
                    for (GMessageVO message : response.values) {
                        messages.add(new MessageItem(accountItem.getId(), message));
                    }
                    return Observable.just(new ConversationItem("", messages));
                });
            case OUTLOOK:
            default:
                // Matches messages by ConversationId, which is placed between single quotes,
                // expands attachment metadata, and asks for at most 200 messages in a single page.
                String filter = "?$filter=ConversationId eq '" + conversationId + "'&$expand=Attachments($select=Id,Name,ContentType,IsInline,Size)&$top=200";
                return mOutlookApi.getNewMessages(token.getToken(), filter).flatMap(response -> {
                    if (response == null || response.values == null || response.values.isEmpty()) {
                        return Observable.just(null);
                    }
                    List<MessageItem> messages = new ArrayList<>();
                    for (MessageVO message : response.values) {
                        messages.add(new MessageItem(accountItem.getId(), message));
                    }
                    return Observable.just(new ConversationItem("", messages));
                });
        }

    }


    @Override
    public List<MessageItem> getScheduleMessages(String folderId) {
        return null;
    }

    /**
     * An empty nextLink requests the first page of up to 200 contacts; any other value is used as
     * the query as given. A null nextLink throws NullPointerException at equals. An empty result
     * emits null rather than the empty response.
     */
    @Override
    public Observable<FolderContactVO> getContactsOnline(TokenItem token, String nextLink) {
        String url = nextLink.equals("") ?
                "?$top=200" : nextLink;
        return mOutlookApi.getAllContacts(token.getToken(), url).flatMap(response -> {
            if (response == null || response.values == null || response.values.isEmpty()) {
                return Observable.just(null);
            }
            return Observable.just(response);
        });
    }

    /**
     * Runs a contact delta sync from the given link and, like getContactsOnline, turns a null or
     * empty value list into a null emission.
     */
    @Override
    public Observable<FolderContactVO> syncContactsOnline(TokenItem token, String deltaLink) {
        return mOutlookApi.syncContacts(token.getToken(), deltaLink).flatMap(response -> {
            if (response == null || response.values == null || response.values.isEmpty()) {
                return Observable.just(null);
            }
            return Observable.just(response);
        });
    }

    @Override
    public Observable<FolderContactVO> storeContactsOnline(FolderContactVO data, String accountId) {
        return null;
    }

    @Override
    public Observable<List<ContactItem>> searchContacts(boolean isLocal, CharSequence input, List<String> recents) {
        return null;
    }


    @Override
    public Observable<List<ContactItem>> getContactsLocal(Context context) {
        return null;
    }

    @Override
    public Observable<List<ContactItem>> storeContactsLocal(List<ContactItem> data) {
        return null;
    }

    @Override
    public Observable<List<String>> getContactMails(ArrayList<String> mails, boolean getConversation) {
        return null;
    }

    @Override
    public Observable<List<ConversationItem>> loadContactConversations(List<String> mails) {
        return null;
    }

    @Override
    public Observable<List<AttachmentItem>> getContactFiles(ArrayList<String> mails) {
        return null;
    }

    /**
     * All calendar and event calls below are Outlook-only and pass the token and ids through
     * unchanged.
     */
    @Override
    public Observable<ListCalendarVO> getAllCalendars(TokenItem token) {
        return mOutlookApi.getAllCalendars(token.getToken());
    }

    @Override
    public Observable<ListCalendarVO> getAllCalendarsBeta(TokenItem token) {
        return mOutlookApi.getAllCalendarsBeta(token.getToken());
    }

    /**
     * url is handed to the service along with the calendar id; this method does not build or check
     * it.
     */
    @Override
    public Observable<ListEventVO> getCalendarEvents(TokenItem token, String calendarID, String url) {
        return mOutlookApi.getCalendarEvents(token.getToken(), calendarID, url);
    }

    @Override
    public Observable<Object> sendEventResponse(TokenItem token, String eventId, String rsvpType, ResponseVO response) {
        return mOutlookApi.sendEventResponse(token.getToken(), eventId, rsvpType, response);
    }

    /**
     * Loads the next older page of one folder from a per-folder sync time that AccountUtil holds,
     * passed through DateUtils2.truncateToDay. Gmail lists up to 50 references in the folder's
     * label, spam and trash included, before that date, then expands them with a batch request.
     * Outlook fetches up to 50 full messages in the folder received before that time, newest
     * first. storeOldMail then records a new sync time from what was fetched.
     */
    @Override
    public Observable<AllMessageDAO> loadMoreMessages(TokenItem token, AccountItem accountItem, FolderItem folderItem) {
        String accountId = accountItem.getId();
        String folderId = folderItem.id;
        long time = AccountUtil.getFolderSyncTime(accountId, folderId);
        Date date = new Date(DateUtils2.truncateToDay(time));
        Observable<? extends AllMessageDAO> result = null;
        if (accountItem.accountType == AccountType.GMAIL) {
            String labelId = ContentBytesUtils.getLabelId(accountId, folderId);
            // The date goes into Gmail's before: operator inside a quoted q parameter; the label
            // id comes from the same folder-to-label mapping used for search.
            String query = "?includeSpamTrash=true&maxResults=50&labelIds=" + labelId
                    + "&q=\"before:" + DateUtils2.formatDate(date) + "\"";
            result = mGmailApi.getAllMessages(token.getToken(), query).cast(AllMessageDAO.class);
        } else if (accountItem.accountType == AccountType.OUTLOOK) {
            // The ReceivedDateTime filter and descending order make the last returned message the
            // oldest, which storeOldMail relies on for Outlook.
            String url = "?$top=50&$expand=Microsoft.OutlookServices.EventMessage/Event,Attachments($select=Id,Name,ContentType,IsInline,Size),SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')&$filter=ReceivedDateTime lt "
                    + DateUtils2.formatDate(date, "GMT") + "&$orderby=ReceivedDateTime desc";
            result = getFolderMessage(token, folderId, url);
        }

        // Results are moved onto the EMAIL scheduler before further processing. An empty page
        // emits null, so subscribers can tell that no older mail came back.
        return result.compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL)).flatMap(data -> {
            if (data == null || data.getValues() == null || data.getValues().isEmpty()) {
                return Observable.just(null);
            } else if (data instanceof GMailVO) {
                GMailVO listing = (GMailVO) data;
                String body = GmailBatchHelper.buildBatchRequest(listing.getValues(), true);
                return batchRequest(accountItem.getToken(), body).flatMap(s -> {
                    // The last listed reference marks the point storeOldMail looks for in the
                    // fetched messages to take the new sync time from.
                    String lastMailId = listing.getValues().isEmpty() ? null : ((GMessageVO) listing.getValues().get(listing.getValues().size() - 1)).id;
                    return storeOldMail(accountItem, folderId, data, GmailBatchHelper.toMessageDAOs(accountItem, s), lastMailId);
                });
            } else {
                List<AllMessageDAO> messageDAOS = new ArrayList<>();
                messageDAOS.add(data);
                // An Outlook page already holds full messages, so it is wrapped as a one-item
                // list, and a null last id tells storeOldMail to use the last converted message.
                return storeOldMail(accountItem, folderId, data, messageDAOS, null);
            }
        });
    }


    /**
     * Pages through older mail across the whole account, from the account sync time. The nextLink
     * argument is replaced for GMAIL and OUTLOOK accounts, so only other account types reach
     * getMessages with the caller's value.
     */
    @Override
    public Observable<AllMessageDAO> getOlderMessages(TokenItem token, AccountItem accountItem, String nextLink) {
        String accountId = accountItem.getId();
        long time = AccountUtil.getAccountSyncTime(accountId);
        Date date = new Date(DateUtils2.truncateToDay(time));

        // folderId stays null so storeOldMail records an account-level date instead of a folder
        // date.
        String folderId = null;
        if (accountItem.accountType == AccountType.GMAIL) {
            // Gmail asks for up to 100 references across all labels, spam and trash included.
            nextLink = "?includeSpamTrash=true&maxResults=100&q=\"before:" + DateUtils2.formatDate(date) + "\"";
        } else if (accountItem.accountType == AccountType.OUTLOOK) {
            // Outlook asks for up to 200 messages received before the date, newest first.
            nextLink = "?$top=200&$expand=Microsoft.OutlookServices.EventMessage/Event,Attachments($select=Id,Name,ContentType,IsInline,Size),SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')&$filter=ReceivedDateTime lt "
                    + DateUtils2.formatDate(date, "GMT") + "&$orderby=ReceivedDateTime desc";
        }
        return getMessages(token, nextLink).compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL)).flatMap(data -> {
            if (data == null || data.getValues() == null || data.getValues().isEmpty()) {
                return Observable.just(null);
            } else if (data instanceof GMailVO) {
                GMailVO result = (GMailVO) data;
                String body = GmailBatchHelper.buildBatchRequest(result.getValues(), true);
                return batchRequest(accountItem.getToken(), body).flatMap(s -> {
                    // The listing was checked non-empty above, so its last reference exists when
                    // this index is read.
                    return storeOldMail(accountItem, folderId, data, GmailBatchHelper.toMessageDAOs(accountItem, s), ((GMessageVO) result.getValues().get(result.getValues().size() - 1)).id);
                });
            } else {
                List<AllMessageDAO> messageDAOS = new ArrayList<>();
                messageDAOS.add(data);
                return storeOldMail(accountItem, folderId, data, messageDAOS, null);
            }
        });
    }

    /**
     * Converts the fetched DAOs to MessageItems and stores one message's received time as the new
     * sync point, at folder level when folderId is set and at account level when it is null. It
     * always emits the original listing data, not the converted items, and stores nothing when the
     * conversion yields no items.
     */
    private Observable<? extends AllMessageDAO> storeOldMail(AccountItem accountItem, String folderId, AllMessageDAO data, List<AllMessageDAO> messageDAOS, String lastMailId) {
        List<MessageItem> messageItems = GmailBatchHelper.toMessageItems(accountItem, messageDAOS);
        if (messageItems.isEmpty()) {
            return Observable.just(data);
        }
        if (!TextUtils.isEmpty(lastMailId)) {
            // The scan runs backward and stops at the first item whose id matches lastMailId; if
            // no item matches, no date is stored.
            for (int i = messageItems.size() - 1; i >= 0; i--) {
                MessageItem item = messageItems.get(i);
                if (TextUtils.equals(lastMailId, item.id) ) {
                    // store last gmail time
                    if (folderId == null) {
                        AccountUtil.setAccountDate(accountItem.getId(), item.receivedDateTime);
                    } else {
                        // Only the folder id is passed here, while the account-level call above
                        // uses the account id.
                        AccountUtil.setFolderDate(folderId, item.receivedDateTime);
                    }

                    break;
                }
            }
        } else {
            // outlook
            MessageItem last = messageItems.get(messageItems.size() - 1);
            // Without a last id, the final item is used; the Outlook queries above order by
            // ReceivedDateTime descending, so it is the oldest message on the page.
            if (folderId == null) {
                AccountUtil.setAccountDate(accountItem.getId(), last.receivedDateTime);
            } else {
                AccountUtil.setFolderDate(folderId, last.receivedDateTime);
            }
        }
        return Observable.just(data);
    }

    @Override
    public Observable<List<EventItem>> getContactEvents(ArrayList<String> mails) {
        return null;
    }

    @Override
    public Observable<List<EventItem>> getTimeEvents(List<String> ids, boolean isAttendee, int start, int end, String exceptId) {
        return null;
    }

    @Override
    public Observable<EventVO> createEvent(TokenItem token, String calendarId, NewEventVO data) {
        return mOutlookApi.createEvent(token.getToken(), calendarId, data);
    }

    @Override
    public Observable<EventVO> updateEvent(TokenItem token, String eventID, NewEventVO data) {
        return mOutlookApi.updateEvent(token.getToken(), eventID, data);
    }

    @Override
    public Observable<List<EventItem>> getEvents(List<String> eventID) {
        return null;
    }

    @Override
    public Observable<Object> deleteEvent(TokenItem token, String eventID) {
        return mOutlookApi.deleteEvent(token.getToken(), eventID);
    }

    @Override
    public Observable<ListEventVO> syncCalendarEvents(TokenItem token, String calendarId, String deltaLink) {
        return mOutlookApi.syncCalendarEvents(token.getToken(), calendarId, deltaLink);
    }

    @Override
    public Observable<EventVO> getEventById(TokenItem token, String eventID) {
        return mOutlookApi.getEventById(token.getToken(), eventID);
    }

    /**
     * Runs a OneDrive delta sync from the given delta value and emits the changed storage items.
     */
    @Override
    public Observable<OneDriveStorageVO> syncStorage(TokenItem tokenItem, String delta) {
        return mOneDriveApi.syncDataOneDrive(tokenItem.getToken(), delta);
    }

    @Override
    public Observable<OneDriveRecentFileVO> getRecentFiles(TokenItem token) {
        return mOneDriveApi.getRecentFiles(token.getToken());
    }

    /**
     * Opens a OneDrive upload session for a file under the given drive item; the returned session
     * supplies the URL that uploadPartFile sends chunks to.
     */
    @Override
    public Observable<UploadSessionVO> createUploadSession(TokenItem token, String driveId, String fileName) {
        return mOneDriveApi.createUploadSession(token.getToken(), driveId, fileName);
    }

    /**
     * Sends one chunk of a session upload to uploadURL with a Content-Range header computed from
     * the chunk's position and length.
     */
    @Override
    public Observable<Object> uploadPartFile(String uploadURL, long fileLength, long currentPosition, long totalSize, String mimeType, File file) {
        // The range end is inclusive, hence the minus one. For example currentPosition 0,
        // fileLength 327680 and totalSize 1000000 give "bytes 0-327679/1000000".
        long endIndex = currentPosition + fileLength - 1;
        String contentRange = String.format("bytes %d-%d/%d", currentPosition, endIndex, totalSize);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(mimeType),
                        file
                );
        // The declared length and range describe fileLength bytes, so the request body built from
        // file is expected to hold exactly that chunk.
        return mOneDriveApi.uploadPartFile(uploadURL, fileLength, contentRange, requestFile);
    }


    @Override
    public Observable<List<AttachmentItem>> getAllAttachmentFiles(AccountItem accountItem) {
        return null;
    }

    @Override
    public Observable<StorageVO> getOneDriveRoot(TokenItem token) {
        return mOneDriveApi.getOneDriveRoot(token.getToken());
    }

    @Override
    public Observable<OneDriveStorageVO> getOneDriveItems(TokenItem token, String driveId) {
        return mOneDriveApi.getOneDriveItems(token.getToken(), driveId);
    }

    /**
     * Returns the raw Retrofit Response rather than a parsed body, so the caller can read the
     * download location from the response itself.
     */
    @Override
    public Observable<Response<Object>> getDownloadUrl(TokenItem token, String itemId) {
        return mOneDriveApi.getDownloadUrl(token.getToken(), itemId);
    }

    @Override
    public Observable<Object> deleteFile(TokenItem token, String driveId) {
        return mOneDriveApi.deleteFile(token.getToken(), driveId);
    }

    @Override
    public Observable<ViewAllFilesItem> makeAvailableOffline(ViewAllFilesItem item, String folderId) {
        return null;
    }

    @Override
    public Observable<List<ViewAllFilesItem>> getAllOneDriveOfflineFiles(String folderId, String accountId) {
        return null;
    }

    @Override
    public Observable<Object> forwardEvent(TokenItem token, String evnetID, ForwardEventVO data) {
        return mOutlookApi.forwardEvent(token.getToken(), evnetID, data);
    }

    /**
     * The label methods below are Gmail-only; createLabel and renameLabel both send a
     * CreateLabelVO carrying just the name.
     */
    @Override
    public Observable<LabelsVO> getLabels(TokenItem token) {
        return mGmailApi.getLabels(token.getToken());
    }

    @Override
    public Observable<LabelVO> createLabel(TokenItem token, String labelName) {
        return mGmailApi.createLabel(token.getToken(), new CreateLabelVO(labelName));
    }

    @Override
    public Observable<LabelVO> renameLabel(TokenItem token, String labelId, String labelName) {
        return mGmailApi.renameLabel(token.getToken(), labelId, new CreateLabelVO(labelName));
    }

    @Override
    public Observable<Object> deleteLabel(TokenItem token, String labelId) {
        return mGmailApi.deleteLabel(token.getToken(), labelId);
    }

    /**
     * Sends a Gmail batch body, as built by GmailBatchHelper.buildBatchRequest, and emits the raw
     * response text, which GmailBatchHelper.toMessageDAOs parses into message DAOs.
     */
    @Override
    public Observable<String> batchRequest(TokenItem token, String body) {
        return mGmailApi.batchRequest(token.getToken(), body);
    }

}
