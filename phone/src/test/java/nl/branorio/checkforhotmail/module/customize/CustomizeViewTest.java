package nl.branorio.checkforhotmail.module.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.adapter.MailFolderAdapter;
import nl.branorio.checkforhotmail.adapter.MultipleLevelAdapter;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubs.server.LocalMailServer;

/**
 * P12 from Home's drawer on the stand-in server: a folder moved up in the mailboxes screen moves
 * up in the drawer, and an added folder is made on the server and keeps a drag made before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeViewTest {

    private LocalMailServer server;
    private ActivityController<HomeActivity> home;
    private ActivityController<CustomizeViewActivity> customize;

    @Before
    public void setUp() throws Exception {
        server = LocalMailServer.start();
        ApiUrls.setLocalServer(server.url());
        HomeTestData.clear();
        HomeTestData.account();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Tap.on(HomeTestData.drawer(home.get()), home.get().getString(R.string.home_drawer_mailboxes));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        customize = Robolectric.buildActivity(CustomizeViewActivity.class, intent).setup();
    }

    @After
    public void tearDown() throws Exception {
        HomeTestData.clear();
        server.close();
    }

    private List<String> drawer() {
        MailFolderAdapter adapter = (MailFolderAdapter) ((RecyclerView) home.get().findViewById(R.id.rv_folder)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((MultipleLevelAdapter.MultipleLevelItem) adapter.getItem(i)).displayName);
        }
        return names;
    }

    @Test
    public void aFolderMovedUpMovesUpInHomesDrawer() {
        assertEquals(Arrays.asList("Inbox", "Deleted Items", "Sent Items"), drawer());

        // The drag manager's drop of the last row one place up.
        RecyclerView rows = (RecyclerView) customize.get().findViewById(R.id.rvFolder);
        WrapperAdapterUtils.findWrappedAdapter(rows.getAdapter(), CustomizeViewAdapter.class).onMoveItem(2, 1);
        customize.get().onBackPressed();
        customize.pause().stop().destroy();
        home.restart().resume();

        assertEquals(Arrays.asList("Inbox", "Sent Items", "Deleted Items"), drawer());
    }

    @Test
    public void aFolderDraggedThenOneAddedAreBothKeptInHomesDrawer() throws Exception {
        RecyclerView rows = (RecyclerView) customize.get().findViewById(R.id.rvFolder);
        CustomizeViewAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(rows.getAdapter(), CustomizeViewAdapter.class);
        adapter.onMoveItem(2, 1);
        shadowOf(customize.get()).clickMenuItem(R.id.actionAddFolder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("Receipts");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (adapter.getItemCount() < 4) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(serverFolders().contains("\"Receipts\""));
        customize.get().onBackPressed();
        customize.pause().stop().destroy();
        home.restart().resume();

        assertEquals(Arrays.asList("Inbox", "Sent Items", "Deleted Items", "Receipts"), drawer());
    }

    private String serverFolders() throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "api/v2.0/me/mailfolders?$top=50")
                .header("Authorization", "Bearer outlook-access-seed").build()).execute()) {
            return response.body().string();
        }
    }
}
