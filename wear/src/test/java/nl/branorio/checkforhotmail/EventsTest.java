/*
 * Walks from the home menu to the event list and then to one event's detail, checking the list's
 * header rows, the detail fields and the command sent to the phone.
 */
package nl.branorio.checkforhotmail;

import static nl.branorio.checkforhotmail.WatchHost.click;
import static nl.branorio.checkforhotmail.WatchHost.clickDebounced;
import static nl.branorio.checkforhotmail.WatchHost.clickRow;
import static nl.branorio.checkforhotmail.WatchHost.next;
import static nl.branorio.checkforhotmail.WatchHost.sentToPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.ListEventAdapter;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.list.ListEventActivity;
import nl.branorio.checkforhotmail.module.home.HomeWearActivity;

/** The event list of the only account with events (Gmail and the unified inbox have none), then an event. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void eventsOpenTheOnlyOutlookAccountThenAnEventsDetail() {
        WatchHost.seed();
        HomeWearActivity home = Robolectric.buildActivity(HomeWearActivity.class).setup().get();
        clickDebounced(home, R.id.ll_events);
        ListEventActivity events = next(home, ListEventActivity.class);
        // Expects the switch icon hidden: the presenter allows switching only when at least two
        // accounts remain after gmail and unified_inbox are dropped.
        assertEquals(View.GONE, events.findViewById(R.id.iv_list_acc).getVisibility());

        RecyclerView rows = (RecyclerView) events.findViewById(R.id.rv_data);
        List<EventItem> items = ((ListEventAdapter) rows.getAdapter()).getItems();
        // Stays -1 when e-1 is missing from the list, and the header check below then fails on
        // index -2.
        int review = -1;
        for (int i = 0; i < items.size(); i++) {
            if ("e-1".equals(items.get(i).id)) {
                review = i;
            }
        }
        // Each day's events follow a header row of that day.
        assertTrue(items.get(review - 1).isHeader());
        // Tapping the event's row should open its detail next.
        clickRow(rows, review);

        EventDetailActivity detail = next(events, EventDetailActivity.class);
        assertEquals("Design review", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_attendees)).getChildCount());
        // A 15-minute reminder gives 0 days and 0 hours, so the text falls through to "15 minutes
        // before".
        assertEquals("15 minutes before", ((TextView) detail.findViewById(R.id.tv_reminder)).getText().toString());

        click(detail.findViewById(R.id.ll_open_phone));
        // Opening on the phone should be the first command sent, with the event id as its data.
        DataMap sent = sentToPhone().get(0);
        assertEquals("actionOpenEventOnPhone", sent.getString("action"));
        assertEquals("e-1", sent.getString("data"));
    }
}
