package nl.branorio.checkforhotmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the watch tests and the start command: seeds the Wearable stand-in, lets the
 * main looper run, runs the services the data layer started, and starts the screens an activity
 * asked for.
 */
public final class WatchHost {
    public static final File SEED = new File(System.getProperty("basedir", System.getProperty("user.dir")),
            "../stubs/data/wear-seed.json");

    private WatchHost() {
    }

    public static void seed() {
        WearableStandIn.reset();
        try {
            WearableStandIn.seed(SEED.getPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    /** Puts an item as the phone would have, with "data" as the given JSON text. */
    public static void putFromPhone(String path, String json) {
        DataMap map = new DataMap();
        map.putString("data", json);
        WearableStandIn.putDataItem("phone", path, map);
    }

    /** Lets the main looper run what the screens and the data layer posted. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a control that the screen debounces (250 ms, on a background thread), and waits until the
     * screen it opens was asked for.
     */
    public static void clickDebounced(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        long end = System.nanoTime() + 5_000_000_000L;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.nanoTime() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            settle();
        }
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** Lays the list out and taps the row at the position. */
    public static void clickRow(RecyclerView list, int position) {
        layout(list.getRootView());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The choice lists take the tap on their text (tv_content); the mail and event rows on the row.
        View text = row.findViewById(R.id.tv_content);
        (text != null ? text : row).performClick();
        settle();
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 400, root.getMeasuredHeight());
    }

    /** Starts the screen the activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        A activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** Hands a finished screen's result to the screen that started it. */
    public static void returnResult(Activity caller, Activity finished) {
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Runs each service started meanwhile (the data layer's listener deliveries, notification actions). */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
        }
    }

    public static void runService(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        settle();
    }

    /** The DataMaps of the messages sent to the phone, oldest first. */
    public static List<DataMap> sentToPhone() {
        List<DataMap> maps = new ArrayList<>();
        for (WearableStandIn.SentMessage message : WearableStandIn.sentMessages()) {
            maps.add(message.dataMap());
        }
        return maps;
    }
}
