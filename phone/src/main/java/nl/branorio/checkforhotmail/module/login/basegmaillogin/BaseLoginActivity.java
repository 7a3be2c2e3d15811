package nl.branorio.checkforhotmail.module.login.basegmaillogin;

import android.content.Intent;

import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;

/**
 * Base of the screens that sign an account in.
 */
public abstract class BaseLoginActivity<P extends BasePresenter> extends BaseActivity<P> {

    /**
     * After an account is signed in, the home-screen widgets are redrawn so they can show it.
     */
    protected void updateWidget(String accountId) {
        AppWidgetUtil.updateWidgets(this);
    }

    /**
     * A Gmail account signed in on this screen goes on the same way as the account the Outlook
     * sign-in screen returns for request 1001.
     */
    public void onGmailAccountAdded(String accountId) {
        Intent data = new Intent();
        data.putExtra("result_extra_account_id", accountId);
        onActivityResult(1001, RESULT_OK, data);
    }
}
