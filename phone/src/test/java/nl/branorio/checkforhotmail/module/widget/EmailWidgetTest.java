/*
 * Checks the mail widget's list factory and its tap handling, using a fixed widget id whose
 * accounts are kept in WidgetAccountStore. setUp seeds one account with two inbox mails and one
 * trash mail, then binds the widget to that account. subjects() builds a WidgetListFactory for the
 * widget the way the host does, then inflates every row to read its subject. choose() drives the
 * config screen to store a different account choice, so the next subjects() call reflects it.
 */
package nl.branorio.checkforhotmail.module.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.Tap;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.module.widget.email.EmailWidgetProvider;
import nl.branorio.checkforhotmail.module.widget.email.WidgetEmailConfigActivity;
import nl.branorio.checkforhotmail.module.widget.email.WidgetListFactory;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.WidgetAccountStore;

/**
 * The mail widget: its rows are the chosen account's newest inbox mails, and a row's tap
 * opens that mail's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailWidgetTest {
    /**
     * Any id works, as long as the same one is used for WidgetAccountStore, the factory and the
     * tap intent.
     */
    private static final int WIDGET = 7;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store outlives a test class: what earlier tests synced goes first.
        HomeTestData.clear();
        HomeTestData.account();
        // "gone" is in TRASH and must never appear as a row; "old" and "new" are both inbox mails.
        HomeTestData.message("old", "c-old", HomeTestData.INBOX, 90, true, false, false);
        HomeTestData.message("new", "c-new", HomeTestData.INBOX, 5, false, false, false);
        HomeTestData.message("gone", "c-gone", HomeTestData.TRASH, 1, false, false, false);
        // The factory finds the widget's accounts through this store, keyed by WIDGET.
        WidgetAccountStore.saveAccountIds(WIDGET, Collections.singletonList(HomeTestData.ACCOUNT));
    }

    @After
    public void tearDown() {
        HomeTestData.clear();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The subjects of the widget's rows, as the host asks its factory for them. */
    private List<String> subjects() {
        WidgetListFactory factory = new WidgetListFactory(app,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET));
        // As the host does, onDataSetChanged is called before getCount, so the rows are loaded
        // first.
        factory.onDataSetChanged();

        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // RemoteViews are applied under a FrameLayout parent to get a real view whose TextView
            // text can be read.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            subjects.add(text(row, R.id.tv_widget_subject));
        }
        return subjects;
    }

    @Test
    public void rowsAreTheNewestInboxMailsAndATapOpensTheDetail() {
        // The expected order follows the fourth argument of HomeTestData.message in ascending
        // order (5 before 90), and the trash mail is left out.
        assertEquals(java.util.Arrays.asList("Subject new", "Subject old"), subjects());

        // A tap reaches the provider as its open-detail template with the row's fill-in extras.
        Intent tap = new Intent("nl.branorio.checkforhotmail.ACTION_OPEN_DETAIL")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)
                .putStringArrayListExtra("customInfo", new ArrayList<>(Collections.singletonList(HomeTestData.ACCOUNT)))
                .putExtra("extra_account_id", HomeTestData.ACCOUNT)
                .putExtra("extra_conversation_id", "c-new")
                .putExtra("extra_message_id", "new")
                .putExtra("extra_folder_id", HomeTestData.INBOX);
        // The provider is called directly with the intent the host would send, with no broadcast
        // involved.
        new EmailWidgetProvider().onReceive(app, tap);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MailDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The started detail screen must get the row's message id from the fill-in extras.
        assertEquals("new", opened.getStringExtra("extra_message_id"));
    }

    /** The widget's account button opens the config screen (customInfo 1111); a row is chosen and saved. */
    private void choose(int row) {
        WidgetEmailConfigActivity config = Robolectric.buildActivity(WidgetEmailConfigActivity.class, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET).putExtra("customInfo", 1111)).setup().get();
        // The looper is idled so the account list is filled before a row is taken from the
        // RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        Tap.on(((RecyclerView) config.findViewById(R.id.rv_data)).getChildAt(row).findViewById(R.id.rbEmail));
        // Saving goes through the options menu handler, the same path as the toolbar's save
        // action.
        config.onOptionsItemSelected(new RoboMenuItem(R.id.actionSave));
    }

    @Test
    public void choosingAnotherAccountInTheConfigScreenChangesTheRows() {
        AccountItem other = new AccountItem("acc-bob", "bob@mail.example", "Bob");
        // The folder is parsed from JSON the way the server sends it, so its inbox id "inbox-bob"
        // matches the mail seeded below.
        other.setFolders(Collections.singletonList(new Gson().fromJson(
                "{\"Id\": \"inbox-bob\", \"DisplayName\": \"Inbox\", \"WellKnownName\": \"inbox\"}", FolderVO.class)));
        AccountUtil.save(other);
        HomeTestData.message("bob", "c-bob", "inbox-bob", 3, false, false, false);

        // Row 0 is the first account and row 1 is Bob's, so only Bob's inbox mail remains.
        choose(1);
        assertEquals(Collections.singletonList("Subject bob"), subjects());
        // The last row, "All accounts", shows the inbox mails of both.
        choose(2);
        // With both accounts, the ascending order by the seeded value (3, 5, 90) gives bob, new,
        // old.
        assertEquals(java.util.Arrays.asList("Subject bob", "Subject new", "Subject old"), subjects());
    }
}
