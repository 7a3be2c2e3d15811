package nl.branorio.checkforhotmail.offline.action;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A move of one message made offline, waiting to be sent to the server: from which folder to
 * which, within which transaction. There is one per message id; a message moved again updates it.
 * For Gmail, toFolderId holds the encoded label change.
 */
public class PendingMoveOperation extends RealmObject {

    private String accountId;

    @PrimaryKey
    private String messageId;

    private String transactionId;

    private String fromFolderId;

    private String toFolderId;

    public PendingMoveOperation() {
    }

    public PendingMoveOperation(String accountId, String messageId, String transactionId, String fromFolderId,
                                String toFolderId) {
        this.accountId = accountId;
        this.messageId = messageId;
        this.transactionId = transactionId;
        this.fromFolderId = fromFolderId;
        this.toFolderId = toFolderId;
    }

    /**
     * A later move of the same message: the folder it came from first stays.
     */
    public void update(String transactionId, String toFolderId) {
        this.transactionId = transactionId;
        this.toFolderId = toFolderId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getFromFolderId() {
        return fromFolderId;
    }

    public String getToFolderId() {
        return toFolderId;
    }
}
