/*
 * Turns a MessageItem into the JSON request body for composing, nested under a "Message" key.
 * from() copies subject, body, recipients, importance and attachments. create() also adds one
 * extended property holding the item's id. Which regular attachments are kept depends on the
 * token's account type and the compose mode. Inline attachments are always appended after them.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;

public class ComposingBodyVO {
    @SerializedName("Message")
    public Message message;

    public ComposingBodyVO(Message message) {
        this.message = message;
    }

    /**
     * With no token and no compose mode, the Gmail-forward rule never applies, so only attachments
     * with valid ids are kept.
     */
    public static ComposingBodyVO create(MessageItem messageItem) {
        return create(null, messageItem, null);
    }

    public static ComposingBodyVO create(TokenItem tokenItem, MessageItem messageItem, ComposeAction.ComposeMode composeMode) {
        Message message = from(tokenItem, messageItem, composeMode);
        // Adds a single extended property that stores the message item's id under the AMOS_ID key.
        message.singleValueExtendedProperties = Arrays.asList(
                new SingleValueExtendedPropertyItemVO(OutlookField.SingleExtendedProperty.AMOS_ID, messageItem.id)
        );
        return new ComposingBodyVO(message);
    }

    public static Message from(MessageItem messageItem) {
        return from(null, messageItem, null);
    }

    /**
     * Builds the message without the extended property. Body and sender are set only when present,
     * and all three recipient lists are converted.
     */
    public static Message from(TokenItem tokenItem, MessageItem messageItem, ComposeAction.ComposeMode composeMode) {
        Message message = new Message();
        message.subject = messageItem.subject;
        if (messageItem.body != null) {
            message.body = new MessageBodyVO(messageItem.body.contentType, messageItem.body.content);
        }
        message.threadId = messageItem.conversationId;
        message.importance = messageItem.importance;
        if (messageItem.sender != null) {
            message.from = new RecipientVO(messageItem.sender.name, messageItem.sender.address);
        }
        message.to = RecipientVO.from(messageItem.toRecipients);
        message.cc = RecipientVO.from(messageItem.ccRecipients);
        message.bcc = RecipientVO.from(messageItem.bccRecipients);
        // The regular attachments are filtered first. The inline attachments added next skip that
        // filter.
        message.attachments = MessageAttachmentVO.from(filterAttachment(tokenItem, messageItem, composeMode));

        List<MessageAttachmentVO> inlineAttachments = MessageAttachmentVO.from(messageItem.inlineAttachments);
        message.attachments.addAll(inlineAttachments);
        return message;
    }

    /**
     * Keeps an attachment if its id passes DataUtils.isValidId, or if a Gmail account is
     * forwarding. For example, an attachment with an invalid id is kept when forwarding from Gmail
     * but dropped on any other account type or compose mode. A null or empty list gives an empty
     * result.
     */
    private static RealmList<AttachmentEntity> filterAttachment(TokenItem tokenItem, MessageItem messageItem, ComposeAction.ComposeMode composeMode) {
        RealmList<AttachmentEntity> result = new RealmList<>();
        if (messageItem.attachments != null && !messageItem.attachments.isEmpty()) {
            for (AttachmentItem attachmentItem : messageItem.attachments) {
                boolean isAttachmentValidId = DataUtils.isValidId(attachmentItem.id);
                boolean isGmailForward = composeMode == ComposeAction.ComposeMode.FORWARD && tokenItem != null && tokenItem.getAccountType() == AccountType.GMAIL;
                if (isAttachmentValidId || isGmailForward) {
                    result.add(new AttachmentEntity(attachmentItem));
                }
            }
        }
        return result;
    }

    public static class Message {
        @SerializedName("Subject")
        public String subject;
        @SerializedName("Body")
        public MessageBodyVO body;
        @SerializedName("ToRecipients")
        public List<RecipientVO> to;
        @SerializedName("Importance")
        public String importance;
        @SerializedName("CcRecipients")
        public List<RecipientVO> cc;
        @SerializedName("BccRecipients")
        public List<RecipientVO> bcc;
        @SerializedName("SingleValueExtendedProperties")
        public List<SingleValueExtendedPropertyItemVO> singleValueExtendedProperties;
        @SerializedName("Attachments")
        public List<MessageAttachmentVO> attachments;
        /**
         * Gson skips transient fields, so the id, thread id and sender are never written into the
         * request JSON even though from() fills the last two.
         */
        public transient String id;
        public transient String threadId;
        public transient RecipientVO from;
    }
}
