/*
 * Checks that SquareImageView, laid out inside a real activity, makes itself square by using its
 * larger side for both width and height. A FrameLayout holds it at 120 by 80, is measured and laid
 * out at 480 by 800, and the view then reports 120 by 120.
 */
package nl.branorio.checkforhotmail.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SquareImageViewTest {

    @Test
    public void laidOutInAnActivityItTakesTheLargerSideForBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        SquareImageView view = new SquareImageView(activity);
        // The fixed 120 by 80 params give a width larger than the height, so a square on the
        // larger side is 120 by 120, while a square on the smaller side would be 80 by 80.
        root.addView(view, new FrameLayout.LayoutParams(120, 80));
        activity.setContentView(root);

        // Both specs are EXACTLY, so the root takes the whole 480 by 800 and the child's own
        // params decide its size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        assertEquals(120, view.getWidth());
        assertEquals(120, view.getHeight());
    }
}
