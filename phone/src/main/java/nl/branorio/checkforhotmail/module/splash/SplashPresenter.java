package nl.branorio.checkforhotmail.module.splash;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Asks the app API for its config. A server version above the installed one shows the upgrade
 * dialog and goes no further. Otherwise (also when the config cannot be had) the screen opens
 * Home when an account is stored, else onboarding, and closes.
 */
public class SplashPresenter extends BasePresenter<SplashContract.View> {

    private final AmosRepository amosRepository;

    public SplashPresenter(SplashContract.View view, SchedulerProvider schedulers,
                           MailDataSource dataSource, AmosRepository amosRepository) {
        super(view, schedulers, dataSource);
        this.amosRepository = amosRepository;
    }

    @Override
    public void start() {
        addSubscription(amosRepository.getConfigApp()
                .compose(transformer())
                .subscribe(this::onConfigLoaded, this::onConfigFailed));
    }

    private void onConfigLoaded(ConfigVO config) {
        String serverVersion = config != null ? config.getVersionApp() : null;
        if (isOlder(getAppVersion(), serverVersion)) {
            mvpView.showForceUpgrade(serverVersion);
            return;
        }
        openNextScreen();
    }

    private void onConfigFailed(Throwable throwable) {
        Log.e("SplashPresenter", "config not loaded", throwable);
        openNextScreen();
    }

    private void openNextScreen() {
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null && profile.getAccounts() != null && !profile.getAccounts().isEmpty()) {
            mvpView.openHome();
        } else {
            mvpView.openOnBoarding();
        }
        mvpView.closeScreen();
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. "1.2" is older than "1.10". A missing
     * version on either side is never older.
     */
    static boolean isOlder(String installed, String required) {
        if (TextUtils.isEmpty(installed) || TextUtils.isEmpty(required)) {
            return false;
        }
        String[] have = installed.trim().split("\\.");
        String[] need = required.trim().split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? toNumber(have[i]) : 0;
            int b = i < need.length ? toNumber(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int toNumber(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
