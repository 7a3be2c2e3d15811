/*
 * Loads the accounts, filters them by the launch type and keeps both the shown list and the
 * selected index. handleIntent must run before showAccounts so that the filter uses the right
 * type. onChoose reads the selection and either returns it as a result or saves it as the last
 * used account and opens its mail or event list. Any unknown type shows an empty list, and
 * choosing does nothing for it.
 */
package nl.branorio.checkforhotmail.module.account;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.utils.GetAccountsAction;

public class ChooseAccountPresenter extends BasePresenter<ChooseAccountContract.View> implements ChooseAccountContract.Action {
    public static final String ACCOUNT_TYPE_GMAIL = "gmail";

    public static final String LAST_EMAIL_ACCOUNT_ID = "last_email_account_id";
    public static final String LAST_EVENT_ACCOUNT_ID = "last_event_account_id";
    private int mType = ChooseAccountActivity.TYPE_NORMAL_EMAIL;
    private List<AccountItem> mAccounts = new ArrayList<>();
    /**
     * Index into mAccounts, which is the same list passed to the adapter, so list positions and
     * this index match; -1 means no selection.
     */
    private int mCurrentPosition = -1;

    public ChooseAccountPresenter(@NonNull ChooseAccountContract.View presenterView) {
        super(presenterView);
    }

    @Override
    public void showAccounts() {
        GetAccountsAction getAccountsAction = new GetAccountsAction(mContext) {
            @Override
            protected void onResult(List<AccountItem> accounts) {
                // Stays empty for any type not listed below. For the email types it is replaced by
                // the incoming list itself.
                List<AccountItem> showAccounts = new ArrayList<>();
                switch (mType) {
                    case ChooseAccountActivity.TYPE_NORMAL_EMAIL:
                    case ChooseAccountActivity.TYPE_EMAIL:
                        showAccounts = accounts;
                        break;
                    case ChooseAccountActivity.TYPE_EVENT:
                    case ChooseAccountActivity.TYPE_NORMAL_EVENT:
                        // events are only available for non-gmail, non-unified accounts
                        for (AccountItem accountItem : accounts) {
                            if (!ACCOUNT_TYPE_GMAIL.equals(accountItem.getType()) && !"unified_inbox".equals(accountItem.getType())) {
                                showAccounts.add(accountItem);
                            }
                        }
                        break;
                }
                mAccounts = showAccounts;
                mPresenterView.renderView(mAccounts);
            }
        };
        getAccountsAction.execute();
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * Needs a selection, because an index of -1 makes get throw IndexOutOfBoundsException.
     */
    public AccountItem getChooseAccount() {
        int current = getCurrentPosition();
        return mAccounts.get(current);
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing intent or a missing extra falls back to TYPE_NORMAL_EMAIL, the same as the
        // field default.
        if (intent == null || !intent.hasExtra(ChooseAccountActivity.TYPE)) {
            mType = ChooseAccountActivity.TYPE_NORMAL_EMAIL;
        } else {
            mType = intent.getIntExtra(ChooseAccountActivity.TYPE, ChooseAccountActivity.TYPE_NORMAL_EMAIL);
        }
    }

    @Override
    public void onChoose() {
        AccountItem account = getChooseAccount();
        String accountId = account.getId();
        switch (mType) {
            case ChooseAccountActivity.TYPE_NORMAL_EMAIL:
            case ChooseAccountActivity.TYPE_NORMAL_EVENT:
                Intent result = new Intent();
                result.putExtra(ChooseAccountActivity.RESULT_ACCOUNT_ID, account.getId());
                result.putExtra(ChooseAccountActivity.RESULT_ACCOUNT_EMAIL, account.getEmail());
                mPresenterView.close(result);
                break;
            case ChooseAccountActivity.TYPE_EMAIL:
                // Stores the chosen id under a preference key before opening the list. Email and
                // event choices are kept under separate keys.
                PreferenceUtils.saveString(LAST_EMAIL_ACCOUNT_ID, accountId);
                mPresenterView.openMails(account);
                break;
            case ChooseAccountActivity.TYPE_EVENT:
                PreferenceUtils.saveString(LAST_EVENT_ACCOUNT_ID, accountId);
                mPresenterView.openEvents(account);
                break;
        }
    }
}
