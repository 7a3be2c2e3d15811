/*
 * Sends the accounts of the stored profile to the view when started, and passes the continue click
 * on to the view's openHome.
 */
package nl.branorio.checkforhotmail.module.login.listaccount;

import java.util.ArrayList;

import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class ListAccountPresenter extends BasePresenter<ListAccountContract.View> {

    public ListAccountPresenter(ListAccountContract.View view, SchedulerProvider schedulers,
                                MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    @Override
    public void start() {
        // Both a missing profile and a profile without an account list end as an empty list, so
        // showAccounts never gets null; with no profile saved the screen shows no rows.
        ProfileItem profile = AccountUtil.getProfile();
        mvpView.showAccounts(profile != null && profile.getAccounts() != null
                ? profile.getAccounts() : new ArrayList<>());
    }

    public void onContinueClicked() {
        mvpView.openHome();
    }
}
