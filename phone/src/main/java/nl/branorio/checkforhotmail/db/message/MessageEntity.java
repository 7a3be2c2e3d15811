/*
 * Maps one mail message onto a Realm row and reads it back through getters and setters. The
 * MessageItem constructor copies the item field by field. The body becomes a MessageBodyEntity,
 * each recipient a RecipientRecord tagged with the message's account id, the attachments
 * AttachmentEntity rows and any event an EventRecord. deleteLocal removes those owned rows with
 * the message but keeps the event. Several fields have two accessors that read the same value,
 * such as getId and getMessageId, or getFolderId and getParentFolderId.
 */
package nl.branorio.checkforhotmail.db.message;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.event.EventRecord;

/**
 * A stored message. folderId holds the parent folder id; for Gmail it holds the comma-separated
 * label ids, which is why queries match it with contains. wellKnownName is the well-known name
 * of that folder.
 */
public class MessageEntity extends RealmObject {

    /**
     * Realm keeps primary key values unique, so no two stored messages share an id; isLocalOnly
     * also tests this value.
     */
    @PrimaryKey
    private String id;

    private String conversationId;

    private String accountId;

    /**
     * The MessageItem constructor does not fill this, so it stays null until setAccountName is
     * called.
     */
    private String accountName;

    private String subject;

    private MessageBodyEntity body;

    private String bodyPreview;

    private String importance;

    /**
     * Null when the item had no sender, which is the only case where getSenderName falls back to
     * fromName.
     */
    private RecipientRecord sender;

    /**
     * Kept apart from sender: the constructor builds a separate record for each, even when both
     * hold the same address.
     */
    private RecipientRecord from;

    /**
     * Not copied by the MessageItem constructor, so it stays null until setFromName is called.
     */
    private String fromName;

    private RealmList<RecipientRecord> toRecipients;

    private RealmList<RecipientRecord> ccRecipients;

    private RealmList<RecipientRecord> bccRecipients;

    private RealmList<RecipientRecord> replyTo;

    private boolean isRead;

    private boolean isDraft;

    private boolean isFlagged;

    /**
     * Not set by the MessageItem constructor and has only a setter here, so it starts false.
     */
    private boolean isLocalDraft;

    private boolean hasAttachments;

    private String folderId;

    private String wellKnownName;

    /**
     * receivedTime and createdTime come from the item's receivedDateTime and createdDateTime;
     * sentTime and modifiedTime are not copied and stay 0 until their setters run.
     */
    private int receivedTime;

    private int sentTime;

    private int createdTime;

    private int modifiedTime;

    private String internetMessageId;

    private String inferenceClassification;

    private String type;

    private String meetingMessageType;

    /**
     * Both attachment lists are non-null after the MessageItem constructor, even when empty, but
     * null after the no-argument constructor.
     */
    private RealmList<AttachmentEntity> attachments;

    private RealmList<AttachmentEntity> inlineAttachments;

    /**
     * Null unless the item reported hasEvent; deleteLocal leaves it in place.
     */
    private EventRecord event;

    public MessageEntity() {
    }

    /**
     * Writes everything MessageItem(MessageEntity) reads back.
     */
    public MessageEntity(MessageItem item) {
        this.id = item.id;
        this.conversationId = item.conversationId;
        this.accountId = item.accountId;
        this.subject = item.subject;
        // A null item body leaves body null rather than creating an empty MessageBodyEntity.
        if (item.body != null) {
            this.body = new MessageBodyEntity(item.body.contentType, item.body.content);
        }
        this.bodyPreview = item.bodyPreview;
        this.importance = item.importance;
        // record returns null for a missing sender or from, so neither field gets an empty record.
        this.sender = record(item.accountId, item.sender);
        this.from = record(item.accountId, item.from);
        // RecipientRecord.from turns a null list into an empty RealmList. For example, two
        // to-recipients and no cc list give a toRecipients of size 2 and a ccRecipients of size 0,
        // each record carrying item.accountId.
        this.toRecipients = RecipientRecord.from(item.accountId, item.toRecipients);
        this.ccRecipients = RecipientRecord.from(item.accountId, item.ccRecipients);
        this.bccRecipients = RecipientRecord.from(item.accountId, item.bccRecipients);
        this.replyTo = RecipientRecord.from(item.accountId, item.replyTo);
        this.isRead = item.isRead;
        this.isDraft = item.isDraft;
        this.isFlagged = item.isFlagged;
        this.hasAttachments = item.hasAttachments;
        // wellKnownName is not set here and stays null until setWellKnownName or setFolderName is
        // called.
        this.folderId = item.parentFolderId;
        this.receivedTime = item.receivedDateTime;
        this.createdTime = item.createdDateTime;
        this.internetMessageId = item.internetMessageId;
        this.inferenceClassification = item.inferenceClassification;
        this.type = item.type;
        this.meetingMessageType = item.meetingMessageType;
        // fromItems also maps null to an empty list; each AttachmentItem becomes a new, unmanaged
        // AttachmentEntity.
        this.attachments = AttachmentEntity.fromItems(item.attachments);
        this.inlineAttachments = AttachmentEntity.fromItems(item.inlineAttachments);
        if (item.hasEvent()) {
            this.event = new EventRecord(item.event);
        }
    }

    /**
     * Tags the record with the message's account id; a null item gives null.
     */
    private static RecipientRecord record(String accountId, RecipientItem item) {
        return item == null ? null : new RecipientRecord(accountId, item.name, item.address);
    }

    /**
     * Same value as getId.
     */
    public String getMessageId() {
        return id;
    }

    public String getParentFolderId() {
        return folderId;
    }

    public void setParentFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Reads wellKnownName, which both setFolderName and setWellKnownName write.
     */
    public String getParentFolderName() {
        return wellKnownName;
    }

    public void setFolderName(String wellKnownName) {
        this.wellKnownName = wellKnownName;
    }

    public int getReceivedDateTime() {
        return receivedTime;
    }

    public int getCreatedDateTime() {
        return createdTime;
    }

    public void setPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    /**
     * The sender's name, or the stored from name when there is no sender.
     */
    public String getSenderName() {
        // The fallback applies only when the sender record itself is null. A sender whose name is
        // null yields null, not fromName. For example, with sender null and fromName set, that
        // name is returned.
        return sender != null ? sender.getName() : fromName;
    }

    public boolean hasEvent() {
        return event != null;
    }

    /**
     * True while the message exists only here, under an id made by DataUtils.generateId.
     */
    public boolean isLocalOnly() {
        return DataUtils.isLocalId(id);
    }

    /**
     * Deletes the message with the records it owns: body, recipients and attachments. The event
     * is a calendar row of its own and stays.
     */
    public void deleteLocal() {
        // Owned rows are collected into a plain list first for two reasons. Realm removes a
        // deleted object from every RealmList linking to it, which would change the lists while
        // they are walked. Also, this message's fields can no longer be read once it is deleted.
        List<RealmObject> owned = new ArrayList<>();
        owned.add(body);
        owned.add(sender);
        owned.add(from);
        addAll(owned, toRecipients);
        addAll(owned, ccRecipients);
        addAll(owned, bccRecipients);
        addAll(owned, replyTo);
        addAll(owned, attachments);
        addAll(owned, inlineAttachments);
        for (RealmObject object : owned) {
            // isValid skips a row already deleted earlier in this loop, for example one record set
            // as both sender and from through the setters. isManaged skips rows that were never
            // stored. A null body, sender or from is skipped by the null check. Realm deletes need
            // an open write transaction.
            if (object != null && object.isManaged() && object.isValid()) {
                object.deleteFromRealm();
            }
        }
        // The message row goes last, with none of the checks above, so the message must itself be
        // managed and valid.
        deleteFromRealm();
    }

    /**
     * Skips null lists, which an entity built by the no-argument constructor, or given null
     * through a setter, can hold.
     */
    private static void addAll(List<RealmObject> owned, List<? extends RealmObject> list) {
        if (list != null) {
            owned.addAll(list);
        }
    }

    /**
     * Same value as getMessageId.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public MessageBodyEntity getBody() {
        return body;
    }

    public void setBody(MessageBodyEntity body) {
        this.body = body;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public void setBodyPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public RecipientRecord getSender() {
        return sender;
    }

    public void setSender(RecipientRecord sender) {
        this.sender = sender;
    }

    public void setFrom(RecipientRecord from) {
        this.from = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * Null for an entity built by the no-argument constructor until a list is set.
     */
    public RealmList<RecipientRecord> getToRecipients() {
        return toRecipients;
    }

    public void setToRecipients(RealmList<RecipientRecord> toRecipients) {
        this.toRecipients = toRecipients;
    }

    public RealmList<RecipientRecord> getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(RealmList<RecipientRecord> ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public RealmList<RecipientRecord> getBccRecipients() {
        return bccRecipients;
    }

    public void setBccRecipients(RealmList<RecipientRecord> bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public RealmList<RecipientRecord> getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(RealmList<RecipientRecord> replyTo) {
        this.replyTo = replyTo;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public void setLocalDraft(boolean isLocalDraft) {
        this.isLocalDraft = isLocalDraft;
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    /**
     * Same field as getParentFolderId and setParentFolderId.
     */
    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Same field as getParentFolderName.
     */
    public String getWellKnownName() {
        return wellKnownName;
    }

    public void setWellKnownName(String wellKnownName) {
        this.wellKnownName = wellKnownName;
    }

    /**
     * Same value as getReceivedDateTime.
     */
    public int getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(int receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setSentTime(int sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Same value as getCreatedDateTime.
     */
    public int getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(int createdTime) {
        this.createdTime = createdTime;
    }

    public void setModifiedTime(int modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getInternetMessageId() {
        return internetMessageId;
    }

    public String getInferenceClassification() {
        return inferenceClassification;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeetingMessageType() {
        return meetingMessageType;
    }

    public RealmList<AttachmentEntity> getAttachments() {
        return attachments;
    }

    public void setAttachments(RealmList<AttachmentEntity> attachments) {
        this.attachments = attachments;
    }

    public RealmList<AttachmentEntity> getInlineAttachments() {
        return inlineAttachments;
    }

    public void setInlineAttachments(RealmList<AttachmentEntity> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
    }

    /**
     * Null exactly when hasEvent returns false.
     */
    public EventRecord getEvent() {
        return event;
    }
}
