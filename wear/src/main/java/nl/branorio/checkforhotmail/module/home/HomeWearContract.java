/*
 * Defines the calls between the home screen and its presenter: the view reports a menu type to
 * checkLastAccountId, and the presenter answers with chooseAccount or openActivity.
 */
package nl.branorio.checkforhotmail.module.home;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.AccountItem;

public interface HomeWearContract {
    interface Action {
        void checkLastAccountId(int type);
    }
    interface View<P extends BasePresenter> extends BaseMVPView<P> {
        void chooseAccount(int type);
        void openActivity(int type, AccountItem account);
    }
}
