/*
 * Holds one message as Gson reads it and exposes it through the MessageDAO getters. It also stands
 * for change notices that carry only "id" and "reason". isChangeItem and isInvalid decide which
 * kind an object is, and isChangeItem may set changedType as a side effect. Dates stay as strings
 * until a getter parses them. Attachments are split into inline and regular lists only when
 * getAttachments is called.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class MessageVO implements MessageDAO {

  @SerializedName("@odata.type") public String type;
  @SerializedName("Id") public String id;
  @SerializedName("ChangeKey") public String changeKey;
  @SerializedName("id") public String changedId;
  @SerializedName("reason") public String changedType;
  @SerializedName("ParentFolderId") public String parentFolderId;
  @SerializedName("ConversationId") public String conversationId;
  @SerializedName("MeetingMessageType") public String meetingMessageType;
  @SerializedName("InternetMessageId") public String internetMessageId;
  @SerializedName("CreatedDateTime") public String createdDateTime;
  @SerializedName("LastModifiedDateTime") public String lastModifiedDateTime;
  @SerializedName("ReceivedDateTime") public String receivedDateTime;
  @SerializedName("SentDateTime") public String sentDateTime;

  @SerializedName("Subject") public String subject;
  @SerializedName("BodyPreview") public String bodyPreview;
  @SerializedName("Body") public MessageBodyVO body;
  @SerializedName("Importance") public String importance;

  @SerializedName("HasAttachments") public boolean hasAttachments;
  @SerializedName("Attachments") public List<AttachmentItemVO> attachments;

  @SerializedName("Sender") public RecipientVO sender;
  @SerializedName("From") public RecipientVO from;
  @SerializedName("Event") public EventVO event;
  @SerializedName("InferenceClassification") public String inferenceClassification;
  @SerializedName("ToRecipients") public List<RecipientVO> toRecipients;
  @SerializedName("CcRecipients") public List<RecipientVO> ccRecipients;
  @SerializedName("BccRecipients") public List<RecipientVO> bccRecipients;
  @SerializedName("ReplyTo") public List<RecipientVO> replyTo;

  @SerializedName("IsDraft") public boolean isDraft;
  /**
   * Stored as a String so that a missing value stays null, which isChangeItem checks; isRead()
   * counts only the exact text "true" as read.
   */
  @SerializedName("IsRead") public String isRead;
  @SerializedName("IsReadReceiptRequested") public boolean isReadReceiptRequested;
  @SerializedName("ResponseStatus") public StatusVO responseStatus;
  @SerializedName("WebLink") public String webLink;

  @SerializedName("SingleValueExtendedProperties") public
  List<SingleValueExtendedPropertyItemVO> singleValueExtendedProperties;

  /**
   * When changedId or changedType is empty, the result depends on isInvalid: false means a normal
   * message, so it returns false. Otherwise changedType is overwritten with "updateIsRead" if
   * IsRead was sent, or "invalid" if not. Example: an object with only Id and IsRead "false" gets
   * "updateIsRead" and returns true, and changedId may stay empty.
   */
  public boolean isChangeItem() {
    if (TextUtils.isEmpty(changedId) || TextUtils.isEmpty(changedType)) {
      if (isInvalid()) {
        if (isRead != null) {
          this.changedType = "updateIsRead";
        } else {
          this.changedType = "invalid";
        }
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when all seven listed fields are null; Id, Subject and IsRead are not checked.
   */
  public boolean isInvalid() {
    return createdDateTime == null &&
        body == null &&
        conversationId == null &&
        internetMessageId == null &&
        toRecipients == null &&
        ccRecipients == null &&
        bccRecipients == null;
  }

  /**
   * A null or empty id is returned as is; otherwise Messages('AB1') becomes AB1, and every ') in
   * the id is removed.
   */
  public String getChangedId() {
    if (TextUtils.isEmpty(changedId)) {
      return changedId;
    }
    return changedId.startsWith("Messages('") ?
        changedId.replaceAll("Messages\\('|'\\)", "") : changedId;
  }

  @Override public String getId() {
    return id;
  }

  @Override public String getConversationId() {
    return conversationId;
  }

  @Override public String getInternetMessageId() {
    return internetMessageId;
  }

  @Override public int getCreatedTime() {
    return DateUtils2.parseTime(createdDateTime);
  }

  @Override public int getReceivedTime() {
    return DateUtils2.parseTime(receivedDateTime);
  }

  @Override public String getSubject() {
    return subject;
  }

  @Override public MessageBodyVO getMessageBody() {
    return body;
  }

  @Override public String getBodyPreview() {
    return bodyPreview;
  }

  @Override public String getImportant() {
    return importance;
  }

  /**
   * The type argument is ignored.
   */
  @Override public String getParentId(String type) {
    return parentFolderId;
  }

  @Override public RecipientVO getSender() {
    return sender;
  }

  @Override public String getInferenceClassification() {
    return inferenceClassification;
  }

  @Override public List<RecipientVO> getToRecipients() {
    return toRecipients;
  }

  @Override public List<RecipientVO> getCcRecipients() {
    return ccRecipients;
  }

  @Override public List<RecipientVO> getBccRecipients() {
    return bccRecipients;
  }

  @Override public boolean isRead() {
    return TextUtils.equals("true", isRead);
  }

  @Override public boolean isDraft() {
    return isDraft;
  }

  /**
   * Returns the value of the first property whose id is the flag id; a null list or no flag
   * property means not flagged.
   */
  @Override public boolean isFlagged() {
    if (singleValueExtendedProperties != null) {
      for (SingleValueExtendedPropertyItemVO property : singleValueExtendedProperties) {
        if (property.isFlagProperty()) {
          return property.isFlag();
        }
      }
    }
    return false;
  }

  @Override public String getType() {
    return type;
  }

  @Override public String getMeetingMessageType() {
    return meetingMessageType;
  }

  @Override public List<RecipientVO> getReplyTo() {
    return replyTo;
  }

  /**
   * Returns null when no Attachments array arrived. Otherwise it returns a new DTO in which each
   * item becomes an AttachmentEntity, sorted by isInline. hasAttachments counts only the regular
   * list, so a message with only inline images reports false.
   */
  @Override public AttachmentDTO getAttachments() {
    AttachmentDTO attachmentDTO;
    if (attachments == null) {
      attachmentDTO = null;
    } else {
      attachmentDTO = new AttachmentDTO();
      for (AttachmentItemVO attachment : attachments) {
        if (attachment.isInline) {
          attachmentDTO.inlineAttachments.add(new AttachmentEntity(attachment));
        } else {
          attachmentDTO.attachments.add(new AttachmentEntity(attachment));
        }
      }
      attachmentDTO.hasAttachments = !attachmentDTO.attachments.isEmpty();
    }
    return attachmentDTO;
  }

  @Override public EventVO getEvent() {
    return event;
  }

  /**
   * An Event object without an id does not count.
   */
  @Override public boolean isEvent() {
    return event != null && event.id != null;
  }

  /**
   * This is a substring test, not equality. parentFolderId must be non-null, and accountItem is
   * not used.
   */
  @Override public String getFolderType(FolderItem specialFolderItem, AccountItem accountItem) {
    if (parentFolderId.contains(specialFolderItem.id))
      return specialFolderItem.wellKnownName;
    else
      return null;
  }
}
