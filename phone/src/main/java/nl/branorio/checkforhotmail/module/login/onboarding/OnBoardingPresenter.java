/*
 * attach must come before login, because login builds its pending intent and its
 * AuthorizationService from the attached screen. The screen hands the returned intent to
 * handleAuthorizationResponse. That method starts one Rx chain: token, then profile, then labels,
 * then save and registration. The chain ends in onAccountAdded or onLoginFailed, and both hide the
 * progress first. detachView releases the authorization service and the screen, so a later login
 * needs a new attach.
 */
package nl.branorio.checkforhotmail.module.login.onboarding;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import java.util.List;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.login.basegmaillogin.BaseLoginActivity;
import nl.branorio.checkforhotmail.module.login.basegmaillogin.GmailLoginOptions;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginPresenter;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Gmail sign-in through AppAuth. login opens Google's authorization page; its response comes
 * back to the screen as an intent with the source's action, and handleAuthorizationResponse
 * trades the code for a token, reads the profile and the labels, stores the account and
 * registers it with the app API. The new account is sent to the watch with its next data sync
 * (WearService.syncData).
 */
public class OnBoardingPresenter extends BasePresenter<OnBoardingContract.View> {

    /**
     * Used only to register the new account with the app API, after it is saved.
     */
    private final AmosRepository amosRepository;
    /**
     * Null until attach and again after detachView; login dereferences it, so it must be set
     * first.
     */
    private BaseLoginActivity activity;
    /**
     * Created on the first login and reused for later ones until detachView disposes of it.
     */
    private AuthorizationService authorizationService;

    public OnBoardingPresenter(OnBoardingContract.View view, SchedulerProvider schedulers,
                               MailDataSource dataSource, AmosRepository amosRepository) {
        super(view, schedulers, dataSource);
        this.amosRepository = amosRepository;
    }

    /**
     * The screen that starts the authorization and receives its response.
     */
    public void attach(BaseLoginActivity activity) {
        this.activity = activity;
    }

    /**
     * The response intent targets the attached screen's own class, with the source's action and
     * flags, so the response comes back to the same screen and the screen can tell the sources
     * apart.
     */
    public void login(GmailLoginOptions.LoginSource source) {
        AuthorizationRequest request = GmailLoginOptions.buildRequest();
        Intent postAuthorizationIntent = new Intent(source.action);
        postAuthorizationIntent.setClass(activity, activity.getClass());
        postAuthorizationIntent.setFlags(source.flags);
        // The request's hash code is the pending intent's request code, so different requests get
        // different pending intents. FLAG_UPDATE_CURRENT updates a matching one that already
        // exists rather than keeping its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, request.hashCode(),
                postAuthorizationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (authorizationService == null) {
            authorizationService = new AuthorizationService(activity);
        }
        authorizationService.performAuthorizationRequest(request, pendingIntent);
    }

    /**
     * A response without a code (the user cancelled, or Google answered an error) shows the
     * error and stores nothing.
     */
    public void handleAuthorizationResponse(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        // A missing response and a response without a code take the same path; the exception read
        // from the intent may itself be null.
        if (response == null || response.authorizationCode == null) {
            AuthorizationException exception = AuthorizationException.fromIntent(intent);
            Log.e("OnBoardingPresenter", "authorization failed", exception);
            // Prefers the description Google sent and falls back to the re-login title string when
            // there is no exception or no description.
            mvpView.showAlert(exception != null && exception.errorDescription != null
                    ? exception.errorDescription : context.getString(R.string.title_re_login));
            return;
        }
        // A Gmail token request of grant type authorization_code that carries the code and the
        // redirect URI; the scope argument is left null here.
        TokenVO request = new TokenVO(AccountType.GMAIL, GmailLoginOptions.CLIENT_ID,
                response.authorizationCode, GmailLoginOptions.REDIRECT_URI, null, "authorization_code");
        mvpView.showLoadingProgress(false);
        addSubscription(dataSource.getToken(request)
                .flatMap(this::loadAccount)
                .compose(transformer())
                .subscribe(this::onAccountAdded, this::onLoginFailed));
    }

    private Observable<AccountItem> loadAccount(TokenVO token) {
        // For example, token type "Bearer" and access token "abc" give "Bearer abc", which both
        // the profile and the labels calls use.
        String authHeader = token.getTokenType() + " " + token.getAccessToken();
        return dataSource.getGmailProfile(authHeader)
                .flatMap(profile -> {
                    // The token item is keyed by the profile's email, which is why the profile has
                    // to be loaded before the labels.
                    TokenItem tokenItem = new TokenItem(token, AccountType.GMAIL, profile.email);
                    return dataSource.getLabels(tokenItem)
                            .map(labels -> saveAccount(token, tokenItem, profile, labels.values));
                });
    }

    private AccountItem saveAccount(TokenVO token, TokenItem tokenItem, GmailProfileVO profile,
                                    List<LabelVO> labels) {
        // The account is saved before registration starts. registerAccount subscribes on its own
        // and logs a failure, so a failed registration still returns this account to
        // onAccountAdded.
        AccountItem account = new AccountItem(tokenItem, profile, labels,
                context.getString(R.string.default_signature));
        AccountUtil.save(account);
        OutlookLoginPresenter.registerAccount(amosRepository, new SignUpVO(profile, token, null,
                OutlookLoginPresenter.getDeviceId(context), AccountType.GMAIL.value));
        return account;
    }

    private void onAccountAdded(AccountItem account) {
        mvpView.hideProgress();
        // Starts a watch data sync with the application context, then hands the new account's id
        // to the view.
        WearService.syncData(context.getApplicationContext());
        mvpView.onGmailAccountAdded(account.getId());
    }

    private void onLoginFailed(Throwable throwable) {
        mvpView.hideProgress();
        handleError(throwable);
    }

    @Override
    public void detachView() {
        // Disposing and clearing lets the next login, after a new attach, create a new service.
        if (authorizationService != null) {
            authorizationService.dispose();
            authorizationService = null;
        }
        activity = null;
        super.detachView();
    }
}
