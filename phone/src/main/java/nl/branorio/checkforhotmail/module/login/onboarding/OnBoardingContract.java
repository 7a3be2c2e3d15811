package nl.branorio.checkforhotmail.module.login.onboarding;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The sign-in start screens (onboarding, choose login). A Gmail account signed in through the
 * presenter comes back as onGmailAccountAdded with its id.
 */
public interface OnBoardingContract {

    interface View<P> extends BaseView<P> {
        void onGmailAccountAdded(String accountId);
    }
}
