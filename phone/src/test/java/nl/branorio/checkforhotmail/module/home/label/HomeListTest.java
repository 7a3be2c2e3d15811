/*
 * Starts HomeActivity under Robolectric over messages stored through HomeTestData and checks what
 * the list fragment shows. Each test stores its messages before building the activity, then
 * reaches FolderMessageFragment through list(), which idles the main looper first. Rows are
 * measured and laid out by hand so their view holders exist. Drawer entries are tapped by their
 * text, and started activities are read from the activity's shadow.
 */
package nl.branorio.checkforhotmail.module.home.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import stubs.server.LocalMailServer;

/**
 * The home screen lists a folder's conversations, follows the drawer, and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    private HomeActivity home;

    private LocalMailServer server;

    @Before
    public void setUp() throws Exception {
        // Older mail and syncs are asked of the stand-in server, which has no mail of its own here.
        server = HomeTestData.serverWithoutMail();
        // The server url is set before any test builds the activity, so the list's network calls
        // reach this server.
        ApiUrls.setLocalServer(server.url());
        HomeTestData.clear();
        HomeTestData.account();
    }

    @After
    public void tearDown() throws Exception {
        HomeTestData.clear();
        server.close();
    }

    private FolderMessageFragment list() {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up again on each call because drawer taps can put a new one into
        // the container.
        return (FolderMessageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Width is fixed at 480 px; height decides how many rows RecyclerView lays out, so a tall 4000
     * gives holders to rows further down than 800 does.
     */
    private static void layout(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
    }

    /**
     * Fetches the fragment and lays out its RecyclerView on every call, so a holder exists for the
     * asked position when the list is short enough.
     */
    private View row(int position) {
        RecyclerView rv = (RecyclerView) list().getView().findViewById(R.id.rv_message_folder);
        layout(rv, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void inboxShowsConversationsWithTheirMarks() {
        // m1 and m2 share conversation c1, m3 is c2 and m4 is stored in SENT, so the inbox lists
        // two conversations and c1 comes first.
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 30, true, false, false);
        HomeTestData.message("m2", "c1", HomeTestData.INBOX, 10, false, false, true);
        HomeTestData.message("m3", "c2", HomeTestData.INBOX, 20, true, true, false);
        HomeTestData.message("m4", "c3", HomeTestData.SENT, 5, true, false, false);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        FolderMessageFragment list = list();
        assertEquals(2, list.messageAdapter.getItems().size());
        ConversationItem newest = list.messageAdapter.getItems().get(0);
        assertEquals("c1", newest.id);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_attach).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_status).getVisibility());
        // Only the second row's sender text is checked for a single inline ImageSpan.
        Spanned sender = (Spanned) ((TextView) row(1).findViewById(R.id.tv_sender)).getText();
        assertEquals(1, sender.getSpans(0, sender.length(), ImageSpan.class).length);
    }

    @Test
    public void drawerFolderReplacesTheList() {
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 30, true, false, false);
        HomeTestData.message("m4", "c3", HomeTestData.TRASH, 5, true, false, false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The folder's row, tapped on its name.
        Tap.on(HomeTestData.drawer(home), "Deleted Items");

        // After the tap the container holds the Deleted Items list, which shows only c3, the one
        // TRASH conversation.
        FolderMessageFragment list = list();
        assertEquals(1, list.messageAdapter.getItems().size());
        assertEquals("c3", list.messageAdapter.getItems().get(0).id);
    }

    @Test
    public void scrollingToTheEndShowsTheNextPage() {
        // Stores 25 single-message conversations with times 0 to 24; the first page shows 20 of
        // them.
        for (int i = 0; i < 25; i++) {
            HomeTestData.message("m" + i, "c" + i, HomeTestData.INBOX, i, true, false, false);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FolderMessageFragment list = list();
        assertEquals(20, list.messageAdapter.getItems().size());

        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_message_folder);
        // Scrolling to the last row of the first page and laying out again lets the fragment ask
        // for more; idling runs that load, bringing the count to 25.
        rv.scrollToPosition(19);
        layout(rv, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(25, list().messageAdapter.getItems().size());
    }

    @Test
    public void drawerOpensTheOtherScreens() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Entries and screens are paired by index: each tap must start an activity whose class
        // name ends with the matching path.
        String[] entries = {"Calendar", "Contacts", "Files", "Setting", home.getString(R.string.home_drawer_mailboxes)};
        String[] screens = {"event.eventview.EventViewActivity", "contact.list.ContactsActivity",
                "file.recent.RecentFileActivity", "setting.SettingActivity", "customize.CustomizeViewActivity"};
        for (int i = 0; i < entries.length; i++) {
            Tap.on(HomeTestData.drawer(home), entries[i]);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity hands out started intents in order, so each pass checks the
            // activity its own tap started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertTrue(started.getComponent().getClassName().endsWith(screens[i]));
        }
    }
}
