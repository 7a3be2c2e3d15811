/*
 * Turns a Gson-parsed message into the app's MessageDAO view. Read, draft, flagged, importance,
 * focus and folder type come from labelIds, while subject, recipients, body and attachments are
 * pulled from the PayloadVO tree by header lookups and recursive walks over multipart parts. Both
 * time getters use internalDate, and the MessageDAO members with no counterpart here return null
 * or false.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.branorio.checkforhotmail.api.response.ODataCollection;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentDTO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.MessageDAO;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class GMessageVO extends ODataCollection implements MessageDAO {

    @SerializedName("id")
    public String id;

    @SerializedName("threadId")
    public String threadId;

    @SerializedName("labelIds")
    public List<String> labelIds;

    @SerializedName("historyId")
    public String historyId;

    @SerializedName("internalDate")
    public long internalDate;

    @SerializedName("snippet")
    public String snippet;

    @SerializedName("payload")
    public PayloadVO payload;

    @Override
    public String getId() {
        return id;
    }

    /**
     * The conversation id is derived from threadId through ContentBytesUtils.toConversationId
     * rather than returned raw.
     */
    @Override
    public String getConversationId() {
        return ContentBytesUtils.toConversationId(threadId);
    }

    @Override
    public String getInternetMessageId() {
        return id;
    }

    /**
     * Created and received time both come from internalDate through DateUtils2.toTimestamp; no
     * date header is read.
     */
    @Override
    public int getCreatedTime() {
        return DateUtils2.toTimestamp(internalDate);
    }

    @Override
    public int getReceivedTime() {
        return DateUtils2.toTimestamp(internalDate);
    }

    @Override
    public String getSubject() {
        return payload == null ? null : payload.getHeaderValue("Subject");
    }

    @Override
    public String getBodyPreview() {
        return snippet;
    }

    /**
     * Gives High only for messages labelled IMPORTANT and null otherwise, never a low or normal
     * value.
     */
    @Override
    public String getImportant() {
        return isContainsLabel("IMPORTANT") ? OutlookField.Message.Importance.High.name() : null;
    }

    /**
     * Emits one parent id per label, each built by ContentBytesUtils.toParentId, joined with
     * commas; for example, two labels give two ids and one comma. Both a null and an empty label
     * list yield the empty string.
     */
    @Override
    public String getParentId(String accountId) {
        if (labelIds == null) return "";
        List<String> parentIds = new ArrayList<>();
        for (String labelId : labelIds) {
            parentIds.add(ContentBytesUtils.toParentId(accountId, labelId));
        }
        return TextUtils.join(",", parentIds);
    }

    @Override
    public String getInferenceClassification() {
        return isContainsLabel("CATEGORY_PERSONAL") ? OutlookField.Message.Classification.TYPE_FOCUSED : null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getMeetingMessageType() {
        return null;
    }

    /**
     * Prefers the first non-empty text/html leaf found depth-first and passes true; only when none
     * exists does it search for text/plain and pass false, and that content may still be empty.
     */
    @Override
    public MessageBodyVO getMessageBody() {
        if (payload == null) return null;

        String content = parsePayload(payload);
        if (!TextUtils.isEmpty(content)) {
            return new MessageBodyVO(content, true);
        } else {
            content = parsePayloadText(payload);
            return new MessageBodyVO(content, false);
        }
    }

    @Override
    public EventVO getEvent() {
        return null;
    }

    /**
     * The sender is the first match in the From header, or null when the header is missing or
     * nothing matches.
     */
    @Override
    public RecipientVO getSender() {
        List<RecipientVO> listFroms = getListRecipients("From");
        return listFroms == null || listFroms.isEmpty() ? null : listFroms.get(0);
    }

    /**
     * To, Cc and Bcc all turn a missing header and an empty parse result into null, never an empty
     * list.
     */
    @Override
    public List<RecipientVO> getToRecipients() {
        List<RecipientVO> listTos = getListRecipients("To");
        return listTos == null || listTos.isEmpty() ? null : listTos;
    }

    @Override
    public List<RecipientVO> getCcRecipients() {
        List<RecipientVO> listCcs = getListRecipients("Cc");
        return listCcs == null || listCcs.isEmpty() ? null : listCcs;
    }

    @Override
    public List<RecipientVO> getBccRecipients() {
        List<RecipientVO> listBccs = getListRecipients("Bcc");
        return listBccs == null || listBccs.isEmpty() ? null : listBccs;
    }

    @Override
    public List<RecipientVO> getReplyTo() {
        return null;
    }

    /**
     * Null without a payload; otherwise hasAttachments counts only regular attachments, so a
     * message whose only attachments are inline reports false.
     */
    @Override
    public AttachmentDTO getAttachments() {
        if (payload == null) return null;

        AttachmentDTO attachmentDTO = new AttachmentDTO();
        parsePayloadAttachment(payload, attachmentDTO,payload.mimeType == "multipart/related");
        attachmentDTO.hasAttachments = !attachmentDTO.attachments.isEmpty();
        return attachmentDTO;
    }

    /**
     * A message counts as read unless it has the UNREAD label, so a null label list means read.
     */
    @Override
    public boolean isRead() {
        return !isContainsLabel("UNREAD");
    }

    @Override
    public boolean isDraft() {
        return isContainsLabel("DRAFT");
    }

    @Override
    public boolean isFlagged() {
        return isContainsLabel("STARRED");
    }

    @Override
    public boolean isEvent() {
        return false;
    }

    /**
     * Null when the payload or the header is absent; otherwise every match in the header, which
     * may be an empty list.
     */
    private List<RecipientVO> getListRecipients(String name){
        if (payload == null) return null;
        String header = payload.getHeaderValue(name);
        if (TextUtils.isEmpty(header)) return null;
        // Matches either "Display Name <address>" or a bare address, comma separated
        Matcher matcher = Pattern.compile("((\".*?\"|[^<,]+) <(.*?)>|[^<>, @]+@[^<>, @]+),? ?").matcher(header);
        List<RecipientVO> list = new ArrayList<>();
        while (matcher.find()) {
            String name1 = matcher.group(2);
            String email = matcher.group(3);
            // A bare address matches only the second alternative, leaving groups 2 and 3 null, so
            // the whole match in group 1 becomes the email and the name stays null. Example: a
            // quoted name with an angle-bracket address, then a bare address, yields a name with
            // an email, then a null name with an email.
            if (name1 == null && email == null) {
                email = matcher.group(1);
            }
            // Removes one leading and one trailing double quote from the display name; inner
            // quotes remain.
            if (name1 != null) {
                name1 = name1.replaceAll("^\"|\"$", "");
            }
            list.add(new RecipientVO(name1, email));
        }
        return list;
    }

    /**
     * Null-safe label test used by every flag getter; a message with no labelIds has none of the
     * labels.
     */
    private boolean isContainsLabel(String label) {
        return labelIds != null && labelIds.contains(label);
    }

    /**
     * Depth-first search for HTML: a multipart node returns its first child result that is
     * non-empty, a text/html leaf is decoded, and any other type gives the empty string; multipart
     * nodes need a non-null parts list.
     */
    private String parsePayload(PayloadVO payload){
        String content = "";
        switch (payload.mimeType) {
            case "multipart/mixed":
            case "multipart/related":
            case "multipart/alternative":
                for (PayloadVO payloadVO : payload.parts) {
                    content = parsePayload(payloadVO);
                    if(!TextUtils.isEmpty(content)) break;
                }
                break;
            case "text/html":
                // The body data passes through ContentBytesUtils.decode, then Base64.decode with
                // DEFAULT flags, and the bytes become a String in the platform default charset,
                // which on Android is UTF-8.
                String base64_content = ContentBytesUtils.decode(payload.body.data);
                content = new String(Base64.decode(base64_content,Base64.DEFAULT));
                break;
        }
        return content;
    }

    /**
     * Mirrors parsePayload but looks for a text/plain leaf; getMessageBody calls it only when no
     * HTML content was found.
     */
    private String parsePayloadText(PayloadVO payload){
        String content = "";
        switch (payload.mimeType) {
            case "multipart/mixed":
            case "multipart/related":
            case "multipart/alternative":
                for (PayloadVO payloadVO : payload.parts) {
                    content = parsePayloadText(payloadVO);
                    if(!TextUtils.isEmpty(content)) break;
                }
                break;
            case "text/plain":
                String base64_content = ContentBytesUtils.decode(payload.body.data);
                content = new String(Base64.decode(base64_content,Base64.DEFAULT));
                break;
        }
        return content;
    }

    /**
     * Visits every part without stopping at the first hit, keeping a leaf only when its body has
     * an attachmentId and filing it as inline when the node directly above it is
     * multipart/related.
     */
    private void parsePayloadAttachment(PayloadVO payload, AttachmentDTO attachmentDTO, boolean inline){
        switch (payload.mimeType) {
            case "multipart/mixed":
            case "multipart/related":
            case "multipart/alternative":
                for (PayloadVO payloadVO : payload.parts) {
                    // The flag is recomputed at each level from this node's type, so a leaf under
                    // a mixed node inside a related node is not inline.
                    parsePayloadAttachment(payloadVO, attachmentDTO, TextUtils.equals(payload.mimeType, "multipart/related"));
                }
                break;
            default:
                // Leaves whose body has no attachmentId are skipped; body must not be null at this
                // point.
                if (TextUtils.isEmpty(payload.body.attachmentId)) return;
                if(inline) attachmentDTO.inlineAttachments.add(new AttachmentEntity(payload, inline));
                else attachmentDTO.attachments.add(new AttachmentEntity(payload, inline));
                break;
        }
    }

    /**
     * Returns the folder's wellKnownName only when the labels include the id built by
     * ContentBytesUtils.toLabelId from the account id and folder id; otherwise null, including
     * when labelIds is null.
     */
    @Override
    public String getFolderType(FolderItem folderItem, AccountItem accountItem) {
        return labelIds != null && labelIds.contains(ContentBytesUtils.toLabelId(accountItem.getId(), folderItem.id)) ? folderItem.wellKnownName : null;
    }
}
