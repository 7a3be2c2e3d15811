/*
 * Tests the screen that orders the mail folders, opened from Home's drawer. setUp resets
 * HomeTestData and creates its account, opens Home, taps the Mailboxes entry, stops Home and
 * builds CustomizeViewActivity from the recorded intent. Each test reorders folders with a real
 * touch drag (dragUpOneRow), leaves with back, then restarts Home and reads its drawer adapter, so
 * the order has to be persisted for Home to pick it up on resume. stored reads the saved account's
 * folders in sorted order, and serverFolders reads the folder list straight from the server over
 * HTTP.
 */
package nl.branorio.checkforhotmail.module.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alphamailapps.connectmailforoutlook.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.adapter.MailFolderAdapter;
import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubs.server.LocalMailServer;

/**
 * From Home's drawer on the stand-in server: a folder moved up in the mailboxes screen moves
 * up in the drawer, and an added folder is made on the server and keeps a drag made before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeViewTest {

    private LocalMailServer server;
    /**
     * Controllers are kept instead of activities so the tests can drive pause, stop, restart and
     * destroy.
     */
    private ActivityController<HomeActivity> home;
    private ActivityController<CustomizeViewActivity> customize;

    @Before
    public void setUp() throws Exception {
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        // HomeTestData is cleared both before and after each test, so no account data passes from
        // one test to the next.
        HomeTestData.clear();
        HomeTestData.account();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Tap.on(HomeTestData.drawer(home.get()), home.get().getString(R.string.home_drawer_mailboxes));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped, as when the new screen covers it; the tests resume it with
        // restart().resume().
        home.pause().stop();
        customize = Robolectric.buildActivity(CustomizeViewActivity.class, intent).setup();
    }

    @After
    public void tearDown() throws Exception {
        HomeTestData.clear();
        server.close();
    }

    private List<String> drawer() {
        // The display names are read from the adapter in its order, so rows scrolled out of view
        // are included.
        MailFolderAdapter adapter = (MailFolderAdapter) ((RecyclerView) home.get().findViewById(R.id.rv_folder)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((MultipleLevelAdapter.MultipleLevelItem) adapter.getItem(i)).displayName);
        }
        return names;
    }

    @Test
    public void aFolderMovedUpMovesUpInHomesDrawer() {
        // The order before any drag, as the account data gives it.
        assertEquals(Arrays.asList("Inbox", "Deleted Items", "Sent Items"), drawer());

        // Row 2, Sent Items, dragged up one row swaps places with Deleted Items.
        dragUpOneRow(2);
        customize.get().onBackPressed();
        // The customize screen is fully destroyed before Home resumes, so Home reads whatever the
        // screen saved.
        customize.pause().stop().destroy();
        home.restart().resume();

        assertEquals(Arrays.asList("Inbox", "Sent Items", "Deleted Items"), drawer());
    }

    @Test
    public void aFolderDraggedThenOneAddedAreBothKeptInHomesDrawer() throws Exception {
        RecyclerView rows = (RecyclerView) customize.get().findViewById(R.id.rvFolder);
        // The drag library wraps the RecyclerView's adapter; findWrappedAdapter digs out the
        // CustomizeViewAdapter so its count can be polled.
        CustomizeViewAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(rows.getAdapter(), CustomizeViewAdapter.class);
        dragUpOneRow(2);
        shadowOf(customize.get()).clickMenuItem(R.id.actionAddFolder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the dialog's custom area.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("Receipts");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Three folders plus Receipts make 4 rows. The loop fails with "timed out" after 10 s
        // instead of returning silently.
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getItemCount() < 4) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The raw JSON must hold the quoted name, which shows the folder was created on the
        // server.
        assertTrue(serverFolders().contains("\"Receipts\""));
        customize.get().onBackPressed();
        customize.pause().stop().destroy();
        // The drag made before the add must survive: Sent Items stays ahead of Deleted Items, and
        // Receipts is last.
        assertEquals(Arrays.asList("Inbox", "Sent Items", "Deleted Items", "Receipts"), stored());
        home.restart().resume();

        assertEquals(Arrays.asList("Inbox", "Sent Items", "Deleted Items", "Receipts"), drawer());
    }

    /**
     * A finger down on the handle of the row at position, held, moved up by one row's height in small steps and
     * lifted, dispatched from the window's root as the touch screen gives it; the drag manager starts the drag once
     * the finger has moved past the touch slop. Meanwhile the display's frames come every 16 ms: Robolectric otherwise
     * runs an asked-for frame at once, and the drag asks for the next frame in each, so idling would never end.
     */
    private void dragUpOneRow(int position) {
        RecyclerView rows = (RecyclerView) customize.get().findViewById(R.id.rvFolder);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(R.id.btnDrag);
        assertTrue("handle not shown", Tap.shows(handle));
        Rect seen = new Rect();
        handle.getGlobalVisibleRect(seen);
        // Global coordinates fit because the events are dispatched from the root view, which
        // starts at the window's origin.
        float x = seen.exactCenterX();
        float y = seen.exactCenterY();
        // The current frame delay is saved so the finally block can restore it for later tests.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            long downTime = SystemClock.uptimeMillis();
            touch(handle.getRootView(), downTime, MotionEvent.ACTION_DOWN, x, y);
            // The finger is held for the long-press timeout before it moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
            // Ten steps of a tenth of the row's height. For a 100 px row the finger is at y − 10,
            // y − 20, …, y − 100.
            for (int step = 1; step <= 10; step++) {
                touch(handle.getRootView(), downTime, MotionEvent.ACTION_MOVE, x, y - row.getHeight() * step / 10f);
            }
            touch(handle.getRootView(), downTime, MotionEvent.ACTION_UP, x, y - row.getHeight());
            // The dropped row settles into its new place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            // The finally block restores the choreographer even when an assertion above fails.
            ShadowChoreographer.setPaused(false);
            ShadowChoreographer.setFrameDelay(frame);
            // The frame already asked for comes at its time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** One frame, then the touch event. */
    private static void touch(View root, long downTime, int action, float x, float y) {
        // One 16 ms frame passes before each event, so the drag can animate between moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Every event shares the downTime, so the sequence counts as one gesture; the event time
        // is the current uptime, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    /** The current account's folders as stored, in their stored order. */
    private static List<String> stored() {
        // The list is copied because Collections.sort reorders it in place; the order comes from
        // FolderItem's compareTo.
        List<FolderItem> folders = new ArrayList<>(AccountUtil.getAccount(AccountUtil.getCurrentAccountId()).getFolders());
        Collections.sort(folders);
        List<String> names = new ArrayList<>();
        for (FolderItem folder : folders) {
            names.add(folder.displayName);
        }
        return names;
    }

    private String serverFolders() throws Exception {
        // $top=50 asks for up to 50 folders in one response. try-with-resources closes the
        // response even when reading the body throws.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "api/v2.0/me/mailfolders?$top=50")
                .header("Authorization", "Bearer outlook-access-seed").build()).execute()) {
            return response.body().string();
        }
    }
}
