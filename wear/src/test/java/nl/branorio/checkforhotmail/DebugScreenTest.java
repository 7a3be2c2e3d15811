/*
 * Checks that the debug screen's data dump logs the item count, then one line per data item.
 */
package nl.branorio.checkforhotmail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The debug screen starts and dumps the data items to the log. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @Test
    public void debugScreenLogsTheDataItems() {
        WatchHost.seed();
        HomeActivity debug = Robolectric.buildActivity(HomeActivity.class).setup().get();
        debug.getData(null);
        WatchHost.settle();
        // With the seeded data, the first GetData line is the count "9", and there is one Item
        // line for each of the nine items.
        assertEquals("9", ShadowLog.getLogsForTag("GetData").get(0).msg);
        assertEquals(9, ShadowLog.getLogsForTag("Item").size());
    }
}
