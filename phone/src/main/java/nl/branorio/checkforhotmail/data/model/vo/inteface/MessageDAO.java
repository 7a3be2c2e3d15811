/*
 * Read contract for one message, independent of its source. It covers ids, subject, preview,
 * times, sender and recipient lists, read, flag and draft state, body, attachments and event data.
 */
package nl.branorio.checkforhotmail.data.model.vo.inteface;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentDTO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;

public interface MessageDAO {
    String getId();

    String getConversationId();

    String getSubject();

    String getBodyPreview();

    String getImportant();

    String getInferenceClassification();

    /**
     * Created and received times are returned as int rather than long.
     */
    int getCreatedTime();

    int getReceivedTime();

    RecipientVO getSender();

    List<RecipientVO> getToRecipients();

    List<RecipientVO> getCcRecipients();

    List<RecipientVO> getBccRecipients();

    List<RecipientVO> getReplyTo();

    String getInternetMessageId();

    boolean isRead();

    boolean isFlagged();

    MessageBodyVO getMessageBody();

    boolean isDraft();

    AttachmentDTO getAttachments();

    String getType();

    /**
     * Unlike the other getters, the folder type depends on the FolderItem and AccountItem passed
     * in.
     */
    String getFolderType(FolderItem folderItem, AccountItem accountItem);

    EventVO getEvent();

    String getMeetingMessageType();

    boolean isEvent();

    /**
     * The parent id is resolved against the account id passed in.
     */
    String getParentId(String accountId);
}
