package nl.branorio.checkforhotmail.module.contact.detail.mail;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;

/**
 * The Mail tab: the conversations with the contact, a page at a time, and the changes the mail
 * detail screen reports back, with undo.
 */
public interface ContactMailContract {

    interface View<P> {

        /** hasMore set: the page is appended; else it replaces the list. */
        void showConversations(List<ConversationItem> data, boolean hasMore);

        void removeConversations(List<String> deletedIds);

        void updateConversations(List<ConversationItem> conversationItems);

        void showUndo(int contentToUndo, String transactionId);

        void showProgress(boolean flag);

        void showEmpty(boolean flag);

        void restoreConversation(ConversationItem conversationItem);
    }
}
