package nl.branorio.checkforhotmail.module.wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Reads back a data item the phone put for the watch, as the watch's readers do; moves the clock of
 * WearService's 30-second wait before a data sync.
 */
public final class WatchItems {

    private WatchItems() {
    }

    /** The JSON under "data" of the item at path, or null when there is none. */
    public static String read(Context context, String path) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        String[] data = new String[1];
        Wearable.DataApi.getDataItems(client, new Uri.Builder().scheme("wear").path(path).build())
                .setResultCallback(items -> {
                    if (items.getCount() > 0) {
                        data[0] = DataMapItem.fromDataItem(items.get(0)).getDataMap().getString("data");
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return data[0];
    }

    /**
     * RxJava's computation scheduler in the phone tests (phone/pom.xml names this hook): a clock that
     * moves only when a test moves it, so that the wait never ends by itself in a later test.
     */
    public static final class SyncClock extends RxJavaSchedulersHook {
        @Override
        public Scheduler getComputationScheduler() {
            return new TestScheduler();
        }
    }

    /** The wait starts afresh on the tests' clock, whatever an earlier test left it on. */
    public static void restartSyncWait() throws ReflectiveOperationException {
        Field wait = WearService.class.getDeclaredField("syncSubject");
        wait.setAccessible(true);
        wait.set(null, null);
    }

    /** The wait passes, so the data sync asked for in it is started (a WearService command). */
    public static void passSyncWait() {
        ((TestScheduler) Schedulers.computation()).advanceTimeBy(30, TimeUnit.SECONDS);
    }

    /** The last message of this action the phone sent to the watch, or null. */
    public static DataMap lastSent(String action) {
        DataMap found = null;
        for (WearableStandIn.SentMessage sent : WearableStandIn.sentMessages()) {
            if (action.equals(sent.dataMap().getString("action"))) {
                found = sent.dataMap();
            }
        }
        return found;
    }
}
