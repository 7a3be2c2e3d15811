/*
 * Divides the mail detail screen into a View, which only opens screens and returns results, and an
 * Action set that the presenter implements. The invoke methods answer taps. The handle methods
 * receive the outcome of a child screen that the View opened. setData must come first, because the
 * other Action methods use the email and account it stores.
 */
package nl.branorio.checkforhotmail.module.email.detail;

import android.content.Intent;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EmailItem;

public interface MailDetailContract {
    interface View<P extends BasePresenter> extends BaseMVPView<P> {
        void openQuickReplyForResult(EmailItem mData);
        
        void openQuickReplyAllForResult(EmailItem mData);
        
        void openDeleteForResult();
        
        void openArchiveForResult();
        
        void openSnoozeForResult();
        
        /**
         * Records a result without finishing. closeNow also finishes, and the no-argument close
         * only finishes.
         */
        void close(String action, String messageId);
        
        void closeNow(String action, String id);
        
        void close();
        
        /**
         * Expects one of MailDetailActivity's RC_ACTION_CONFIRM codes.
         */
        void openConfirm(int requestCode, String accountId);
    }
    
    interface Action {
        void setData(String accountId, EmailItem mData);
        
        void invokeActionReply();
        
        void invokeActionReplyAll();
        
        void invokeActionDelete();
        
        void invokeActionArchive();
        
        void invokeActionSnooze();
        
        void invokeActionOpenOnPhone();
        
        /**
         * The reply text comes from the returned intent, and isReplyAll tells which reply button
         * was used.
         */
        void handleActionReply(Intent data, boolean isReplyAll);
        
        void handleActionDelete();
        
        void handleActionArchive();
        
        void handleActionSnooze(Intent data);
        
        void handleActionOpenSettingInHandheld();
    }
}
