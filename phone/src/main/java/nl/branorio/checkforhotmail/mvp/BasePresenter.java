package nl.branorio.checkforhotmail.mvp;

import android.content.Context;
import android.util.Log;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base for the phone presenters. It keeps the view, its context, the schedulers and the data
 * source, and collects the subscriptions so the screen can drop them all at once.
 * mvp.BaseActivity calls resume, unsubscribe, detachView and refresh.
 */
public class BasePresenter<V extends BaseView> {

    protected V mvpView;
    protected Context context;
    protected SchedulerProvider schedulers;
    protected MailDataSource dataSource;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public BasePresenter(V mvpView, SchedulerProvider schedulers, MailDataSource dataSource) {
        this.mvpView = mvpView;
        this.context = mvpView.getContext();
        this.schedulers = schedulers;
        this.dataSource = dataSource;
    }

    public void addSubscription(Subscription subscription) {
        // A presenter whose subscriptions were dropped collects new ones in a fresh set.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    protected <T> Observable<T> applySchedulers(Observable<T> observable) {
        return observable.subscribeOn(schedulers.background())
                .observeOn(schedulers.ui());
    }

    protected <T> Observable.Transformer<T, T> transformer() {
        return observable -> applySchedulers(observable);
    }

    protected void handleError(Throwable throwable) {
        Log.e(getClass().getSimpleName(), "request failed", throwable);
        if (mvpView != null && throwable.getMessage() != null) {
            mvpView.showToast(throwable.getMessage());
        }
    }

    public void start() {
    }

    public void resume() {
    }

    public void refresh() {
    }

    public void unsubscribe() {
        subscriptions.clear();
    }

    public void detachView() {
        subscriptions.unsubscribe();
        mvpView = null;
    }
}
