package nl.branorio.checkforhotmail.module.search;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Searching the mail of the current account, stored and online, with the filters all, from, to
 * and subject, with attachments, and a folder.
 */
public interface SearchContract {

    interface View<P> extends BaseView<P> {
        /** With refresh the items replace the list; without, they are added to it. */
        void showConversations(List<ConversationItem> items, boolean refresh);

        void showEmptyState(boolean empty);

        void requestFolderAction(FolderItem item, AccountItem account);

        void setFolderFilterVisible(boolean aVisible);

        void openConversation(ConversationItem item);

        void setNetworkError(boolean networkError);

        void showNetworkError(boolean networkError);

        void setRefreshing(boolean refreshing);

        void removeConversations(List<String> deletedIds);

        void updateConversations(List<ConversationItem> updatedItems);

        void requestUndo(int actions, String transactionId);

        void updateConversation(ConversationItem cItem);
    }
}
