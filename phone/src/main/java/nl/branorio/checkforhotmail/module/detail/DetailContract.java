package nl.branorio.checkforhotmail.module.detail;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The mail detail screen: the pages of conversations it shows, going back, and the result it
 * returns to the list.
 */
public interface DetailContract {

    interface View<P> extends BaseView<P> {

        void onConversationsLoaded(boolean more, String id, List<ConversationItem> conversations);

        void onNavigateBack();

        void onActionCompleted(int actionId, String transactionId, List<String> conversationIds, List<String> readConversationIds);
    }
}
