package nl.branorio.checkforhotmail.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the launcher activity, follows the activities it starts, and prints the one in front with its texts. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void show() throws Exception {
        Class<? extends Activity> launcher = Class.forName(System.getProperty("start.launcher")).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        try {
            // The app's test dir may provide a hook that seeds the host (e.g. the Wearable stand-in) first.
            ((Runnable) Class.forName("nl.branorio.checkforhotmail.start.StartHook").getDeclaredConstructor().newInstance()).run();
        } catch (ClassNotFoundException e) {
            // no hook for this app
        }
        Activity front = Robolectric.buildActivity(launcher, intent).setup().get();
        for (int hop = 0; hop < 10; hop++) {
            Intent next = nextStarted();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            front = controller.get();
        }
        // Frames (layout passes) are due a little later than now: let the clock move so the screen lays out its data.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("START: foreground activity " + front.getClass().getName());
        print(front.getWindow().getDecorView(), "  ");
    }

    /**
     * Lets the main looper run until the screen asks for another one, for up to 5 s: background work (the
     * splash's config request) posts its result to the main looper.
     */
    static Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            Thread.sleep(20);
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("START: " + indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
