/*
 * Shows conversations one page at a time in a pager owned by the base detail class, reading its
 * view mode, folder and list settings from intent extras through Arguments and handing them to the
 * presenter. Loaded conversations come back through onConversationsLoaded, which forwards them
 * with any saved page index to the base class. The options menu is built from the current page,
 * the view mode and the folder type, and the previous and next actions move the pager by one page.
 * When an action completes, the screen finishes with a result Intent listing the affected
 * conversation ids, and Arguments is how other screens launch it for that result.
 */
package nl.branorio.checkforhotmail.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.detail.base.BaseDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Pages through conversations in a ViewPager. Its view mode and folder come from the launching
 * intent's extras.
 */
public class MailDetailActivity extends BaseDetailActivity<DetailPresenter> implements DetailContract.View<DetailPresenter> {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * -1 means no saved page. The value is passed on to loadConversations.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_detail);

        setSupportActionBar(toolbar);

        // The pager has to exist before the saved-page check below, which skips the restore when
        // viewPager is null.
        setupViewPager();
        toolbar.setNavigationIcon(R.drawable.ic_navigation);

        Intent intent = getIntent();

        // viewMode and folderType are copied into the base class fields because the menu and
        // action code read those fields instead of args.
        Arguments args = Arguments.fromIntent(intent);
        viewMode = args.viewMode;
        folderType = args.folderType;

        // A saved page is restored only when the activity is recreated.
        if (null != viewPager && savedInstanceState != null && savedInstanceState.containsKey("extra_current_position")) {
            // The value was written by onSaveInstanceState from the pager's current item. On a
            // first launch it stays -1.
            currentPosition = savedInstanceState.getInt("extra_current_position");
        }

        // init runs after currentPosition is set, so any load it triggers sees the restored page
        // index.
        presenter.init(args);

        // A launch from a notification carries its id and account, and that notification is
        // dismissed once the mail is opened. If the id extra is missing or not an int, -1 is
        // passed.
        if (intent.hasExtra("notification_Id")) {
            int id = intent.getIntExtra("notification_Id", -1);
            String email = intent.getStringExtra("notification_account");
            NotificationHelper.dismiss(this, email, id);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
            // The key must match the one read in onCreate, or the page is lost on recreation.
            outState.putInt("extra_current_position", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void injectDependencies() {
        // The module receives this activity as the presenter's view, and inject fills the
        // presenter field used throughout this class.
        DetailComponent.builder()
                .appComponent(getAppComponent())
                .detailModule(new DetailModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the pager and its adapter exist, only the superclass menu items appear.
        if (null != viewPager && pagerAdapter != null) {
            getMenuInflater().inflate(R.menu.menu_mail_detail, menu);

            // Previous and next are hidden in view modes 902 and 903. When shown, they are
            // disabled on the first and last page.
            boolean enablePrevNext = viewMode != 902 && viewMode != 903;
            // folderType holds OutlookFolder ordinals, so reordering that enum changes these
            // checks.
            boolean canSchedule = OutlookFolder.Inbox.ordinal() == folderType || OutlookFolder.Scheduled.ordinal() == folderType;
            // With folderType -1, when the extra is absent, no ordinal matches, because ordinals
            // start at 0. Archive and spam then show and schedule is hidden.
            boolean canArchive = OutlookFolder.Archive.ordinal() != folderType;
            boolean canSpam = OutlookFolder.Spam.ordinal() != folderType;

            // With 5 pages, page 0 disables previous and page 4 disables next. A single page
            // disables both.
            int current = viewPager.getCurrentItem();
            menu.findItem(R.id.actionPrevious).setVisible(enablePrevNext);
            menu.findItem(R.id.actionNext).setVisible(enablePrevNext);
            if (enablePrevNext) {
                menu.findItem(R.id.actionPrevious).setEnabled(current > 0);
                menu.findItem(R.id.actionNext).setEnabled(current < pagerAdapter.getCount() - 1);
            }

            menu.findItem(R.id.actionScheduled).setVisible(canSchedule);
            menu.findItem(R.id.actionArchive).setVisible(canArchive);
            menu.findItem(R.id.actionSpam).setVisible(canSpam);

            // Flag and mute are always removed on this screen.
            menu.removeItem(R.id.actionFlag);
            menu.removeItem(R.id.actionMute);

            AnalyticsUtils.configureMenu(menu);
        }
        // The superclass runs in both branches, so its own items are added whether or not this
        // menu was inflated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The default finish is not called. Closing is left to the presenter, and onNavigateBack
        // is where this screen finishes or opens home.
        presenter.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true. Anything unmatched takes the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow goes through the same presenter path as the back key.
                onBackPressed();
                break;
            case R.id.actionPrevious:
                moveToPrevious();
                break;
            case R.id.actionNext:
                moveToNext();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void moveToNext() {
        int current = viewPager.getCurrentItem();
        // For example, with 5 pages the page stays at 4.
        if (current + 1 < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(current + 1);
        }
        // updateUi runs even when the page did not change.
        updateUi();
    }

    private void moveToPrevious() {
        int current = viewPager.getCurrentItem();
        // The first page stays put.
        if (current > 0) {
            viewPager.setCurrentItem(current - 1);
        }
        updateUi();
    }

    @Override
    public void onConversationsLoaded(boolean more, String id, List<ConversationItem> conversations) {
        // more and id pass through unchanged. currentPosition is -1 unless a page was restored in
        // onCreate.
        super.loadConversations(more, id, conversations, currentPosition);
    }

    @Override
    public void onNavigateBack() {
        // When the extra customExtras is true, the home screen opens instead of finishing. A
        // missing extra counts as false.
        if (getIntent() != null && getIntent().hasExtra("customExtras") && getIntent().getBooleanExtra("customExtras", false))
            HomeActivity.start(this);
        else
            finish();
    }

    @Override
    public void onActionCompleted(int actionId, String transactionId, List<String> conversationIds, List<String> readConversationIds) {
        // In view mode 903 a local filter broadcast goes out before the result is returned.
        if(viewMode == 903){
            // The action string has to match the receiver's filter exactly, including its
            // spelling.
            android.content.Intent i = new android.content.Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
            i.putExtra(Constant.getFilterKey(), Constant.getFilterValue());
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
        // putStringArrayListExtra needs ArrayList, hence the copies.
        android.content.Intent data = new android.content.Intent();
        data.putExtra("result_extra_transaction_id", transactionId);
        // Null lists would throw NullPointerException from the ArrayList copy constructor.
        data.putStringArrayListExtra("result_extra_deleted_conversations", new ArrayList<>(conversationIds));
        data.putStringArrayListExtra("result_extra_changed_conversations", new ArrayList<>(readConversationIds));
        // The action id travels under the undo key so the caller can offer to reverse that action.
        data.putExtra("result_content_undo", actionId);

        // The result code comes from the presenter. finish follows immediately so the caller
        // receives this data.
        setResult(presenter.getResultCode(), data);
        finish();
    }

    @Override
    public int getSettingsMessage() {
        return R.string.need_grant_permission_to_download_attachments;
    }

    @Override
    protected boolean isHomeEnabled() {
        // Turns on the toolbar home arrow, which onOptionsItemSelected treats as back.
        return true;
    }

    /**
     * Builds the extras for this screen. toBundle and fromIntent must use the same keys and
     * defaults.
     */
    public static class Arguments {
        public String accountId;
        /**
         * Defaults to "", but fromIntent yields null when the extra is absent.
         */
        public String folderId = "";
        public String conversationId;
        public String messageId;
        public int viewMode;
        /**
         * -1 means no folder type. toBundle sends it explicitly, and fromIntent uses the same -1
         * default.
         */
        public int folderType = -1;
        public int filterProperty = -1;
        public int sortProperty = -1;
        public int inboxFilter = -1;

        /**
         * Each constructor sets either activity or host together with requestCode, and requestCode
         * is handed back to that launcher's startForResult.
         */
        private BaseActivity activity;
        private MvpFragment host;
        private int requestCode;

        public Arguments() {
        }

        public Arguments(BaseActivity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public Arguments(MvpFragment host, int requestCode) {
            this.host = host;
            this.requestCode = requestCode;
        }

        /**
         * Setters return this so a launch can be chained, e.g. new Arguments(activity,
         * 7).setAccountId(a).setViewMode(902).start().
         */
        public Arguments setViewMode(int value) {
            viewMode = value;
            return this;
        }

        public Arguments setAccountId(String value) {
            accountId = value;
            return this;
        }

        public Arguments setConversationId(String value) {
            conversationId = value;
            return this;
        }

        public Arguments setMessageId(String value) {
            messageId = value;
            return this;
        }

        /**
         * Folder id and type are set together because the menu checks on type and the id identify
         * the same folder.
         */
        public Arguments setFolder(String folderId, int folderType) {
            this.folderId = folderId;
            this.folderType = folderType;
            return this;
        }

        public Arguments setFilterProperty(int value) {
            filterProperty = value;
            return this;
        }

        public Arguments setSortProperty(int value) {
            sortProperty = value;
            return this;
        }

        public Arguments setInboxFilter(int value) {
            inboxFilter = value;
            return this;
        }

        public static Arguments fromIntent(android.content.Intent data) {
            Arguments args = new Arguments();
            // A missing view mode becomes 900.
            args.viewMode = data.getIntExtra("extra_view_mode", 900);
            args.accountId = data.getStringExtra("extra_account_id");
            args.conversationId = data.getStringExtra("extra_conversation_id");
            args.messageId = data.getStringExtra("extra_message_id");
            args.folderId = data.getStringExtra("extra_folder_id");
            args.folderType = data.getIntExtra("extra_folder_type", -1);

            // Keys with the result_ prefix are read here as inputs as well.
            args.filterProperty = data.getIntExtra("result_filter_property", -1);
            // Each of these reads -1 when absent, matching the field defaults.
            args.sortProperty = data.getIntExtra("result_sort_property", -1);
            args.inboxFilter = data.getIntExtra("result_inbox_filter", -1);

            return args;
        }

        /**
         * Every field is written, defaults included. An unset viewMode is therefore sent as 0, and
         * fromIntent reads that 0 instead of falling back to 900.
         */
        public Bundle toBundle() {
            Bundle result = new Bundle();
            result.putString("extra_account_id", accountId);
            result.putString("extra_folder_id", folderId);
            result.putInt("extra_folder_type", folderType);
            result.putString("extra_conversation_id", conversationId);
            result.putString("extra_message_id", messageId);
            result.putInt("extra_view_mode", viewMode);
            result.putInt("result_sort_property", sortProperty);
            result.putInt("result_filter_property", filterProperty);
            result.putInt("result_inbox_filter", inboxFilter);
            return result;
        }

        /**
         * A fragment host takes precedence over an activity. With neither set, as after the
         * no-argument constructor, nothing starts.
         */
        public void start() {
            // The bundle is built before a launcher is chosen. When neither host nor activity is
            // set, it is discarded.
            Bundle data = toBundle();
            if (host != null)
                host.startForResult(MailDetailActivity.class, data, requestCode);
            else if (activity != null)
                activity.startForResult(MailDetailActivity.class, data, requestCode);
        }
    }
}
