/*
 * Defines the calls between the mail list screen and its presenter. The view renders items, shows
 * the account email, toggles account switching, edits rows by message id and opens details. The
 * presenter takes the launch intent, activity results and row taps.
 */
package nl.branorio.checkforhotmail.module.email.list;

import android.content.Intent;

import java.util.List;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EmailItem;

/**
 * A contract for the mail list screen
 */
public interface ListMailContract {

    public interface View<P extends BasePresenter> extends BaseMVPView<P> {

        void renderDataList(List<EmailItem> items);
        void setAccountEmail(String email);
        void enableChangeAccount(boolean isEnable);
        /**
         * These row methods take the message id that the view matches against each item's id.
         */
        void updateItem(String messageId);
        void deleteItem(String messageId);
        void archiveItem(String messageId);
        void snoozeItem(String messageId);
        void openDetail(String accountId, EmailItem item);
    }

    public interface Action {
        void handleIntent(Intent launchData);
        void handleChangeAccount(int resultCode, Intent data);
        void handleViewDetailResult(int resultCode, Intent data);

        void viewDetail(EmailItem item);
        void viewMoreOnPhone();
    }
}
