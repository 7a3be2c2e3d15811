/*
 * Runs an API call with an account's token and, on a 401, refreshes that token once and runs the
 * call again. The call is a function from token to Observable. It first runs with the token the
 * account holds when subscribed. An HttpException or ApiException with code 401 sends the stored
 * refresh token through repository.refreshToken. The account then stores the answer through
 * updateToken, and the call runs a second time with the account's current token. Errors of that
 * second run, of the refresh, and any non-401 error reach the subscriber unchanged.
 */
package nl.branorio.checkforhotmail.util;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.analytics.ApiException;
import retrofit2.HttpException;
import rx.Observable;
import rx.functions.Func1;

/**
 * Runs a request with an account's token. The request is built when subscribed to, so it takes
 * the token the account holds at that moment.
 */
public class MailHelper {

    /**
     * The sign-in's client registration, which the refresh repeats. The tree holds placeholders
     * only; the real values come from configuration.
     */
    private static final String OUTLOOK_CLIENT_ID = "YOUR_OUTLOOK_CLIENT_ID";
    private static final String OUTLOOK_REDIRECT_URI = "https://login.microsoftonline.com/common/oauth2/nativeclient";
    private static final String MAIL_SCOPE = "openid offline_access https://outlook.office.com/mail.readwrite https://outlook.office.com/mail.send https://outlook.office.com/calendars.readwrite https://outlook.office.com/contacts.readwrite";
    private static final String STORAGE_SCOPE = "openid offline_access https://graph.microsoft.com/files.readwrite.all https://graph.microsoft.com/user.read";
    private static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    private static final String GOOGLE_REDIRECT_URI = "com.alphamailapps.connectmailforoutlook:/auth";

    private MailHelper() {
    }

    public static <T> Observable<T> requestWithToken(Func1<TokenItem, Observable<T>> request, AccountItem account,
                                                     MailDataSource repository) {
        // doOnNext runs before flatMap, so the retry's account.getToken() already sees the
        // refreshed token; the emitted TokenVO itself is not passed to the request. If the refresh
        // completes without emitting, the call is not repeated and the result completes empty.
        return Observable.defer(() -> request.call(account.getToken()))
                .onErrorResumeNext(t -> isUnauthorized(t)
                        ? refresh(account.getToken(), repository, MAIL_SCOPE)
                                .doOnNext(account::updateToken)
                                .flatMap(token -> request.call(account.getToken()))
                        : Observable.<T>error(t));
    }

    /**
     * Same path as the mail overload, except that the refresh asks for STORAGE_SCOPE instead of
     * MAIL_SCOPE.
     */
    public static <T> Observable<T> requestWithToken(Func1<TokenItem, Observable<T>> request, AccountStorageItem account,
                                                     MailDataSource repository) {
        return Observable.defer(() -> request.call(account.getToken()))
                .onErrorResumeNext(t -> isUnauthorized(t)
                        ? refresh(account.getToken(), repository, STORAGE_SCOPE)
                                .doOnNext(account::updateToken)
                                .flatMap(token -> request.call(account.getToken()))
                        : Observable.<T>error(t));
    }

    /**
     * Only delegates to the storage-account requestWithToken, so an upload gets the same single
     * retry on 401.
     */
    public static <T> Observable<T> upload(Func1<TokenItem, Observable<T>> request, AccountStorageItem account,
                                           MailDataSource repository) {
        return requestWithToken(request, account, repository);
    }

    /**
     * Only delegates to the mail-account requestWithToken.
     */
    public static <T> Observable<T> withAccount(Func1<TokenItem, Observable<T>> request, AccountItem account,
                                                MailDataSource repository) {
        return requestWithToken(request, account, repository);
    }

    /**
     * A 401 from Retrofit, or from the calls made outside it (ApiException).
     */
    private static boolean isUnauthorized(Throwable t) {
        // Only code 401 counts; a 403, a timeout or an IOException fails the request without a
        // refresh.
        return (t instanceof HttpException && ((HttpException) t).code() == 401)
                || (t instanceof ApiException && ((ApiException) t).code == 401);
    }

    /**
     * Trades the token's refresh token for a new access token, once. A failed refresh fails the
     * request with the refresh's error.
     */
    private static Observable<TokenVO> refresh(TokenItem token, MailDataSource repository, String scope) {
        // A GMAIL account gets the Google client id and redirect and a null scope. Every other
        // type gets the Outlook client id, the Outlook redirect and the scope passed in, e.g.
        // MAIL_SCOPE for an AccountItem.
        boolean gmail = token.getAccountType() == AccountType.GMAIL;
        return repository.refreshToken(new TokenVO(token.getAccountType(),
                gmail ? GOOGLE_CLIENT_ID : OUTLOOK_CLIENT_ID,
                token.getRefreshToken(),
                gmail ? GOOGLE_REDIRECT_URI : OUTLOOK_REDIRECT_URI,
                gmail ? null : scope));
    }
}
