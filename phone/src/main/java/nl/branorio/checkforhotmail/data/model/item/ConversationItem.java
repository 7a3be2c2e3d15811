package nl.branorio.checkforhotmail.data.model.item;

import android.text.TextUtils;

import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * Conversation row built from messages. Unread, flag, importance, attachments and date summarise
 * only the messages that belong to the conversation's folder.
 */
public class ConversationItem extends BaseItem implements Serializable {

    public String accountId;
    public String id;
    public String messageId;
    public String accountEmail;
    public String accountName;

    public int receivedDateTime;
    public OutlookField.Message.Importance mImportance;

    public boolean isUnread;
    public boolean hasAttachments;

    public int messageInFolderCount = 0;

    public boolean isFlagged;
    public boolean isMute;
    public boolean isSelect;
    public boolean isOnline;
    public transient int itemId;

    public List<MessageItem> messages;

    public List<RecipientItem> senders;

    public List<RecipientItem> receivers;

    public FolderItem folder;

    public ConversationItem(String id){
        this.id=id;
        this.messages=new ArrayList<>();
    }

    public ConversationItem(String folderId, RealmResults<MessageEntity> messages) {
        this(folderId, null, messages, false);
    }

    /**
     * If messages is null or empty, or converts to nothing, this.messages stays null and no other
     * field is set.
     */
    public ConversationItem(String folderId, String folderDisplayName, List<MessageEntity> messages, boolean isForcedRead) {
        if (messages != null && !messages.isEmpty()) {
            this.messages = MessageItem.from(messages, isForcedRead);
            if (!this.messages.isEmpty()) {
                addConversationInfo(folderId, folderDisplayName);
            }
        }
    }

    public ConversationItem(String folderid,MessageEntity message) {
        if (message != null) {
            this.messages = new ArrayList<>();
            this.messages.add(new MessageItem(message));
            if (!this.messages.isEmpty()) {

                addConversationInfo(folderid,null);
            }

        }
    }
    /**
     * Returns true when the recipient should be added. Blank addresses always pass, so they are
     * never de-duplicated. Otherwise the account's own address and entries already in the list (by
     * equals) are rejected.
     */
    private boolean noExist(String accountEmail, RecipientItem recipientItem, List<RecipientItem> listRecipientItems){
        if (TextUtils.isEmpty(recipientItem.address))
        return true;

        return  !(TextUtils.equals(accountEmail, recipientItem.address) || listRecipientItems.contains(recipientItem));
    }

    public ConversationItem(String folderId, List<MessageItem> messages) {
        if (messages != null && !messages.isEmpty()) {
            this.messages = new ArrayList<>();
            this.messages.addAll(messages);
            if (!this.messages.isEmpty()) {
                addConversationInfo(folderId, null);
            }
        }
    }

    public ConversationItem(String id,FolderItem folderItems){
        this.id=id;
        this.folder=folderItems;
        this.messages=new ArrayList<>();
    }

    public ConversationItem(MessageEntity message, String folderId, int mode) {
        id = message.getConversationId();
        messageId = message.getId();
        accountId = message.getAccountId();
        // Mode 901 takes the folder from the message itself. Other modes use the given folder id
        // and copy its type from the account's folder.
        if (mode == 901) {
            folder = new FolderItem(message.getParentFolderId());
            folder.type = OutlookFolder.getOrdinal(message.getParentFolderName());
        } else {
            folder = new FolderItem(folderId);
            if (!TextUtils.isEmpty(folderId)) {
                FolderItem folderById = AccountUtil.getAccount(accountId).getFolderById(folderId);
                if (folderById != null) {
                    folder.type = folderById.type;
                }
            }
        }
    }

    /**
     * accountEmail must be set before calculateInfo runs, so that the user's own address is left
     * out of senders and receivers.
     */
    private void addConversationInfo(String messagFolderId, String folderDisplayName) {
        MessageItem messageFirst = latest();
        accountId = messageFirst.accountId;
        AccountItem accountItem = AccountUtil.getAccount(accountId);
        if (accountItem != null) {
            accountEmail = accountItem.getEmail();
            accountName = accountItem.getName();
        }

        // With the related-email preference on (default true), messages share the conversation id
        // and group together. With it off, each message id becomes its own row.
        id = PreferenceUtils.getBoolean("key_show_related_email", true) ?
                messageFirst.conversationId : messageFirst.id;

        // accountItem is dereferenced here whenever a folder id is given.
        folder = TextUtils.isEmpty(messagFolderId) ? null : accountItem.getFolderById(messagFolderId);
        if (folder == null && folderDisplayName != null)
            folder = accountItem.getFolderByName(folderDisplayName);
        // Only an empty, non-null folder id seeds receivedDateTime from the latest message. Later,
        // calculateGeneralField only ever raises it.
        if (folder == null && messagFolderId != null && messagFolderId.isEmpty())
            receivedDateTime = messageFirst.receivedDateTime;

        isMute = AccountUtil.getMutedConversationIds(accountId).contains(messageFirst.conversationId);

        calculateInfo();
    }
    /**
     * Resets every summary field first, so this can be rerun after messages change.
     */
    public void calculateInfo() {
        messageInFolderCount = 0;
        isFlagged = false;
        isUnread = false;
        mImportance = OutlookField.Message.Importance.Normal;
        hasAttachments = false;
        senders = new ArrayList<>();
        receivers = new ArrayList<>();

        boolean isMessageInFolder;
        for (MessageItem item : messages) {
            if(item.sender != null) {
                if (noExist(accountEmail, item.sender, senders))
                    senders.add(item.sender);
            }
            filterList(item.toRecipients, receivers);
            filterList(item.ccRecipients, receivers);
            filterList(item.bccRecipients, receivers);

            // A null folder, or a folder id containing "ALL_MAIL", counts every message. The check
            // uses contains, so a partial id match also counts.
            isMessageInFolder = (folder == null)
                    || item.parentFolderId.contains(folder.id)
                    || folder.id.contains("ALL_MAIL");
            if (isMessageInFolder) {
                // Only messages that belong to the folder are counted
                messageInFolderCount ++ ;
                calculateGeneralField(item);
            }
        }
    }
    /**
     * Whether at least one message of this conversation belongs to its folder.
     */
    public boolean isValidConversation() {
        return messageInFolderCount > 0;
    }

    private void calculateGeneralField(MessageItem item) {
        if (item.receivedDateTime > receivedDateTime)
            receivedDateTime = item.receivedDateTime;
        if (item.isFlagged)
            isFlagged = true;
        if (!item.isRead)
            isUnread = true;
        OutlookField.Message.Importance importance = item.getImportance();
        // Keeps the highest ordinal seen, starting from Normal. An importance with a lower ordinal
        // than Normal never wins.
        if (importance.ordinal() > mImportance.ordinal())
            mImportance = importance;
        if (item.hasAttachments)
            hasAttachments = true;
    }

    private void filterList(List<RecipientItem> items, List<RecipientItem> dest) {
        if (items != null && !items.isEmpty()) {
            for (RecipientItem item : items) {
                // Without a known account email, recipients are added with no de-duplication.
                if(accountEmail != null){
                    if (noExist(accountEmail, item, dest))
                        dest.add(item);
                }
                else {
                    dest.add(item);
                }
            }
        }
    }

    /**
     * In folders whose id contains "DRAFT", the first message whose id starts with "r" is
     * preferred. Otherwise the first message is returned, which throws on an empty list.
     */
    public MessageItem latest() {
        if(folder!=null)
            if(!TextUtils.isEmpty(folder.id)&&(folder.id.contains("DRAFT"))){
                for(int i=0;i<messages.size();i++){
                    if(messages.get(i)!=null) {
                        if (!TextUtils.isEmpty(messages.get(i).id) && (messages.get(i).id.startsWith("r"))) {
                            return messages.get(i);
                        }
                    }
                }
            }
        return messages.get(0);
    }

    public int getCount(){
        return messages.size();
    }
    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Conversations are equal when their ids match, regardless of folder or messages.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ConversationItem){
            ConversationItem conv = (ConversationItem)o;
            return TextUtils.equals(id, conv.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
