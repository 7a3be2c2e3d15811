/*
 * Presents the mail list for one account on the watch. It fetches mails with GetMailsAction, drops
 * or adjusts each one according to pending-request keys stored in preferences, and hands the
 * result to the view. The account id comes either from the launch intent (handleIntent) or from an
 * account-picker result (handleChangeAccount) and is kept in mAccountId, which viewDetail and
 * viewMoreOnPhone read later. Results from the detail screen are routed to the matching view
 * update by action name.
 */
package nl.branorio.checkforhotmail.module.email.list;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.utils.GetAccountsAction;
import nl.branorio.checkforhotmail.utils.GetMailsAction;
import nl.branorio.checkforhotmail.utils.SendMessage;

public class ListMailPresenter extends BasePresenter<ListMailContract.View> implements ListMailContract.Action {
    
    /**
     * A single list instance is cleared and refilled on each non-null load, and this same instance
     * is handed to the view every time.
     */
    private List<EmailItem> items;
    /**
     * Stays null until handleIntent or handleChangeAccount sets it, so viewDetail passes null if
     * called before either.
     */
    private String mAccountId;

    public ListMailPresenter(@NonNull ListMailContract.View presenterView) {
        super(presenterView);
        items = new ArrayList<>();
    }

    public void loadMails(String accountId) {
        new GetMailsAction(mContext, accountId) {
            @Override
            protected void onResult(List<EmailItem> items) {
                // On a null result the list is not cleared, so the view is rendered again with
                // whatever the previous load left in it.
                if (items != null) {
                    ListMailPresenter.this.items.clear();
                    for (EmailItem item : items) {
                        // Skip messages with a pending delete request; apply pending mark-read requests
                        String requestId = PreferenceUtils.getString("deleteMessage-" + item.id, "");
                        // Any non-empty value under "deleteMessage-" plus the id hides the item,
                        // so a message with id "42" and a stored request under "deleteMessage-42"
                        // is never added.
                        if (!TextUtils.isEmpty(requestId)) {
                            Log.e("Message", "Deleted " + item.id);
                        } else {
                            String markRead = PreferenceUtils.getString("markRead-" + item.id, "");
                            // This changes the item object from the result in place, so it shows
                            // as read even if the fetched data still marks it unread.
                            if (!TextUtils.isEmpty(markRead)) {
                                item.isUnread = false;
                            }

                            ListMailPresenter.this.items.add(item);
                        }
                    }
                }

                mPresenterView.renderDataList(ListMailPresenter.this.items);
            }
        }.execute();
    }

    @Override
    public void handleChangeAccount(int resultCode, Intent data) {
        // Only the id extra is checked, so the email extra may be null and is passed to the view
        // as is.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("result_account_id")) {

            String accountEmail = data.getStringExtra("result_account_email");
            mPresenterView.setAccountEmail(accountEmail);

            mAccountId = data.getStringExtra("result_account_id");
            // Only an account change persists the id. handleIntent leaves the stored value
            // untouched, and viewMoreOnPhone reads it only when no account is set.
            PreferenceUtils.saveString("last_email_account_id", mAccountId);

            loadMails(mAccountId);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Without the id extra nothing happens, so mAccountId, the list and the change-account
        // button all stay as they were.
        if (intent != null && intent.hasExtra("extra_account_id")) {

            String accountEmail = intent.getStringExtra("extra_account_email");
            mPresenterView.setAccountEmail(accountEmail);

            mAccountId = intent.getStringExtra("extra_account_id");

            loadMails(mAccountId);

            new GetAccountsAction(mContext) {
                @Override
                protected void onResult(List<AccountItem> items) {
                    // One account or a null result disables switching; two or more accounts enable
                    // it.
                    if (items == null || items.size() < 2) {
                        mPresenterView.enableChangeAccount(false);
                    } else {
                        mPresenterView.enableChangeAccount(true);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void viewDetail(EmailItem item) {
        mPresenterView.openDetail(mAccountId, item);
    }

    @Override
    public void viewMoreOnPhone() {
        // This uses the account currently shown, falling back to the persisted id when no
        // account has been set on this presenter.
        String accountId = mAccountId != null ? mAccountId : PreferenceUtils.getString("last_email_account_id", "");
        SendMessage.Payload payload = new SendMessage.Payload("actionViewMoreEmailOnPhone", accountId);
        new SendMessage(mContext, payload).execute();
    }

    @Override
    public void handleViewDetailResult(int resultCode, Intent data) {
        // Action names other than the four below are ignored, and messageId is passed on
        // unchecked.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("result_action")) {
            String action = data.getStringExtra("result_action");
            String messageId = data.getStringExtra("result_message_id");
            switch (action) {
                case "deleteMessage":
                    mPresenterView.deleteItem(messageId);
                    break;

                case "archiveMessage":
                    mPresenterView.archiveItem(messageId);
                    break;

                case "snoozeMessage":
                    mPresenterView.snoozeItem(messageId);
                    break;

                case "markRead":
                    mPresenterView.updateItem(messageId);
                    break;
            }
        }
    }

}
