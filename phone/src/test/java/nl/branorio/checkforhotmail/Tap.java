package nl.branorio.checkforhotmail;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/**
 * A finger's tap, as the touch screen gives it: down and up at the centre of what shows of a view that
 * has size, dispatched from its window's root, so it lands on whichever view there takes touches.
 */
public final class Tap {

    private Tap() {
    }

    /** Taps the shown text view under root that holds these words. */
    public static void on(View root, String words) {
        View view = find(root, words);
        if (view == null) {
            fail("no shown view holds \"" + words + "\"");
        }
        on(view);
    }

    public static void on(View view) {
        assertTrue("not shown or of no size: " + view, shows(view));
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        float x = seen.exactCenterX();
        float y = seen.exactCenterY();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // A list answers a tap once its pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Taps the view once it is scrolled into its window, as a user scrolls to a row below it first. */
    public static void onScrolled(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        on(view);
    }

    /** Whether the view shows, with a size, and is at least partly inside its window, so could be seen and touched. */
    public static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /** The first text view under view that shows and holds these words (an empty field, as its hint), or null. */
    public static View find(View view, String words) {
        if (view instanceof TextView && shows(view) && (words.contentEquals(((TextView) view).getText())
                || ((TextView) view).length() == 0 && ((TextView) view).getHint() != null && words.contentEquals(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
