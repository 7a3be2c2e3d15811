package nl.branorio.checkforhotmail.offline.action;

/**
 * One message move to send to the server, made from a PendingMoveOperation. folderId is the
 * destination; for Gmail it and removeIds are comma-separated label ids, and threadId is the
 * message's thread.
 */
public class FolderMoveRequest {

    public String messageId;

    public String threadId;

    public String folderId;

    public String removeIds;

    public FolderMoveRequest(String messageId, String threadId, String folderId, String removeIds) {
        this.messageId = messageId;
        this.threadId = threadId;
        this.folderId = folderId;
        this.removeIds = removeIds;
    }
}
