package nl.branorio.checkforhotmail.module.detail.conversation;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.FolderMessageItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.composing.ComposingPresenter;
import nl.branorio.checkforhotmail.module.detail.view.ConversationView;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.NetworkUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * One conversation page. The conversation is read from the store (or fetched and stored when it
 * is not there) and marked read. Actions on the whole conversation (delete, archive, spam, move,
 * schedule) are done in the store under one transaction id, and the host returns the id to the
 * list, which sends the transaction when its undo bar goes. Flag and read changes are queued for
 * the server at once. The view is the host activity; the page itself is the listener.
 */
public class ConversationPresenter extends BasePresenter<ConversationView> {

    /** Where a message leaves the last folder it can be seen in (the trash of the trash). */
    private static final String HIDDEN_FOLDER_ID = "you_can_not_see_it_any_more";

    private final ConversationContract.Listener<?> listener;

    private String accountId;
    private String folderId;
    private int folderType;
    private String conversationId;
    private int viewMode;
    private ConversationItem conversation;

    public ConversationPresenter(ConversationContract.Listener<?> listener, ConversationView view,
                                 SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
        this.listener = listener;
    }

    public void initialize(int position, int count, String accountId, String folderId, int folderType,
                           String conversationId, String messageId, int viewMode) {
        this.accountId = accountId;
        this.folderId = folderId;
        this.folderType = folderType;
        this.conversationId = conversationId;
        this.viewMode = viewMode;
        listener.showLoading();
        ConversationItem stored = dataSource.getConversationOffline(conversationId).toBlocking().first();
        boolean hasStored = stored != null && stored.messages != null && !stored.messages.isEmpty();
        if (hasStored) {
            onConversationLoaded(stored);
        }
        // The stored copy is shown first; the server's copy, with the attachments' details, follows.
        AccountItem account = getAccount();
        if (account == null || !NetworkUtils.isConnected()) {
            if (!hasStored) {
                mvpView.hideProgress();
                listener.onDismissRequested();
            }
            return;
        }
        addSubscription(dataSource.getConversationOnline(account.getToken(), conversationId, account)
                .compose(transformer())
                .subscribe(item -> {
                    if (item != null || !hasStored) {
                        onConversationLoaded(item);
                    }
                }, error -> {
                    mvpView.hideProgress();
                    handleError(error);
                }));
    }

    private void onConversationLoaded(ConversationItem item) {
        if (mvpView == null) {
            return;
        }
        mvpView.hideProgress();
        if (item == null || item.messages == null || item.messages.isEmpty()) {
            listener.onDismissRequested();
            return;
        }
        item.id = conversationId;
        conversation = item;
        listener.showMessages(item.messages);
        if (hasUnread(item.messages)) {
            markRead(true);
        }
    }

    private static boolean hasUnread(List<MessageItem> messages) {
        for (MessageItem message : messages) {
            if (!message.isRead) {
                return true;
            }
        }
        return false;
    }

    private String sourceFolder() {
        return folderId != null ? folderId : (conversation != null && conversation.folder != null ? conversation.folder.id : "");
    }

    private void markRead(boolean read) {
        String from = sourceFolder();
        dataSource.markReadConversation(conversation, read, from, from)
                .subscribe(result -> queueActions(), this::handleError);
    }

    /** The flag and read changes stored for the account go to the server. */
    private void queueActions() {
        AccountItem account = getAccount();
        if (account != null) {
            SyncDataService.queueAccountActions(context, account);
        }
    }

    public AccountItem getAccount() {
        return AccountUtil.getAccount(accountId);
    }

    public String getFolderName() {
        AccountItem account = getAccount();
        FolderItem folder = account == null || folderId == null ? null : account.getFolderById(folderId);
        return folder == null ? null : folder.displayName;
    }

    public boolean isFlagged(List<MessageItem> messages) {
        for (MessageItem message : messages) {
            if (message.isFlagged) {
                return true;
            }
        }
        return false;
    }

    public boolean isMuted() {
        return AccountUtil.getMutedConversationIds(accountId).contains(conversationId);
    }

    /** The conversation's notifications are switched off or on again (AccountUtil's muted list). */
    public void toggleMute() {
        Collection<String> muted = AccountUtil.getMutedConversationIds(accountId);
        if (!muted.remove(conversationId)) {
            muted.add(conversationId);
        }
        PreferenceUtils.saveString("key_muted_conversations_" + accountId, new Gson().toJson(new ArrayList<>(muted)));
        listener.refreshSubject(null);
    }

    /** The all-accounts view (901) has no one folder to move from. */
    public boolean isMoveRestricted() {
        return viewMode == 901;
    }

    /** Drafts and the outbox are not moved. */
    public boolean isMoveUnavailable() {
        return folderType == OutlookFolder.Draft.ordinal() || folderType == OutlookFolder.Outbox.ordinal();
    }

    /** Asks the page for the time the conversation comes back (answered by scheduleMessages). */
    public void schedule() {
        listener.showScheduleDialog();
    }

    public void moveConversation(String folderId) {
        listener.chooseFolder(folderId, getAccount());
    }

    /** The conversation goes to the trash; from the trash it leaves every folder. */
    public void deleteConversation() {
        AccountItem account = getAccount();
        FolderItem trash = account == null ? null : account.getTrashFolder();
        if (trash == null || conversation == null) {
            return;
        }
        String destination = TextUtils.equals(trash.id, folderId) ? HIDDEN_FOLDER_ID : trash.id;
        performAction(20006, conversation.messages, destination, 0L);
    }

    /** Flags every message of the conversation, or unflags them when one is flagged. */
    public void toggleFlag(List<MessageItem> messages) {
        if (conversation == null) {
            return;
        }
        boolean flag = !isFlagged(messages);
        String from = sourceFolder();
        for (MessageItem message : messages) {
            message.isFlagged = flag;
        }
        // flagConversation stores the opposite of the flag it is given.
        dataSource.flagConversation(conversation, !flag, from, from)
                .subscribe(result -> queueActions(), this::handleError);
        listener.refreshSubject(messages);
    }

    /** The conversation is marked unread and the page closes. */
    public void markAsUnread(List<MessageItem> messages) {
        if (conversation == null) {
            return;
        }
        markRead(false);
        mvpView.onActionCompleted(0, null, new ArrayList<>(), Collections.singletonList(conversationId));
    }

    /** Undo of a send: the message stays a draft. */
    public void cancelSending(String conversationId) {
        ComposingPresenter.keepAsDraft(conversationId);
    }

    /**
     * A message was shown or opened (the row tells it on bind and on each tap of its header, after
     * it flipped its own expand state): an open unread message is marked read.
     */
    public void onMessageClick(MessageItem message, int position) {
        if (!message.isExpanded || message.isRead) {
            return;
        }
        ConversationItem single = new ConversationItem(message.id);
        single.messages.add(message);
        String from = sourceFolder();
        dataSource.markReadConversation(single, true, from, from)
                .subscribe(result -> queueActions(), this::handleError);
    }

    public void expandMessage(int position, List<MessageItem> messages) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        MessageItem message = messages.get(position);
        if (!message.isExpanded) {
            message.isExpanded = true;
            listener.updateMessage(position, message);
        }
    }

    /** The attachment is fetched by DownloadService, with its notification, and opened when done. */
    public void downloadAttachment(int index, String messageId, AttachmentItem attachment) {
        attachment.isDownloading = true;
        DownloadService.startDownload(context, accountId, conversationId, messageId, index, attachment, true);
    }

    public void downloadAllAttachments(int index, MessageItem message) {
        if (message.attachments == null || message.attachments.isEmpty()) {
            return;
        }
        DownloadService.startDownloads(context, accountId, conversationId, message.id, index, message.attachments);
    }

    /**
     * One message leaves the folder. When it was the last one of the conversation here
     * (childCount 1), the page closes and the list is told, as for the whole conversation.
     */
    public void moveMessage(int action, int position, int childCount, MessageItem message, String destinationId) {
        String transactionId = UUID.randomUUID().toString();
        ConversationItem single = new ConversationItem(message.id);
        single.accountId = message.accountId;
        single.messages.add(message);
        dataSource.moveToFolder(single, destinationId, sourceFolder(), transactionId)
                .subscribe(result -> { }, this::handleError);
        if (childCount <= 1) {
            mvpView.onActionCompleted(action, transactionId, Collections.singletonList(conversationId), new ArrayList<>());
        } else {
            listener.removeMessage(position);
            SyncDataService.queueTransactionActions(context, transactionId);
        }
    }

    public void compose(ComposingActivity.ComposeType type, MessageItem message) {
        listener.startComposing(type, message.id, accountId);
    }

    /**
     * The row's answer to the invitation of the message (the row sends action 10 with the response
     * it stored on the event): sent now, not sent, or sent with a comment.
     */
    public void respondToInvitation(MessageItem message, List<MessageItem> messages) {
        EventItem event = message.event;
        if (event == null || event.responseStatus == null) {
            return;
        }
        OutlookField.Event.ResponseType type = OutlookField.Event.ResponseType.valueOf(event.responseStatus.response);
        listener.showSendResponseOptions((DialogInterface dialog, int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    sendResponse(event, type, null, true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    sendResponse(event, type, null, false);
                    break;
                default:
                    listener.showResponseInput(comment -> sendResponse(event, type, comment, true));
                    break;
            }
        });
    }

    private void sendResponse(EventItem event, OutlookField.Event.ResponseType type, String comment, boolean send) {
        AccountItem account = getAccount();
        if (account == null) {
            return;
        }
        String action;
        switch (type) {
            case Accepted:
                action = "accept";
                break;
            case TentativelyAccepted:
                action = "tentativelyaccept";
                break;
            default:
                action = "decline";
                break;
        }
        addSubscription(dataSource.sendEventResponse(account.getToken(), event.id, action, new ResponseVO(comment, send))
                .compose(transformer())
                .subscribe(result -> { }, this::handleError));
    }

    /** The events of the accounts' people in the invitation's days (events of the invitation left out). */
    public void checkAvailability(int position, List<String> accounts, int start, int end, String eventId) {
        addSubscription(dataSource.getTimeEvents(accounts, true, start, end, eventId)
                .compose(transformer())
                .subscribe(events -> listener.setEventAvailability(events, position), this::handleError));
    }

    /** A cancelled invitation's event is removed from the calendar (the row sends 13 for it). */
    public void removeCancelledEvent(List<MessageItem> messages, EventItem event) {
        AccountItem account = getAccount();
        if (account == null || event == null) {
            return;
        }
        for (MessageItem message : messages) {
            if (message.event == event) {
                message.event = null;
            }
        }
        addSubscription(dataSource.deleteEvent(account.getToken(), event.id)
                .compose(transformer())
                .subscribe(result -> { }, this::handleError));
    }

    /**
     * The messages go to the Scheduled folder and come back at the time given (an alarm per
     * message, SchedulerReceiver). Time 0 in the Scheduled folder takes them back to the inbox now.
     */
    public void scheduleMessages(FolderMessageItem item, long time, boolean inScheduled) {
        AccountItem account = getAccount();
        if (account == null || conversation == null) {
            return;
        }
        if (time == 0L) {
            FolderItem inbox = account.getInboxFolder();
            if (inScheduled && inbox != null) {
                performAction(20002, conversation.messages, inbox.id, 0L);
            }
            return;
        }
        FolderItem scheduled = account.getScheduledFolder();
        if (scheduled == null) {
            return;
        }
        for (MessageItem message : conversation.messages) {
            AnalyticsUtils.scheduleMessage(message, time);
        }
        if (inScheduled) {
            listener.onDismissRequested();
        } else {
            performAction(20002, conversation.messages, scheduled.id, time);
        }
    }

    /** The whole conversation goes to the destination folder; the list is given the transaction. */
    public void performAction(int action, List<MessageItem> messages, String destinationId, long time) {
        if (conversation == null || destinationId == null) {
            return;
        }
        String transactionId = UUID.randomUUID().toString();
        String from = sourceFolder();
        if (TextUtils.equals(from, destinationId)) {
            return;
        }
        dataSource.moveToFolder(conversation, destinationId, from, transactionId)
                .subscribe(result -> { }, this::handleError);
        mvpView.onActionCompleted(action, transactionId, Collections.singletonList(conversationId), new ArrayList<>());
    }

    /** A reply or forward was sent: the conversation is read again. */
    public void onComposeResult(Intent data) {
        ConversationItem item = dataSource.getConversationOffline(conversationId).toBlocking().first();
        if (item != null && item.messages != null && !item.messages.isEmpty()) {
            item.id = conversationId;
            conversation = item;
            listener.showMessages(item.messages);
        }
        if (!data.getBooleanExtra("result_is_draft", false)) {
            listener.showSendingUndo(data.getStringExtra("result_new_email_id"));
        }
    }

    /**
     * The folder chosen in the folder-missing dialog (schedule 20002, archive 20004) becomes the
     * account's folder for that action, and the action goes on with it.
     */
    public void moveToFolder(int action, String folderId, FolderMessageItem data) {
        AccountItem account = getAccount();
        if (account == null || conversation == null) {
            return;
        }
        String key = action == 20004 ? OutlookField.Mapping.FOLDER_ARCHIVE : OutlookField.Mapping.FOLDER_SCHEDULE;
        PreferenceUtils.saveString(account.getId() + key, folderId);
        if (action == 20002) {
            listener.showScheduleDialog();
        } else {
            performAction(action, conversation.messages, folderId, 0L);
        }
    }

    /** The folder named in the dialog is created on the server and kept on the account first. */
    public void moveToNewFolder(int action, FolderItem folder, FolderMessageItem data) {
        AccountItem account = getAccount();
        if (account == null || conversation == null) {
            return;
        }
        addSubscription(dataSource.createFolder(account.getToken(), folder.displayName)
                .compose(transformer())
                .subscribe(created -> {
                    account.addFolder(new FolderItem(created));
                    AccountUtil.save(account);
                    moveToFolder(action, created.id, data);
                }, this::handleError));
    }
}
