/*
 * Decides which account to open after a mail or events tap. It fetches accounts asynchronously.
 * For mail it keeps all of them, for events only those whose type is neither gmail nor
 * unified_inbox, and it shows a message when none remain. A single account opens directly; with
 * more, the id saved under that type's preference key picks the account, and otherwise the view is
 * asked to let the user choose.
 */
package nl.branorio.checkforhotmail.module.home;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.module.account.ChooseAccountActivity;
import nl.branorio.checkforhotmail.utils.GetAccountsAction;

public class HomeWearPresenter extends BasePresenter<HomeWearContract.View>
        implements HomeWearContract.Action {

    public HomeWearPresenter(@NonNull HomeWearContract.View presenterView) {
        super(presenterView);
    }

    @Override
    public void checkLastAccountId(int type) {
        new GetAccountsAction(mContext) {
            @Override
            protected void onResult(List<AccountItem> listAccounts) {
                String lastAccountKey;
                List<AccountItem> items = new ArrayList<>();
                // A type matching neither case leaves items empty and shows no message, so it
                // always ends in chooseAccount.
                switch (type) {
                    case ChooseAccountActivity.TYPE_EMAIL:
                        if (listAccounts != null && !listAccounts.isEmpty()) {
                            items = listAccounts;
                        } else {
                            mPresenterView.showMessage(R.string.msg_no_account);
                            return;
                        }
                        break;
                    case ChooseAccountActivity.TYPE_EVENT:
                        if (listAccounts != null && !listAccounts.isEmpty()) {
                            for (AccountItem item : listAccounts) {
                                if (!"gmail".equals(item.getType()) && !"unified_inbox".equals(item.getType())) {
                                    items.add(item);
                                }
                            }
                            if (items.isEmpty()) {
                                mPresenterView.showMessage(R.string.msg_no_account_outlook);
                                return;
                            }
                        } else {
                            mPresenterView.showMessage(R.string.msg_no_account_outlook);
                            return;
                        }
                        break;
                }
                // Any type other than TYPE_EMAIL uses the events key, which ListEventPresenter
                // also writes after a change of account.
                if (type == ChooseAccountActivity.TYPE_EMAIL) {
                    lastAccountKey = "last_email_account_id";
                } else {
                    lastAccountKey = "last_event_account_id";
                }
                // A single account is saved as the last used one and opened without asking.
                if (items.size() == 1) {
                    final AccountItem account = items.get(0);
                    final String accountId = account.getId();
                    PreferenceUtils.saveString(lastAccountKey, accountId);
                    mPresenterView.openActivity(type, account);
                } else {
                    // With two or more accounts, a saved id opens its account only if that id is
                    // still in the filtered list; a missing or stale id falls back to
                    // chooseAccount.
                    String lastAccountId = PreferenceUtils.getString(lastAccountKey, "");
                    if (!TextUtils.isEmpty(lastAccountId)) {
                        for (AccountItem item : items) {
                            String id = item.getId();
                            if (id.equals(lastAccountId)) {
                                PreferenceUtils.saveString(lastAccountKey, id);
                                mPresenterView.openActivity(type, item);
                                return;
                            }
                        }
                        mPresenterView.chooseAccount(type);
                    } else {
                        mPresenterView.chooseAccount(type);
                    }
                }
            }
        }.execute();
    }
}
