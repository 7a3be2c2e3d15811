/*
 * Inflates every file in the module's res/layout folder under the day theme and then the night
 * theme, collecting each failure's root cause and failing once at the end with all of them listed.
 */
package nl.branorio.checkforhotmail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesUnderTheDayAndTheNightTheme() throws Exception {
        // The path is relative to the working directory; if the folder is missing, list returns
        // null and the loop throws.
        String[] files = new File("src/main/res/layout").list();
        List<String> failed = new ArrayList<>();
        for (int theme : new int[] {R.style.AppTheme, R.style.AppTheme_Night}) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (String file : files) {
                String name = file.substring(0, file.length() - ".xml".length());
                try {
                    // Inflating into a FrameLayout with attachToRoot false resolves layout params
                    // without attaching the view. A file with no matching R.layout field throws a
                    // checked exception, which is not caught and ends the test.
                    inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
                } catch (RuntimeException e) {
                    Throwable cause = e;
                    while (cause.getCause() != null) cause = cause.getCause();
                    failed.add(name + ": " + cause);
                }
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
