/*
 * Startup screen that leaves the choice of where to go next to its presenter. onCreate sets the
 * layout, makes the status bar transparent, records the screen with analytics and calls
 * presenter.start. The presenter then answers through the view methods: a forced upgrade prompt,
 * the home screen, onboarding, or closing this screen. Back presses are refused.
 */
package nl.branorio.checkforhotmail.module.splash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashContract.View<SplashPresenter> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        setTransparentStatusBar();
        // Logs whether injection has set the presenter; the start call below needs it to be
        // non-null.
        Log.i(SplashActivity.class.getSimpleName(), presenter == null ? "null" : "presenter initial");
        AnalyticsUtils.logScreen(this, "Splash");
        presenter.start();
    }

    @Override
    protected void injectDependencies() {
        SplashComponent.builder().appComponent(getAppComponent())
                .splashModule(new SplashModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showForceUpgrade(String version) {
        // The version string is formatted into the localized upgrade message. OK dismisses the
        // dialog and opens the store page, while Cancel only dismisses it.
        showAlert(String.format(getString(R.string.text_force_upgrade_version), version), "",
                this::onUpgradeConfirmed,
                getString(R.string.text_ok),
                this::onUpgradeCancelled,
                getString(R.string.text_cancel), true);
    }

    private void onUpgradeConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsUtils.openStorePage(this);
    }

    private void onUpgradeCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void openHome() {
        HomeActivity.launch(this);
    }

    @Override
    protected boolean isBackAllowed() {
        // Reports that back is not allowed on this screen.
        return false;
    }

    @Override
    public void openOnBoarding() {
        OnBoardingActivity.start(this);
    }

    @Override
    public void closeScreen() {
        finish();
    }
}
