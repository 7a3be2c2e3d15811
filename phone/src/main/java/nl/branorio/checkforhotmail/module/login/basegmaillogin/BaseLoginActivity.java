package nl.branorio.checkforhotmail.module.login.basegmaillogin;

import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.BasePresenter2;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;

/**
 * Base of the screens that sign an account in.
 */
public abstract class BaseLoginActivity<P extends BasePresenter2> extends BaseActivity<P> {

    /**
     * After an account is signed in, the home-screen widgets are redrawn so they can show it.
     */
    protected void updateWidget(String accountId) {
        AppWidgetUtil.updateWidgets(this);
    }
}
