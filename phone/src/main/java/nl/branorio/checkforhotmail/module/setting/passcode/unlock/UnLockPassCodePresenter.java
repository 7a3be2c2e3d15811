/*
 * Presenter for the unlock screen. It keeps no state of its own, and its one action hands the
 * tapped view unchanged to the callback's confirm popup.
 */
package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import android.view.View;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class UnLockPassCodePresenter extends BasePresenter<UnLockPassCodeContract.Callback> {

    public UnLockPassCodePresenter(UnLockPassCodeContract.Callback view, SchedulerProvider schedulers,
                                   MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /** Forgetting the passcode only leads out through signing off every account, after a confirm. */
    public void forgotPassCode(View view) {
        // Nothing is decided here; the tapped view goes straight to the popup.
        mvpView.showPopupConfirm(view);
    }
}
