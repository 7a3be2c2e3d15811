/*
 * Turns message data from one of two sources into a single model for the rest of the app. One
 * source is a MessageDAO, given with an account id that is used to resolve the parent folder and
 * tag each recipient; the other is a stored MessageEntity read from the Realm database. Each
 * constructor copies the scalar fields, then converts the nested body, recipients, attachments and
 * event into their own item types. The static from helpers apply these constructors to whole lists
 * and return an empty list for null input. Fields marked @Expose are the ones Gson handles when it
 * is set to honour that annotation.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.db.message.MessageBodyEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentDTO;
import nl.branorio.checkforhotmail.data.model.vo.MessageBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;

public class MessageItem extends BaseItem implements Serializable {

    /**
     * Marked transient, so Java serialization and Gson's default settings both skip this list.
     */
    public transient List<EventItem> listEventAvailability = null;

    public int webScalePercent = -1;

    public int webHeight = -1;

    @Expose
    public String id;

    @Expose
    public int createdDateTime;

    @Expose
    public int receivedDateTime;

    @Expose
    public String internetMessageId;

    @Expose
    public String subject;

    @Expose
    public Body body;

    @Expose
    public String bodyPreview;

    @Expose
    public String importance;

    @Expose
    public String parentFolderId;

    @Expose
    public RecipientItem sender;

    @Expose
    public RecipientItem from;

    @Expose
    public List<RecipientItem> toRecipients;

    @Expose
    public List<RecipientItem> ccRecipients;

    @Expose
    public List<RecipientItem> bccRecipients;

    @Expose
    public String conversationId;

    @Expose
    public boolean isRead;

    @Expose
    public boolean isDraft;

    @Expose
    public String webLink;

    @Expose
    public String inferenceClassification;

    @Expose
    public String lastModifiedDateTime;

    @Expose
    public String changeKey;

    @Expose
    public boolean isReadReceiptRequested;

    public boolean isExpanded;

    public boolean isMessageReceive;

    public String accountId;

    public boolean isFlagged;

    @Expose
    public String type;

    @Expose
    public String meetingMessageType;

    public EventItem event;

    @Expose
    public boolean hasAttachments;

    @Expose
    public String sentDateTime;

    @Expose
    public List<AttachmentItem> attachments;

    @Expose
    public List<AttachmentItem> inlineAttachments;

    @Expose
    public List<RecipientItem> replyTo;

    public StatusItem responseStatus;

    /**
     * Builds from a DAO. The account id is stored and also passed down to recipients and the
     * event. The attachment lists always end up non-null here, but replyTo and from are left
     * unset.
     */
    public MessageItem(String accountId, MessageDAO dao) {
        this.accountId = accountId;
        this.id = dao.getId();
        this.createdDateTime = dao.getCreatedTime();
        this.receivedDateTime = dao.getReceivedTime();
        this.internetMessageId = dao.getInternetMessageId();
        this.subject = dao.getSubject();
        if (dao.getMessageBody() != null) {
            this.body = new Body(dao.getMessageBody());
        }
        this.bodyPreview = dao.getBodyPreview();
        this.importance = dao.getImportant();
        // The parent folder id is looked up per account, so the DAO needs the account id to
        // resolve it.
        this.parentFolderId = dao.getParentId(accountId);
        if (dao.getSender() != null) {
            this.sender = new RecipientItem(accountId, dao.getSender());
        }
        this.toRecipients = convert(accountId, dao.getToRecipients());
        this.ccRecipients = convert(accountId, dao.getCcRecipients());
        this.bccRecipients = convert(accountId, dao.getBccRecipients());
        this.conversationId = dao.getConversationId();
        this.isRead = dao.isRead();
        this.isDraft = dao.isDraft();
        this.inferenceClassification = dao.getInferenceClassification();
        this.isFlagged = dao.isFlagged();
        // Called before the event fields are read. It replaces both attachment lists with new ones
        // and may set hasAttachments.
        parseAttachments(dao);

        this.type = dao.getType();
        this.meetingMessageType = dao.getMeetingMessageType();
        if (dao.isEvent()) {
            event = new EventItem(accountId, dao.getEvent());
        }
    }

    public MessageItem(MessageEntity entity) {
        this(entity, false);
    }

    /**
     * One flag drives both skips. For example, new MessageItem(entity, true) leaves both body and
     * attachments unset.
     */
    public MessageItem(MessageEntity entity, boolean skipBody) {
        this(entity, skipBody, skipBody);
    }

    /**
     * Builds from a stored entity. Unlike the DAO path, this one fills replyTo and responseStatus.
     * It takes accountId from the entity itself.
     */
    public MessageItem(MessageEntity entity, boolean skipBody, boolean skipAttachments) {
        this.id = entity.getId();
        this.conversationId = entity.getConversationId();
        this.subject = entity.getSubject();
        this.createdDateTime = entity.getCreatedDateTime();
        this.receivedDateTime = entity.getReceivedDateTime();
        this.internetMessageId = entity.getInternetMessageId();
        this.subject = entity.getSubject();
        if (!skipBody && entity.getBody() != null) {
            this.body = new Body(entity.getBody());
        }
        this.bodyPreview = entity.getBodyPreview();
        this.importance = entity.getImportance();
        if (entity.getSender() != null) {
            this.sender = new RecipientItem(entity.getSender());
        }
        this.toRecipients = convert(entity.getToRecipients());
        this.ccRecipients = convert(entity.getCcRecipients());
        this.bccRecipients = convert(entity.getBccRecipients());
        this.isRead = entity.isRead();
        this.isDraft = entity.isDraft();
        this.isFlagged = entity.isFlagged();
        this.parentFolderId = entity.getParentFolderId();
        this.inferenceClassification = entity.getInferenceClassification();
        this.accountId = entity.getAccountId();
        this.type = entity.getType();
        this.meetingMessageType = entity.getMeetingMessageType();
        // Computed before the skip check, so hasAttachments is still correct when the attachment
        // lists are left null. Inline attachments are not counted.
        this.hasAttachments = entity.getAttachments() != null && !entity.getAttachments().isEmpty();
        if (!skipAttachments) {
            this.attachments = AttachmentItem.from(entity.getAttachments());
            this.inlineAttachments = AttachmentItem.from(entity.getInlineAttachments());
        }
        this.replyTo = convert(entity.getReplyTo());
        // The response status is copied only when the stored event carries one; otherwise it stays
        // null even though event is set.
        if (entity.hasEvent()) {
            if (entity.getEvent().getResponseStatus() != null) {
                this.responseStatus = new StatusItem(entity.getEvent().getResponseStatus());
            }
            this.event = new EventItem(entity.getEvent());
        }
    }

    /**
     * When the DAO has no attachment data, both lists stay empty and hasAttachments keeps its
     * default of false.
     */
    private void parseAttachments(MessageDAO dao) {
        this.attachments = new ArrayList<>();
        this.inlineAttachments = new ArrayList<>();
        AttachmentDTO dto = dao.getAttachments();
        if (dto != null) {
            this.hasAttachments = dto.hasAttachments;
            convert(dto.attachments, this.attachments);
            convert(dto.inlineAttachments, this.inlineAttachments);
        }
    }

    /**
     * Appends to the caller's list rather than returning a new one. Null input adds nothing.
     */
    private void convert(List<AttachmentEntity> entities, List<AttachmentItem> items) {
        if (entities != null) {
            for (AttachmentEntity entity : entities) {
                items.add(new AttachmentItem(entity));
            }
        }
    }

    public boolean hasInlineAttachments() {
        return this.inlineAttachments != null && !this.inlineAttachments.isEmpty();
    }

    /**
     * Always returns a new non-null list, which is empty when the input is null. Each recipient is
     * tagged with the account id.
     */
    private List<RecipientItem> convert(String accountId, List<RecipientVO> list) {
        List<RecipientItem> result = new ArrayList<>();
        if (list != null) {
            for (RecipientVO vo : list) {
                result.add(new RecipientItem(accountId, vo));
            }
        }
        return result;
    }

    private List<RecipientItem> convert(RealmList<RecipientRecord> list) {
        List<RecipientItem> result = new ArrayList<>();
        if (list != null) {
            for (RecipientRecord record : list) {
                result.add(new RecipientItem(record));
            }
        }
        return result;
    }

    public OutlookField.Message.Importance getImportance() {
        // A null value falls back to Normal. Any other value must match an enum constant name
        // exactly, because Enum.valueOf throws IllegalArgumentException otherwise.
        return importance == null ? OutlookField.Message.Importance.Normal : OutlookField.Message.Importance.valueOf(importance);
    }

    public boolean isSender(String sender) {
        // The && operators bind tighter than ||, so this reads as (from matches) or (sender
        // matches). Either address equal to the argument is enough.
        return from != null && TextUtils.equals(from.address, sender) || this.sender != null && TextUtils.equals(this.sender.address, sender);
    }

    @Override
    public boolean equals(Object obj) {
        // Two messages are equal when their ids match; no other field is compared.
        if ((obj instanceof MessageItem)) {
            String id2 = ((MessageItem) obj).id;
            return this.id.equals(id2);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null id and matches equals, which compares ids only.
        return id != null ? id.hashCode() : 0;
    }

    public static List<MessageItem> from(List<MessageEntity> list) {
        return from(list, false);
    }

    /**
     * Each entity goes through the two-argument constructor, so skipBody also skips attachments.
     */
    public static List<MessageItem> from(List<MessageEntity> list, boolean skipBody) {
        List<MessageItem> result = new ArrayList<>();
        if (list != null) {
            for (MessageEntity entity : list) {
                result.add(new MessageItem(entity, skipBody));
            }
        }
        return result;
    }

    /**
     * Returns an empty list when the wrapper or its values are null. Every message gets the same
     * account id.
     */
    public static List<MessageItem> from(String accountId, AllMessageDAO<MessageDAO> list) {
        List<MessageItem> result = new ArrayList<>();
        if (list != null && list.getValues() != null) {
            for (MessageDAO dao : list.getValues()) {
                result.add(new MessageItem(accountId, dao));
            }
        }
        return result;
    }

    public boolean hasEvent() {
        // An event object without an id does not count as an event.
        return this.event != null && this.event.id != null;
    }




    /**
     * Body text and its content type. Under Gson the fields use the capitalised names "Content"
     * and "ContentType".
     */
    public static class Body implements Serializable {

        @SerializedName("Content")
        public String content;

        @SerializedName("ContentType")
        public String contentType;

        public Body(String content, boolean isHtml) {
            this.content = content;
            // The flag picks one of the two type constants; for example, isHtml false stores
            // TYPE_TEXT.
            this.contentType = isHtml ? OutlookField.Message.Body.TYPE_HTML : OutlookField.Message.Body.TYPE_TEXT;
        }

        public Body(MessageBodyVO vo) {
            this.content = vo.content;
            this.contentType = vo.contentType;
        }

        public Body(MessageBodyEntity entity) {
            this.contentType = entity.getContentType();
            this.content = entity.getContent();
        }

        public boolean isHtml() {
            // The comparison ignores case, and a null contentType gives false, since
            // equalsIgnoreCase(null) returns false.
            return OutlookField.Message.Body.TYPE_HTML.equalsIgnoreCase(this.contentType);
        }
    }
}
