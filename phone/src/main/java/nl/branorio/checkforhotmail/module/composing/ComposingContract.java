/*
 * Declares what the composing screen offers its presenter: recipients, subject and body, quoted
 * text, account and signature, importance, attachments, feedback and schedule views, and closing.
 * Several calls return their results through callbacks rather than return values. Presenter code
 * that needs those results has to continue inside the callback.
 */
package nl.branorio.checkforhotmail.module.composing;

import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.mvp.BaseView;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.util.UriUtils;

/**
 * The mail editor screen as ComposingPresenter drives it.
 */
public interface ComposingContract {

    interface ComposingView extends BaseView<ComposingPresenter> {

        // ----- recipients, subject, body -----

        List<RecipientItem> getToRecipients();

        List<RecipientItem> getCcRecipients();

        List<RecipientItem> getBccRecipients();

        List<RecipientItem> getFeedbackRecipients();

        void setToRecipients(List<RecipientItem> recipients);

        /**
         * Cc and Bcc arrive together in one call; neither has a setter of its own.
         */
        void setCcBccRecipients(List<RecipientItem> ccList, List<RecipientItem> bccList);

        void setContacts(List<RecipientItem> contacts);

        /** True while the Cc and Bcc fields are open (their button is gone). */
        boolean isCcBccShown();

        void showCcBcc();

        String getSubjectText();

        void setSubject(String subject);

        void setSubjectPrefix(String prefix);

        void setBodyText(String html);

        /**
         * Returns the editor's content converted to the requested RTEditor format, such as html or
         * plain text.
         */
        com.onegravity.rteditor.api.format.RTText getEditor(com.onegravity.rteditor.api.format.RTFormat format);

        /** True when anything was typed or quoted. */
        boolean hasContent();

        void focusBody();

        void focusRecipients();

        // ----- quoted text -----

        void setQuotedText(String html, List<AttachmentItem> inlineAttachments);

        void showQuotedText(boolean visible);

        void setQuoteToggleVisible(boolean visible);

        /**
         * The html reaches htmlConsumer later, through a WebView-style ValueCallback, instead of
         * being returned, so any code that needs it must run in that callback.
         */
        void requestQuotedHtml(ValueCallback<String> htmlConsumer);

        void onAttachmentsLoaded(List<AttachmentItem> attachments);

        // ----- account, signature, priority -----

        void setAccounts(int position, List<AccountItem> accounts);

        void showAccountPicker(View anchor, List<AccountItem> accounts);

        void lockAccount();

        void onNoAccount();

        void setSignature(String signature, boolean isEnabled);

        void hideSignature();

        void openSignatureSettings(String accountId);

        void setImportance(OutlookField.Message.Importance importance);

        /**
         * The current importance goes in, and the chosen one comes back through callback.
         */
        void showImportancePicker(OutlookField.Message.Importance importance, rx.functions.Action1<OutlookField.Message.Importance> callback);

        // ----- attachments -----

        void showAttachments(List<UriUtils.ResourceInfo> infoList, int compressCount, int compressLevel, long totalCompressedSize);

        void pickImage(int source);

        void handleAttachmentIntent(Intent data);

        void capturePhoto(File file);

        void openRemoteItem(String name, String url);

        void hideViewById(Integer id);

        /**
         * The outcome arrives through the callback; the method itself returns nothing.
         */
        void requestPermission(String permission, PermissionUtils.PermissionCallback callback);

        // ----- feedback, schedule and forwarded invitation -----

        int getFeedbackMode();

        void showNewMessageLayout();

        void showCategoryPicker();

        void showSchedule(MessageItem message);

        void showStartTimePicker(MessageItem message);

        void showEndTimePicker(MessageItem message);

        void setTimeRange(int startTime, int endTime);

        /**
         * The presenter passes in the progress bar to toggle, so this one method serves any bar it
         * is given.
         */
        void setLoading(ProgressBar progressBar, boolean loading);

        /**
         * The caller chooses the TextView that receives the summary.
         */
        void showTimeEvents(List<EventItem> events, TextView summaryView);

        void prepareForwardInvitation();

        void showForwardInvitation();

        void hideCcBccButton();

        // ----- closing -----

        void setSending(boolean sending);

        /**
         * Ends composing, given the mail id, the destination folder id and the draft flag.
         */
        void closeComposer(String emailId, String destFolderId, boolean isDraft);

        void closeWithConversation(String conversationId);

        /**
         * Closes with only a result code, unlike closeComposer and closeWithConversation.
         */
        void finishWithCode(int resultCode);
    }

    /** The screen that holds a presenter of type P and is its composing view. */
    interface PresenterOwner<P> extends ComposingView {
    }
}
