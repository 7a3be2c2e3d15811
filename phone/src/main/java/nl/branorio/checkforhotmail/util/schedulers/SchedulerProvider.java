package nl.branorio.checkforhotmail.util.schedulers;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The two threads the presenters use: work runs on background(), results come back on ui().
 */
public class SchedulerProvider {

    public Scheduler background() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
