/*
 * Lists what the folder list must offer its presenter: loading and refresh indicators, paged rows,
 * row removal and updates, the undo bar, the filter choices and the sync-end marker. It also lists
 * the settings the presenter reads back. P is the presenter type handed to BaseView.
 */
package nl.branorio.checkforhotmail.module.home.label;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * What the folder list (FolderMessageFragment) shows for its presenter.
 */
public interface FolderMessageContract {

    interface FolderView<P> extends BaseView<P> {

        void setLoading(boolean loading);

        boolean isRelatedEmailDisabled();

        void showProgress(boolean show);

        void setRefreshing(boolean refreshing);

        void updateSyncState(boolean syncAll);

        /**
         * True when the list has nothing to show.
         */
        void onLoadingChanged(boolean loading);

        /**
         * The presenter passes append as false and batch as the number of rows shown, which is
         * pages of 20 capped by what is stored. For example, 3 pages over 45 conversations give
         * 45.
         */
        void onMessagesLoaded(List<ConversationItem> items, boolean append, int batch);

        void removeConversations(List<String> ids);

        void updateConversations(List<ConversationItem> conversations);

        /**
         * messageCount is the string resource of the undo bar's text.
         */
        void onUndoTransaction(int messageCount, String transactId);

        void onMessageAction(String transactionId, String action);

        void onMessageUpdated(MessageItem message, FolderItem folder);

        void onMessageRemoved(String messageId);

        /**
         * startDetail calls this with a draft's account id and message id, to open that draft in
         * the composer.
         */
        void onMessageMoved(String senderEmail, String senderName);

        int getSortProperty();

        int getFilterType();

        int getInboxFilter();

        void onLoadMoreDone();

        void showNoEmailMessage(int resId);

        void setDisableSyncVisible(boolean visible);

        void setAllSynced(boolean allSynced);

        void onConversationSelected(ConversationItem item);

        void showFilters(List<FolderMessagePresenter.FilterItem> filters, FolderItem folder);

        boolean isConversationValid(ConversationItem conversation);

        /**
         * position is the current row count, the place just past the last row.
         */
        void onAllSynced(int position);

        void showAllSynced(boolean allSynced);
    }
}
