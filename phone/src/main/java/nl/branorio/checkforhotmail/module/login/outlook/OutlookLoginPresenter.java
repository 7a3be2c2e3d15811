package nl.branorio.checkforhotmail.module.login.outlook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.Realm;
import rx.Observable;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Microsoft sign-in in the screen's WebView. The authorize page redirects to REDIRECT_URI with a
 * code, which is traded for a token. A mail account then gets its profile, folders and calendars
 * and is stored; a OneDrive account (accountStorage) gets its profile and drive root. Both are
 * registered with the app API, and the screen gets the account id back. A new mail account is
 * sent to the watch with its next data sync (WearService.syncData).
 */
public class OutlookLoginPresenter extends BasePresenter<OutlookLoginContract.View> {

    public static final String CLIENT_ID = "YOUR_OUTLOOK_CLIENT_ID";

    public static final String REDIRECT_URI = "https://login.microsoftonline.com/common/oauth2/nativeclient";

    private static final String AUTHORIZE_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";

    private static final String MAIL_SCOPE = "openid offline_access https://outlook.office.com/mail.readwrite https://outlook.office.com/mail.send https://outlook.office.com/calendars.readwrite https://outlook.office.com/contacts.readwrite";

    private static final String STORAGE_SCOPE = "openid offline_access https://graph.microsoft.com/files.readwrite.all https://graph.microsoft.com/user.read";

    private final AmosRepository amosRepository;
    private boolean accountStorage;
    /**
     * The token and profile of a mailbox waiting for the user's answer in the caution dialog.
     */
    private TokenVO pendingToken;
    private OutlookProfileVO pendingProfile;

    public OutlookLoginPresenter(OutlookLoginContract.View view, SchedulerProvider schedulers,
                                 MailDataSource dataSource, AmosRepository amosRepository) {
        super(view, schedulers, dataSource);
        this.amosRepository = amosRepository;
    }

    /**
     * Loads the authorize page. accountId (a re-login) fills the login hint with that account's
     * email.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize(WebView webView, boolean accountStorage, String accountId) {
        this.accountStorage = accountStorage;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mvpView != null) {
                    mvpView.showProgress(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mvpView != null) {
                    mvpView.showProgress(false);
                }
            }
        });
        Uri.Builder authorize = Uri.parse(ApiUrls.rewrite(AUTHORIZE_URL)).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", accountStorage ? STORAGE_SCOPE : MAIL_SCOPE);
        AccountItem account = accountId != null ? AccountUtil.getAccount(accountId) : null;
        if (account != null && account.getEmail() != null) {
            authorize.appendQueryParameter("login_hint", account.getEmail());
        }
        webView.loadUrl(authorize.build().toString());
    }

    /**
     * Only the redirect to REDIRECT_URI is taken; every other page loads in the WebView. A
     * redirect without a code carries the error, which is shown.
     */
    boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            String error = uri.getQueryParameter("error_description");
            mvpView.showAlert(error != null ? error : uri.getQueryParameter("error"));
            return true;
        }
        signIn(code);
        return true;
    }

    private void signIn(String code) {
        mvpView.showProgress(true);
        TokenVO request = new TokenVO(AccountType.OUTLOOK, CLIENT_ID, code, REDIRECT_URI,
                accountStorage ? STORAGE_SCOPE : MAIL_SCOPE, "authorization_code");
        if (accountStorage) {
            addSubscription(dataSource.getToken(request)
                    .flatMap(this::loadStorageAccount)
                    .compose(transformer())
                    .subscribe(this::onAccountReady, this::onSignInFailed));
        } else {
            addSubscription(dataSource.getToken(request)
                    .flatMap(token -> dataSource.getOutlookProfile(authHeader(token))
                            .map(profile -> {
                                pendingToken = token;
                                pendingProfile = profile;
                                return profile;
                            }))
                    .compose(transformer())
                    .subscribe(this::onProfileLoaded, this::onSignInFailed));
        }
    }

    /**
     * A mailbox named like "outlook_1A2B...@outlook.com" is stored as it is and shown in the
     * caution dialog first; useApp goes on from there. Any other goes straight on.
     */
    private void onProfileLoaded(OutlookProfileVO profile) {
        String email = profile.getAccountEmail();
        if (email != null && email.toLowerCase().startsWith("outlook_") && email.toLowerCase().endsWith("@outlook.com")) {
            mvpView.showProgress(false);
            AccountItem account = new AccountItem(newTokenItem(pendingToken, profile), profile, null,
                    context.getString(R.string.default_signature), null);
            AccountUtil.save(account);
            mvpView.onAccountItem(account);
            return;
        }
        useApp(null);
    }

    /**
     * Goes on with the mailbox that is waiting: its folders and calendars, then the stored account.
     */
    public void useApp(AccountItem accountItem) {
        mvpView.showProgress(true);
        TokenVO token = pendingToken;
        OutlookProfileVO profile = pendingProfile;
        TokenItem tokenItem = newTokenItem(token, profile);
        addSubscription(Observable.zip(dataSource.getMailFolder(tokenItem), dataSource.getAllCalendars(tokenItem),
                (folders, calendars) -> {
                    AccountItem account = new AccountItem(tokenItem, profile, folders.values,
                            context.getString(R.string.default_signature), calendars.values);
                    AccountUtil.save(account);
                    storeAccountFolders(account);
                    registerAccount(amosRepository, new SignUpVO(profile, token, null, getDeviceId(context),
                            AccountType.OUTLOOK.value));
                    return account.getId();
                })
                .compose(transformer())
                .subscribe(this::onAccountReady, this::onSignInFailed));
    }

    /**
     * The account's stored form with its folders: the folder sync adds to it, and the mail list
     * names a message's folder from it (as the label sync does for a Gmail account).
     */
    private static void storeAccountFolders(AccountItem account) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new AccountRealm(account));
        realm.commitTransaction();
        realm.close();
    }

    private Observable<String> loadStorageAccount(TokenVO token) {
        return dataSource.getOneDriveProfile(authHeader(token))
                .flatMap(profile -> {
                    TokenItem tokenItem = new TokenItem(token, AccountType.OUTLOOK, profile.getAccountStorageEmail());
                    return dataSource.getOneDriveRoot(tokenItem)
                            .map(root -> {
                                AccountStorageItem storage = new AccountStorageItem(tokenItem, profile, root);
                                AccountUtil.save(storage);
                                return storage.getId();
                            });
                });
    }

    private void onAccountReady(String accountId) {
        pendingToken = null;
        pendingProfile = null;
        mvpView.showProgress(false);
        WearService.syncData(context.getApplicationContext());
        mvpView.onAccountIdLoaded(accountId);
    }

    private void onSignInFailed(Throwable throwable) {
        mvpView.showProgress(false);
        handleError(throwable);
    }

    private static TokenItem newTokenItem(TokenVO token, OutlookProfileVO profile) {
        return new TokenItem(token, AccountType.OUTLOOK, profile.getAccountEmail());
    }

    private static String authHeader(TokenVO token) {
        return token.getTokenType() + " " + token.getAccessToken();
    }

    /**
     * Tells the app API about a new account: the first one registers the user, later ones are
     * added to the stored user. The answer (user id and settings) is kept where the settings
     * upload reads it. A failure is logged and does not stop the sign-in.
     */
    public static void registerAccount(AmosRepository amosRepository, SignUpVO signUp) {
        UserVO user = PreferenceUtils.fromJson(PreferenceUtils.getString(Constant.getUserSettingsKey(), ""), UserVO.class);
        Observable<UserVO> call;
        if (user != null && !TextUtils.isEmpty(user.userId)) {
            signUp.userId = user.userId;
            call = amosRepository.addAccount(signUp);
        } else {
            call = amosRepository.signUp(signUp);
        }
        call.subscribe(OutlookLoginPresenter::onRegistered, OutlookLoginPresenter::onRegisterFailed);
    }

    private static void onRegistered(UserVO user) {
        PreferenceUtils.saveString(Constant.getUserSettingsKey(), PreferenceUtils.toJson(user));
    }

    private static void onRegisterFailed(Throwable throwable) {
        Log.e("OutlookLoginPresenter", "app API registration failed", throwable);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
