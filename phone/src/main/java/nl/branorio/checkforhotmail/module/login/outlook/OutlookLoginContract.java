package nl.branorio.checkforhotmail.module.login.outlook;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The Microsoft sign-in screen. onAccountIdLoaded ends a sign-in with the stored account's id;
 * onAccountItem asks the user first, for a mailbox that looks like a generated outlook_ alias.
 */
public interface OutlookLoginContract {

    interface View<P> extends BaseView<P> {
        void showProgress(boolean show);

        void finishWithAccountId(String accountId);

        void onAccountItem(AccountItem accountItem);

        void onAccountIdLoaded(String accountId);
    }
}
