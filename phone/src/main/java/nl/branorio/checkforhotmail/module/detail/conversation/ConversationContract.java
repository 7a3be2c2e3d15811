/*
 * Defines the page-side calls ConversationPresenter drives: showLoading comes before the
 * conversation is read, showMessages once a copy is loaded, and onDismissRequested when no copy
 * can be had. Row changes come back through updateMessage and removeMessage by position. The two
 * response dialogs hand back callbacks that the presenter goes on from.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import android.content.DialogInterface;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;

import rx.functions.Action1;

/**
 * One conversation page: what its presenter asks the page (the Listener) to show. The page's host
 * activity is the presenter's view.
 */
public interface ConversationContract {

    interface Listener<P> {

        void showLoading();

        void showMessages(List<MessageItem> messageItems);

        /**
         * Called with null after a mute toggle and with the messages after a flag toggle.
         */
        void refreshSubject(List<MessageItem> messageItems);

        void setInlineAttachments(int index, List<AttachmentItem> inlineAttachments);

        void updateMessage(int position, MessageItem messageItem);

        /**
         * Used when one message moves out and others stay; when it was the last one, the host
         * closes the page instead.
         */
        void removeMessage(int position);

        void expandMessage(int adapterPosition);

        void showSendingUndo(String conversationId);

        void startComposing(ComposingActivity.ComposeType type, String id, String accountId);

        void handleMessageAction(int action, String destinationId);

        void chooseFolder(String action, AccountItem accountItem);

        void showScheduleDialog();

        void navigateToFolder(int action, int folderType, String accountId, String folderId);

        void openFolder(String folderId);

        void onDismissRequested();

        void unregisterListener();

        void showToast(String message);

        void showMessage(String title, String message);

        void setEventAvailability(List<EventItem> events, int position);

        void showSendResponseOptions(DialogInterface.OnClickListener clickListener);

        void showResponseInput(Action1<String> onInputConfirmed);
    }
}
