package nl.branorio.checkforhotmail.util.rx;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Threads of the sync requests. Each kind of work has one background thread of its own, so the
 * requests of one kind run one after the other; results arrive on the main thread.
 */
public class RxUtils {

    public enum SchedulerType {
        EMAIL, EVENT, DRIVE, OTHER
    }

    private static final Map<SchedulerType, Scheduler> SCHEDULERS = new EnumMap<>(SchedulerType.class);

    private RxUtils() {
    }

    static synchronized Scheduler schedulerOf(SchedulerType type) {
        Scheduler scheduler = SCHEDULERS.get(type);
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sync-" + type.name().toLowerCase());
                thread.setDaemon(true);
                return thread;
            }));
            SCHEDULERS.put(type, scheduler);
        }
        return scheduler;
    }

    public static <T> Observable.Transformer<T, T> applySchedulers(SchedulerType type) {
        return observable -> observable.subscribeOn(schedulerOf(type)).observeOn(AndroidSchedulers.mainThread());
    }
}
