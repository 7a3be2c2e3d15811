/*
 * Drives HomeActivity under Robolectric with three inbox messages and checks the multi-select
 * delete bar and the swipe action. Each test selects or swipes rows of FolderMessageFragment's
 * adapter. It runs the main looper so that posted work takes effect, then reads folders back
 * through HomeTestData. The delete test also waits out the undo bar and looks for the sync service
 * start. The swipe test taps the snackbar action to undo.
 */
package nl.branorio.checkforhotmail.module.home.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import stubs.server.LocalMailServer;

/**
 * The bulk bar and the swipe actions, with their undo.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    private HomeActivity home;
    private FolderMessageFragment list;

    /**
     * Opened in setUp and closed in tearDown; its url goes into ApiUrls so the activity's network
     * calls reach it.
     */
    private LocalMailServer server;

    @Before
    public void setUp() throws Exception {
        // Older mail and syncs are asked of the stand-in server, which has no mail of its own here.
        server = HomeTestData.serverWithoutMail();
        ApiUrls.setLocalServer(server.url());
        HomeTestData.clear();
        HomeTestData.account();
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 30, false, false, false);
        HomeTestData.message("m2", "c2", HomeTestData.INBOX, 20, false, false, false);
        HomeTestData.message("m3", "c3", HomeTestData.INBOX, 10, false, false, false);
        // setup() takes the activity through create, start and resume, so the list fragment is
        // attached before list() looks it up.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = list();
    }

    @After
    public void tearDown() throws Exception {
        HomeTestData.clear();
        server.close();
    }

    private FolderMessageFragment list() {
        // Idling the main looper runs pending fragment transactions first, so findFragmentById
        // returns the current list fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (FolderMessageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Sets the item's selection flag and then passes the item with event code 2002 to
     * onEventControl, which this test expects to show the bulk bar.
     */
    private void select(int position) {
        ConversationItem item = list.messageAdapter.getItems().get(position);
        item.isSelect = true;
        list.onEventControl(2002, item, null, position);
    }

    @Test
    public void deletingTwoSelectedMovesBothToTrashAndQueuesTheirSync() {
        select(0);
        select(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_message_operations).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(home.findViewById(R.id.ll_delete));
        shadowOf(Looper.getMainLooper()).idle();

        // The rows at positions 0 and 1 hold m3 and m2, so only m1 stays in the inbox and in the
        // adapter.
        assertEquals(HomeTestData.TRASH, HomeTestData.folderOf("m3"));
        assertEquals(HomeTestData.TRASH, HomeTestData.folderOf("m2"));
        assertEquals(HomeTestData.INBOX, HomeTestData.folderOf("m1"));
        List<ConversationItem> left = list.messageAdapter.getItems();
        assertEquals(1, left.size());
        // With the selected rows gone the bulk bar is hidden again.
        assertEquals(View.GONE, home.findViewById(R.id.ll_message_operations).getVisibility());

        // The undo bar times out unused: the move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Started services are read in order until one carries the sync transaction id extra; any
        // service starts queued before it are skipped.
        Intent sync = shadowOf(home.getApplication()).getNextStartedService();
        while (sync != null && !sync.hasExtra("sync_data_transaction_id")) {
            sync = shadowOf(home.getApplication()).getNextStartedService();
        }
        assertTrue(sync != null);
    }

    @Test
    public void swipeRunsTheConfiguredActionAndUndoRevertsIt() {
        // Right swipes are set to DELETE before the swipe, so the trash move checked below follows
        // from this preference.
        PreferenceUtils.saveInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE);
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_message_folder);
        // Rows get view holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder newest = rv.findViewHolderForAdapterPosition(0);

        // A right swipe (8) of the newest row.
        FolderMessageSwipeCallback swipe = new FolderMessageSwipeCallback(list, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        // The callback is called directly, with the selection change before onSwiped, in the order
        // ItemTouchHelper uses, so no touch events are needed.
        swipe.onSelectedChanged(newest, ItemTouchHelper.ACTION_STATE_SWIPE);
        swipe.onSwiped(newest, ItemTouchHelper.RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeTestData.TRASH, HomeTestData.folderOf("m3"));
        // Two rows remain after the swipe; the undo tap must then put m3 back in INBOX and bring
        // the list back to three.
        assertEquals(2, list.messageAdapter.getItems().size());

        Tap.on(home.findViewById(R.id.snackbar_action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeTestData.INBOX, HomeTestData.folderOf("m3"));
        assertEquals(3, list.messageAdapter.getItems().size());
    }
}
