package nl.branorio.checkforhotmail.util;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import rx.Observable;
import rx.functions.Func1;

/**
 * Runs a request with an account's token. The request is built when subscribed to, so it takes
 * the token the account holds at that moment.
 */
public class MailHelper {

    private MailHelper() {
    }

    public static <T> Observable<T> requestWithToken(Func1<TokenItem, Observable<T>> request, AccountItem account,
                                                     MailDataSource repository) {
        return Observable.defer(() -> request.call(account.getToken()));
    }

    public static <T> Observable<T> requestWithToken(Func1<TokenItem, Observable<T>> request, AccountStorageItem account,
                                                     MailDataSource repository) {
        return Observable.defer(() -> request.call(account.getToken()));
    }

    public static <T> Observable<T> upload(Func1<TokenItem, Observable<T>> request, AccountStorageItem account,
                                           MailDataSource repository) {
        return requestWithToken(request, account, repository);
    }

    public static <T> Observable<T> withAccount(Func1<TokenItem, Observable<T>> request, AccountItem account,
                                                MailDataSource repository) {
        return requestWithToken(request, account, repository);
    }
}
