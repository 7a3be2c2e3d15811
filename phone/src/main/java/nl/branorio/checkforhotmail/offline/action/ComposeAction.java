package nl.branorio.checkforhotmail.offline.action;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Changes to one message made offline, waiting to be sent: a read or flag change, or a message
 * to compose, update, reply to or forward. There is one per message id. Read and flagged are kept
 * as text ("true", "false") and stay null while unchanged, so a reused action keeps its other
 * change.
 */
public class ComposeAction extends RealmObject {

    public enum ComposeMode {
        COMPOSE,
        UPDATE,
        REPLY,
        REPLY_ALL,
        FORWARD
    }

    private String accountId;

    @PrimaryKey
    private String messageId;

    private String mainFolderId;

    private String read;

    private String flagged;

    private String mode;

    private String referenceMessageId;

    public ComposeAction() {
    }

    public ComposeAction(String accountId, String messageId) {
        this.accountId = accountId;
        this.messageId = messageId;
    }

    public void setMainFolderId(String mainFolderId) {
        this.mainFolderId = mainFolderId;
    }

    public void setRead(boolean read) {
        this.read = String.valueOf(read);
    }

    public void setReadValue(String read) {
        this.read = read;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = String.valueOf(flagged);
    }

    public void setMode(ComposeMode mode) {
        this.mode = mode == null ? null : mode.name();
    }

    /**
     * The message replied to or forwarded.
     */
    public void setReferenceMessageId(String referenceMessageId) {
        this.referenceMessageId = referenceMessageId;
    }

    public void setOriginalMessageId(String originalMessageId) {
        this.referenceMessageId = originalMessageId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * "true", "false", or null while unchanged.
     */
    public String getRead() {
        return read;
    }

    public String getFlagged() {
        return flagged;
    }

    /**
     * Null for an action that only changes read or flag.
     */
    public ComposeMode getMode() {
        return mode == null ? null : ComposeMode.valueOf(mode);
    }

    public String getReferenceMessageId() {
        return referenceMessageId;
    }
}
