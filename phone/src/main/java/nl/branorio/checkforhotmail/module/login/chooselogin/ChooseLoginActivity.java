/*
 * Each button starts its own sign-in. Outlook runs in a sub-screen started for request 1001, and
 * Gmail runs through the onboarding presenter. Google's response comes back in onNewIntent. The
 * base class's onGmailAccountAdded also calls onActivityResult with request 1001, so both account
 * types end at the same exit.
 */
package nl.branorio.checkforhotmail.module.login.chooselogin;

import android.content.Intent;
import android.os.Bundle;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.module.login.basegmaillogin.BaseLoginActivity;
import nl.branorio.checkforhotmail.module.login.basegmaillogin.GmailLoginOptions;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingComponent;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingContract;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingModule;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingPresenter;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

/**
 * Adds an account: Outlook (the Microsoft sign-in screen) or Gmail (Google's sign-in). The new
 * account's id goes back to the caller as "result_extra_account_id" with RESULT_OK.
 */
public class ChooseLoginActivity extends BaseLoginActivity<OnBoardingPresenter>
        implements OnBoardingContract.View<OnBoardingPresenter> {

    public static void start(BaseActivity activity, int requestCode) {
        activity.startForResult(ChooseLoginActivity.class, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login);
        // The view is attached before any button can start a sign-in.
        presenter.attach(this);
        // Request 1001 is the code that onActivityResult below matches.
        findViewById(R.id.btnChooseOutlook).setOnClickListener(v -> OutlookLoginActivity.startLogin(this, 1001));
        findViewById(R.id.btnChooseGmail).setOnClickListener(
                v -> presenter.login(GmailLoginOptions.LoginSource.CHOOSE_LOGIN));
    }

    @Override
    protected void injectDependencies() {
        // Reuses the onboarding wiring, which builds an OnBoardingPresenter with this screen as
        // its view.
        OnBoardingComponent.builder().appComponent(getAppComponent())
                .onBoardingModule(new OnBoardingModule(this))
                .build()
                .inject(this);
    }

    /**
     * Google's answer comes back to this same screen, which waits for it below the sign-in page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying the CHOOSE_LOGIN action go to the presenter. Any other new intent
        // stops at super.
        if (GmailLoginOptions.LoginSource.CHOOSE_LOGIN.action.equals(intent.getAction())) {
            presenter.handleAuthorizationResponse(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the data, including the account id extra, goes to the caller unchanged and
        // the screen closes. Any other result code, such as a cancel, keeps the screen open for
        // another choice. Request 1001 never reaches super.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        // Other request codes are left to the base activity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
