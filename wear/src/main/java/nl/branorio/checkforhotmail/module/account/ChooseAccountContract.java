/*
 * Defines the MVP pair for the account picker. The presenter-side Action owns the launch type, the
 * account list and the selected index, and the View side renders the list and carries out one of
 * three endings: returning a result, opening mails or opening events.
 */
package nl.branorio.checkforhotmail.module.account;

import android.content.Intent;

import java.util.List;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.AccountItem;

public interface ChooseAccountContract {
    interface Action {
        void showAccounts();

        /**
         * Returns -1 when no row is selected, which the View uses to hide its action bar.
         */
        int getCurrentPosition();

        void setCurrentPosition(int position);

        void handleIntent(Intent intent);

        void onChoose();
    }

    interface View<P extends BasePresenter> extends BaseMVPView<P> {

        void renderView(List<AccountItem> accounts);

        void close(Intent result);

        void openMails(AccountItem account);

        void openEvents(AccountItem account);
    }
}
