package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The unlock screen: "forgot passcode" asks the user to confirm signing out of every account.
 */
public interface UnLockPassCodeContract {

    interface Callback<P> extends BaseView<P> {
        void showPopupConfirm(android.view.View view);
    }
}
