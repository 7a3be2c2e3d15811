package nl.branorio.checkforhotmail;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A finger's tap, as the touch screen gives it: down and up at the centre of a view that shows and has
 * size, dispatched from its window's root, so it lands on whichever view there takes touches.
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
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view shows, with a size, and so could be seen and touched. */
    public static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private static View find(View view, String words) {
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText()) && shows(view)) {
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
