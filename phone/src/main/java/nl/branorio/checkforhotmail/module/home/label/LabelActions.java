package nl.branorio.checkforhotmail.module.home.label;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;

/**
 * Actions on the conversations of a label's (folder's) list.
 */
public class LabelActions {

    /**
     * One conversation an action works on: its id and account, the folder it is listed in, and
     * the conversation itself.
     */
    public static class ConversationArg {

        public String conversationId;

        public String accountId;

        public String folderId;

        public ConversationItem conversation;

        public ConversationArg(String conversationId, String accountId) {
            this.conversationId = conversationId;
            this.accountId = accountId;
        }
    }
}
