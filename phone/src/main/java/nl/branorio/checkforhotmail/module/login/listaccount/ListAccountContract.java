package nl.branorio.checkforhotmail.module.login.listaccount;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The accounts signed in so far, and the way on to Home.
 */
public interface ListAccountContract {

    interface View<P> extends BaseView<P> {
        void showAccounts(List<AccountItem> accounts);

        void openHome();
    }
}
