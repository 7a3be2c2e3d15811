/*
 * Robolectric tests run the app's Files screens end to end against a local mail server. setUp
 * points the API at that server, saves the test account with the server's folders, runs the queued
 * sync services until a known message's folder is stored, and only then builds Home. Each test
 * opens the recent files screen from Home's drawer, signs in to the drive by replaying the
 * server's login redirect into the login screen's WebView, and then works the screens through
 * taps, menus and dialogs. The tests complete DownloadManager requests themselves, fetching each
 * request's URL and broadcasting completion. tearDown removes test data and cached drive rows,
 * detaches the API and closes the server, and FileProvider's root cache is cleared on both ends.
 */
package nl.branorio.checkforhotmail.module.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.adapter.RecentFileAdapter;
import nl.branorio.checkforhotmail.adapter.ViewAllFilesAdapter;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.file.all.AllFilesActivity;
import nl.branorio.checkforhotmail.module.file.all.fragment.ViewAllFilesFragment;
import nl.branorio.checkforhotmail.module.file.model.FileGroup;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileActivity;
import nl.branorio.checkforhotmail.module.file.upload.UploadToOneDriveActivity;
import nl.branorio.checkforhotmail.module.file.recent.fragment.RecentFileFragment;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.module.setting.SettingActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.service.UploadService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import stubs.server.LocalMailServer;

/**
 * Files from Home's drawer, with the seed's Outlook account synced from
 * the stand-in server, whose drive holds folders and files.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * A new server is made for each test in setUp and closed in tearDown; tests read drive bytes,
     * drive items and logged requests back from it.
     */
    private LocalMailServer server;
    /**
     * Built only after the sync has stored the account's folders, so the drawer opened by
     * openFiles sees them.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Resets RxAndroid's scheduler plugins, so a setting from an earlier test does not carry
        // into this one.
        AndroidSchedulers.reset();
        server = LocalMailServer.start();
        // This must come before the folder fetch and the sync below, because both go over the
        // network to the server's URL.
        ApiUrls.setLocalServer(server.url());
        HomeTestData.clear();
        AccountItem account = HomeTestData.account();
        // With all the server's folders, as the sign-in stores it.
        account.setFolders(((AmosApplication) RuntimeEnvironment.getApplication()).getComponent().getMailRepository()
                .getMailFolder(account.getToken()).toBlocking().first().values);
        // The account is saved before syncAccount, which is given only the account's id.
        AccountUtil.save(account);
        // Under Robolectric this only records the service intent; runSyncs is what handles it.
        SyncDataService.syncAccount(RuntimeEnvironment.getApplication(), HomeTestData.ACCOUNT);
        runSyncs();
        // The sync can still be writing after its intent is handled, so this polls until the
        // folder of the message with this id is stored.
        waitUntil(() -> HomeTestData.folderOf("AAMkMsg-invoice") != null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cleared after Home is built, so FileProvider resolves its roots again for the Files
        // screens.
        forgetFileProviderRoots();
        // As on a device, the public Downloads folder is inside the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /**
     * FileProvider keeps the folders it resolved once per process; each test here has folders of its
     * own, so they are resolved again (before this test, and for the next one).
     */
    private static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the same test data that setUp cleared before it saved the account.
        HomeTestData.clear();
        // Cached drive file rows in the default Realm are deleted in one transaction, so none of
        // them outlives this test.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(CachedOneDriveFile.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        // The API is detached before the server closes, so nothing is sent to a closed address
        // afterwards.
        ApiUrls.setLocalServer(null);
        server.close();
        // Cleared again so the next test's FileProvider does not reuse this test's resolved
        // folders.
        forgetFileProviderRoots();
    }

    /**
     * Takes started-service intents off the application's queue until it is empty. Only
     * SyncDataService intents are handled, synchronously through buildIntentService, and any other
     * intent is dropped. Because the loop reads the queue again after each handled intent,
     * services started during a sync are picked up too. Idling the main looper at the end runs
     * callbacks that the syncs posted.
     */
    private void runSyncs() {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (SyncDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncDataService.class, intent).handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition every 20 ms for up to 10 s, and idles the main looper before each check
     * so posted callbacks run while background threads keep working in real time. For example, a
     * condition that first holds on the third check returns after about 40 ms of sleep.
     */
    private static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that holds just at
            // the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The Files screen, opened from the drawer. */
    private RecentFileActivity openFiles() {
        // The drawer button only records the intent for RecentFileActivity, so the activity is
        // built from that recorded intent.
        Tap.on(HomeTestData.drawer(home).findViewById(R.id.btnFiles));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(RecentFileActivity.class, intent).setup().get();
    }

    /** The pager's page at position tab (the fragment manager's order changes once the pages are made again). */
    private static RecentFileFragment page(RecentFileActivity files, int tab) {
        // The page is taken by position from the pager's own adapter, not from the fragment
        // manager's list.
        return (RecentFileFragment) ((android.support.v4.app.FragmentStatePagerAdapter) ((android.support.v4.view.ViewPager) files
                .findViewById(R.id.viewPager)).getAdapter()).getItem(tab);
    }

    /**
     * Flattens every group of the page's account list into file names in display order, skipping
     * groups whose file list is null. Any entry that is not an AttachmentItem is read as a
     * ViewAllFilesItem.
     */
    private static List<String> names(RecentFileFragment page) {
        List<String> names = new ArrayList<>();
        RecentFileAdapter adapter = (RecentFileAdapter) ((RecyclerView) page.getView().findViewById(R.id.rv_account)).getAdapter();
        for (FileGroup group : adapter.getItems()) {
            if (group.getFiles() != null) {
                for (Object file : group.getFiles()) {
                    names.add(file instanceof AttachmentItem ? ((AttachmentItem) file).name : ((ViewAllFilesItem) file).name);
                }
            }
        }
        return names;
    }

    /** The row at position, the list scrolled to it on the window. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled there and the looper is idled to run layout first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view in one of the list's rows, the list scrolled (as a finger does) until the view is at its top. */
    private static View shown(RecyclerView list, View view) {
        // An empty rect at the view's origin is converted into list coordinates, so at.top is the
        // view's distance from the list's top. For example, a view 300 px down makes the list
        // scroll by 300 and leaves the view at the top.
        android.graphics.Rect at = new android.graphics.Rect();
        list.offsetDescendantRectToMyCoords(view, at);
        list.scrollBy(0, at.top);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static RecyclerView list(ViewAllFilesFragment page) {
        // The all-files list inside a ViewAllFilesFragment's view.
        return (RecyclerView) page.getView().findViewById(R.id.rv_all_files);
    }

    private static List<String> names(ViewAllFilesFragment page) {
        List<String> names = new ArrayList<>();
        // Every item of the all-files adapter is read as a ViewAllFilesItem.
        for (Object item : ((ViewAllFilesAdapter) list(page).getAdapter()).getItems()) {
            names.add(((ViewAllFilesItem) item).name);
        }
        return names;
    }

    private static View row(ViewAllFilesFragment page, String name) {
        // The row is found by the name's index in the adapter; a missing name gives index -1.
        return row(list(page), names(page).indexOf(name));
    }

    /** Chooses an entry of a row's menu. */
    private static void menu(ViewAllFilesFragment page, String name, int entry) {
        // Opens the row's more-action popup after scrolling it into view. The chosen entry is then
        // passed straight to the popup's click listener instead of tapping the popup's views, and
        // idling runs what that entry posted.
        Tap.on(shown(list(page), row(page, name).findViewById(R.id.iv_more_action)));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system's DownloadManager does with a request: fetches it into its destination and tells the app. */
    private static void completeDownload(long id) throws Exception {
        // Looks up the request that the shadow DownloadManager recorded under this id.
        DownloadManager.Request request = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        Request.Builder fetch = new Request.Builder().url(shadowOf(request).getUri().toString());
        // The request's headers are copied so the server receives the same headers the app set on
        // the download.
        for (android.util.Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            fetch.header(header.first, header.second);
        }
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination's parent folders are made before the bytes are written.
        file.getParentFile().mkdirs();
        // The response is closed by try-with-resources after its whole body has been read into
        // memory and written to the destination.
        try (Response body = new OkHttpClient().newCall(fetch.build()).execute()) {
            Files.write(file.toPath(), body.body().bytes());
        }
        // Sends ACTION_DOWNLOAD_COMPLETE with the id, which is how the system signals a finished
        // download. Callers idle the main looper afterwards so the app's receivers run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Signs in to OneDrive from the screen's connect button (request 2007), as the login page answers. */
    private void connectOneDrive(RecentFileActivity files) throws Exception {
        // Taps the tab whose text is text_onedrive.
        Tap.on(files.getWindow().getDecorView(), files.getString(R.string.text_onedrive));
        // The pager slides to the tab's page over the frames that the screen draws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // One full draw pass of the window at its laid-out size, onto a throwaway ARGB_8888
        // bitmap, before page 1's connect button is tapped.
        View screen = files.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        Tap.on(page(files, 1).getView().findViewById(R.id.btnConnectOnedrive));
        signInToOneDrive(files);
    }

    /** The OneDrive sign-in the screen asked for, answered as the login page does. */
    private void signInToOneDrive(Activity screen) throws Exception {
        // The contacts write permission is granted before the login screen is built and its result
        // is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The sign-in must have been started with the account_storage extra set to true.
        assertTrue(login.intent.getBooleanExtra("account_storage", false));
        OutlookLoginActivity loginScreen = Robolectric.buildActivity(OutlookLoginActivity.class, login.intent).setup().get();
        WebView webView = (WebView) loginScreen.findViewById(R.id.wv_playground);
        // The login URL last loaded by the WebView is fetched with redirects turned off, so the
        // server's Location header is captured rather than followed. That URL is then handed to
        // the WebViewClient as a navigation.
        String redirect;
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute()) {
            redirect = page.header("Location");
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // The login screen finishes on its own after handling the redirect, which may involve
        // background work, so the test polls for it.
        waitUntil(loginScreen::isFinishing);
        // Hands the login screen's result code and data back to the screen that asked, as the
        // framework does when an activity started for a result finishes.
        shadowOf(screen).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
    }

    @Test
    public void recentFilesShowTheNewestAttachmentsAndDriveFiles() throws Exception {
        RecentFileActivity files = openFiles();
        // At least two entries are awaited before their order is checked.
        waitUntil(() -> names(page(files, 0)).size() >= 2);
        assertEquals("tickets.txt", names(page(files, 0)).get(0));
        assertEquals("agenda.txt", names(page(files, 0)).get(1));
        // With files listed, the empty-page text must not be shown.
        assertFalse("the empty page's words show under files", page(files, 0).getView().findViewById(R.id.tv_no_email).isShown());

        connectOneDrive(files);
        // The drive page fills only after sign-in, so the test waits for its first names.
        waitUntil(() -> !names(page(files, 1)).isEmpty());
        assertEquals("budget.csv", names(page(files, 1)).get(0));
        assertEquals("notes.txt", names(page(files, 1)).get(1));
    }

    /**
     * The Filter's Cancel after an untick keeps the filter: a later Save with nothing touched still lists the
     * account's files. Its Save with the account's attachments unticked: the page is made again and lists none of them.
     */
    @Test
    public void theFilterHidesAnUntickedAccountsFilesOnSaveNotOnCancel() {
        RecentFileActivity files = openFiles();
        waitUntil(() -> names(page(files, 0)).contains("tickets.txt"));
        // The first round unticks attachments and cancels, then saves with nothing touched; the
        // first account's attachment box must still be ticked.
        Tap.on(files.getWindow().getDecorView(), "Filter");
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.cb_attachment));
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), files.getString(R.string.text_cancel));
        Tap.on(files.getWindow().getDecorView(), "Filter");
        Tap.on(ShadowDialog.getLatestDialog().getWindow().getDecorView(), files.getString(R.string.text_save));
        assertTrue(files.getSelectedFiles().get(0).isAttachmentChecked());
        // After Save the page is made again, so its view can be null for a while before names are
        // read.
        waitUntil(() -> page(files, 0).getView() != null && names(page(files, 0)).contains("tickets.txt"));

        Tap.on(files.getWindow().getDecorView(), "Filter");
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        Tap.on(filter.findViewById(R.id.cb_attachment));
        Tap.on(filter.getWindow().getDecorView(), files.getString(R.string.text_save));

        // Save must dismiss the filter dialog.
        assertFalse(filter.isShowing());
        waitUntil(() -> page(files, 0).getView() != null);
        // Compared with an empty list, so a failure shows the names that were left.
        assertEquals(new ArrayList<String>(), names(page(files, 0)));
    }

    @Test
    public void aRecentDriveFileOpensOnceDownloaded() throws Exception {
        RecentFileActivity files = openFiles();
        connectOneDrive(files);
        waitUntil(() -> !names(page(files, 1)).isEmpty());
        View row = row((RecyclerView) page(files, 1).getView().findViewById(R.id.rv_account), 0);
        // The first child of the first account row's recent-files layout is its first file; the
        // dialog's positive button confirms the download.
        Tap.on(((ViewGroup) row.findViewById(R.id.ll_recent_files)).getChildAt(0));
        Tap.on(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        // The item is read after the tap because the tap stores the download id on it.
        ViewAllFilesItem budget = (ViewAllFilesItem) ((RecentFileAdapter) ((RecyclerView) page(files, 1).getView()
                .findViewById(R.id.rv_account)).getAdapter()).getItemAt(0).getFiles().get(0);
        completeDownload(budget.downloadId);
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded file must hold exactly the bytes the server keeps for that drive item.
        assertArrayEquals(server.driveContent("D1A2B3C4D5E6F7A8!301"), Files.readAllBytes(budget.downloadedFile.toPath()));
        // After the download completes, the screen starts a view intent for a result.
        assertEquals(Intent.ACTION_VIEW, shadowOf(files).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aDriveFilePickedForAMailIsHandedBackOnceDownloaded() throws Exception {
        // The drive is connected from the Files screen first, so the composer's picker finds a
        // signed-in storage.
        connectOneDrive(openFiles());
        ComposingActivity composer = Robolectric.buildActivity(ComposingActivity.class, new Intent()
                .putExtra("extra_account_id", HomeTestData.ACCOUNT)).setup().get();
        composer.pickImage(203);
        ShadowActivity.IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
        // The composer's pick must start the Files screen with request code 1004.
        assertEquals(1004, pick.requestCode);
        ActivityController<RecentFileActivity> controller = Robolectric.buildActivity(RecentFileActivity.class, pick.intent);
        // The calling activity is set before setup, so it is already in place while the activity
        // is being created.
        shadowOf(controller.get()).setCallingActivity(composer.getComponentName());
        RecentFileActivity picker = controller.setup().get();
        // In this picker screen, page 0 is the one read for drive files.
        RecentFileFragment drive = page(picker, 0);
        waitUntil(() -> !names(drive).isEmpty());

        View row = row((RecyclerView) drive.getView().findViewById(R.id.rv_account), 0);
        Tap.on(((ViewGroup) row.findViewById(R.id.ll_recent_files)).getChildAt(0));
        Tap.on(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        ViewAllFilesItem budget = (ViewAllFilesItem) ((RecentFileAdapter) ((RecyclerView) drive.getView()
                .findViewById(R.id.rv_account)).getAdapter()).getItemAt(0).getFiles().get(0);
        completeDownload(budget.downloadId);
        shadowOf(Looper.getMainLooper()).idle();

        // Once the download completes, the picker must finish with RESULT_OK and return the file's
        // name and a uri whose path holds the server's bytes.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        UriUtils.ResourceInfo picked = shadowOf(picker).getResultIntent().getParcelableExtra("extra_onedrive_item");
        assertEquals("budget.csv", picked.name);
        assertArrayEquals(server.driveContent("D1A2B3C4D5E6F7A8!301"), Files.readAllBytes(new File(picked.uri.getPath()).toPath()));
    }

    /** The all-files screen, from the recent drive files' "see more", once OneDrive is signed in. */
    private AllFilesActivity openAllFiles() throws Exception {
        // Reaches the all-files screen through the drive page's first account row and its "see
        // more" link, which is scrolled into view before the tap.
        RecentFileActivity files = openFiles();
        connectOneDrive(files);
        waitUntil(() -> !names(page(files, 1)).isEmpty());
        RecyclerView accounts = (RecyclerView) page(files, 1).getView().findViewById(R.id.rv_account);
        Tap.on(shown(accounts, row(accounts, 0).findViewById(R.id.ll_see_more)));
        return Robolectric.buildActivity(AllFilesActivity.class, shadowOf(files).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aDriveFolderListsItsFilesWhichDownloadDeleteAndStayOffline() throws Exception {
        AllFilesActivity all = openAllFiles();
        // Fragment 0 is the drive list and fragment 1 the offline list.
        ViewAllFilesFragment drive = (ViewAllFilesFragment) all.getSupportFragmentManager().getFragments().get(0);
        ViewAllFilesFragment offline = (ViewAllFilesFragment) all.getSupportFragmentManager().getFragments().get(1);
        waitUntil(() -> names(drive).contains("Documents"));

        // Tapping the folder row replaces the list with the folder's contents.
        Tap.on(shown(list(drive), row(drive, "Documents")));
        waitUntil(() -> names(drive).contains("budget.csv"));
        assertTrue(names(drive).contains("notes.txt"));

        // Downloading: the system's download manager fetches what it was asked and tells the app.
        ViewAllFilesItem budget = ((ViewAllFilesAdapter) list(drive).getAdapter()).getItemAt(names(drive).indexOf("budget.csv"));
        Tap.on(shown(list(drive), row(drive, "budget.csv").findViewById(R.id.ll_file_parent)));
        completeDownload(budget.downloadId);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(server.driveContent("D1A2B3C4D5E6F7A8!301"), Files.readAllBytes(budget.downloadedFile.toPath()));
        assertEquals(Intent.ACTION_VIEW, shadowOf(all).getNextStartedActivityForResult().intent.getAction());

        // Delete needs the confirm dialog's positive button, after which the row disappears and
        // the server no longer has the item.
        menu(drive, "notes.txt", R.id.actionDelete);
        Tap.on(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> !names(drive).contains("notes.txt"));
        assertEquals(null, server.driveItem("D1A2B3C4D5E6F7A8!302"));

        // After Make offline, switching to the offline tab must select pager item 1 and list the
        // file there.
        menu(drive, "budget.csv", R.id.actionMakeOffline);
        Tap.on(all.getWindow().getDecorView(), all.getString(R.string.text_offline_files));
        assertEquals(1, ((android.support.v4.view.ViewPager) all.findViewById(R.id.viewPager)).getCurrentItem());
        waitUntil(() -> names(offline).contains("budget.csv"));
    }

    @Test
    public void aDriveFileSavedToStorageHoldsTheServersBytesInTheSettingsDownloadPath() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Chooses the external storage option in the download path dialog and reads the path the
        // settings screen then shows.
        Tap.onScrolled(settings.findViewById(R.id.btnDownloadPath));
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.externalLayout));
        String path = ((TextView) settings.findViewById(R.id.txtDownloadPath)).getText().toString();
        AllFilesActivity all = openAllFiles();
        ViewAllFilesFragment drive = (ViewAllFilesFragment) all.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> names(drive).contains("Documents"));
        Tap.on(shown(list(drive), row(drive, "Documents")));
        waitUntil(() -> names(drive).contains("budget.csv"));

        // The download asks for WRITE_EXTERNAL_STORAGE, and the grant is answered by calling
        // onRequestPermissionsResult directly.
        menu(drive, "budget.csv", R.id.actionDownload);
        ShadowActivity.PermissionsRequest asked = shadowOf(all).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        all.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        completeDownload(((ViewAllFilesAdapter) list(drive).getAdapter()).getItemAt(names(drive).indexOf("budget.csv")).downloadId);
        // The saved file sits under the settings path; setUp made the external storage directory
        // the parent of the public Downloads folder.
        assertArrayEquals(server.driveContent("D1A2B3C4D5E6F7A8!301"), Files.readAllBytes(new File(path, "budget.csv").toPath()));
    }

    /** A share made before any OneDrive is signed in: once signed in, Next shows and leads to the drive's folders. */
    @Test
    public void aShareSignedInToOneDriveFirstGoesOnByNextToTheDrivesFolders() throws Exception {
        // The shared file lives in the app's cache; the share intent is aimed at whatever activity
        // the package manager resolves for ACTION_SEND with text/plain.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(shared.toPath(), "hello".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        share.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);
        UploadToOneDriveActivity upload = Robolectric.buildActivity(UploadToOneDriveActivity.class, share).setup().get();
        signInToOneDrive(upload);
        shadowOf(Looper.getMainLooper()).idle();

        // The Next menu item only exists once sign-in has finished.
        assertTrue("Next shows", upload.findViewById(R.id.actionNext) != null);
        Tap.on(upload.findViewById(R.id.actionNext));
        RecyclerView folders = (RecyclerView) upload.findViewById(R.id.rvFolder);
        // The drive's top level holds two folders on this server.
        waitUntil(() -> folders.getAdapter().getItemCount() == 2);
    }

    /** A chunk sent through the data source's uploadPartFile is stored as its own bytes, with no form around them. */
    @Test
    public void aChunkSentThroughTheDataSourceIsStoredAsItsBytes() throws Exception {
        // Sign-in stores the drive storage whose token is read from the profile below.
        connectOneDrive(openFiles());
        File chunk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(chunk.toPath(), "one chunk".getBytes());
        nl.branorio.checkforhotmail.data.source.MailRepository repository = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        nl.branorio.checkforhotmail.data.model.item.TokenItem token = AccountUtil.getProfile().getAccountStorages().get(0).getToken();
        String uploadUrl = repository.createUploadSession(token, "D1A2B3C4D5E6F7A8!201", "plan.txt").toBlocking().first().uploadUrl;
        // The file holds the 9 bytes of "one chunk", which match the 9 values passed with offset
        // 0.
        repository.uploadPartFile(uploadUrl, 9, 0, 9, "text/plain", chunk).toBlocking().first();
        // The stored item must hold the raw chunk bytes, with no multipart form around them.
        assertArrayEquals("one chunk".getBytes(), server.driveContent(server.driveItem("plan.txt").get("id").getAsString()));
    }

    @Test
    public void aSharedFileOfTwoChunksIsUploadedWholeToTheChosenFolder() throws Exception {
        // 7 × 1024 × 1024 + 5 = 7,340,037 bytes of seeded random data, so each run uploads the
        // same content and the test expects 2 upload PUTs.
        byte[] bytes = new byte[7 * 1024 * 1024 + 5];
        new java.util.Random(20).nextBytes(bytes);
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        Files.write(shared.toPath(), bytes);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        share.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);
        UploadToOneDriveActivity upload = Robolectric.buildActivity(UploadToOneDriveActivity.class, share).setup().get();
        signInToOneDrive(upload);

        // Next is clicked through the shadow's menu-item click rather than by tapping a view.
        shadowOf(upload).clickMenuItem(R.id.actionNext);
        RecyclerView folders = (RecyclerView) upload.findViewById(R.id.rvFolder);
        waitUntil(() -> folders.getAdapter().getItemCount() == 2);
        // Opens the first folder and waits until its listing shows Documents first; tapping the
        // selected-folder text then confirms and finishes the screen.
        Tap.on(row(folders, 0));
        waitUntil(() -> ((ViewAllFilesAdapter) folders.getAdapter()).getItemAt(0).name.equals("Documents"));
        Tap.on(upload.findViewById(R.id.txtSelectedFolder));
        assertTrue(upload.isFinishing());

        Intent start;
        // Skips other started services until the UploadService intent is found.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(UploadService.class.getName()));
        // The platform lists the started service as running (Ion asks before it answers).
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        // Creates the service and delivers its start command with flags 0 and start id 1.
        UploadService service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
        // The upload shows its progress in the service's foreground notification until the file is complete.
        android.app.NotificationManager notifications = (android.app.NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is posted under id 100 with a maximum of 100 and stays ongoing
        // while the upload runs.
        android.app.Notification progress = shadowOf(notifications).getNotification(100);
        assertEquals(100, progress.extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX));
        assertTrue(shadowOf(progress).isOngoing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_uploading_file, "holiday.mp4"), shadowOf(progress).getContentTitle());
        // When the upload ends, the service leaves the foreground and notification 100 is removed.
        waitUntil(() -> shadowOf(service).isForegroundStopped());
        assertEquals(null, shadowOf(notifications).getNotification(100));

        JsonObject uploaded = server.driveItem("holiday.mp4");
        // The uploaded item must sit under the chosen folder's id, hold every byte, and have been
        // sent as two upload-session PUTs.
        assertEquals("D1A2B3C4D5E6F7A8!201", uploaded.getAsJsonObject("parentReference").get("id").getAsString());
        assertArrayEquals(bytes, server.driveContent(uploaded.get("id").getAsString()));
        assertEquals(2, server.requests("PUT", "/upload-session/").size());
    }
}
