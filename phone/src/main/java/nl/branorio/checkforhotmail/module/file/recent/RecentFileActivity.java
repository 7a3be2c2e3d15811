/*
 * Hosts a two-page file browser whose custom tab strip and ViewPager are kept in step: tapping a
 * tab or swiping a page both restyle the tabs and update currentTab, which is saved across
 * recreation. Each page is a RecentFileFragment told its mode through an extra_mode_view argument
 * (0 or 1). When a calling activity exists, pick mode hides the mode-0 page, its tab and the
 * filter action, and a selected resource is handed back through setResult. File loading, filter
 * state and picked-file handling go to the presenter, and the filter dialog feeds the chosen
 * accounts back to it through onAction.
 */
package nl.branorio.checkforhotmail.module.file.recent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.AccountFileFilterAdapter;
import nl.branorio.checkforhotmail.adapter.FileFragmentPagerAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.file.model.AccountFile;
import nl.branorio.checkforhotmail.module.file.recent.fragment.RecentFileFragment;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.UriUtils;

public class RecentFileActivity extends BaseActivity<RecentFilePresenter> implements ViewPager.OnPageChangeListener, ActionCallback<Object, List<AccountFile>>, RecentFileContract.View<RecentFilePresenter> {
    /**
     * Index of the selected tab: 0 for the attachment tab, 1 for the OneDrive tab. It is written
     * by tab clicks and page changes, saved under key_current_mode_file, and forced to 1 in pick
     * mode.
     */
    private int currentTab = 0;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.viewPager) AmosViewPager mViewpager;

    private FileFragmentPagerAdapter pagerAdapter;
    @BindView(R.id.ll_attachment_tab) LinearLayout llAttachmentTab;
    @BindView(R.id.view_indicator_attachment) View indicatorAttachment;
    @BindView(R.id.view_indicator_onedrive) View indicatorOneDrive;
    @BindView(R.id.tv_attachment_tab) TextView tvAttachmentTab;
    @BindView(R.id.tv_onedrive_tab) TextView tvOneDriveTab;
    /**
     * Read by setupViews, the options menu and the toolbar title, so it must be set before
     * setupViews runs in onCreate.
     */
    private boolean pickMode;

    /**
     * Both tab containers land here. The tab is restyled and the pager moved; when the page
     * actually changes, onPageSelected repeats the restyle and the currentTab write.
     */
    @OnClick({R.id.ll_attachment_tab, R.id.ll_onedrive_tab}) public void onClickTabAttach(View view) {
        switch (view.getId()) {
            case R.id.ll_attachment_tab:
                selectAttachmentTab();
                currentTab = 0;
                break;
            case R.id.ll_onedrive_tab:
                selectOneDriveTab();
                currentTab = 1;
                break;
        }

        setCurrentTab(currentTab);
    }

    /**
     * Both labels are restyled every time so the two tabs never look selected together: the chosen
     * one gets the primary color, a bold face and a visible indicator, the other gray text and a
     * regular face.
     */
    private void selectOneDriveTab() {
        indicatorAttachment.setVisibility(View.INVISIBLE);
        indicatorOneDrive.setVisibility(View.VISIBLE);
        tvAttachmentTab.setTextColor(ContextCompat.getColor(this, R.color.gray_text_90));
        tvAttachmentTab.setTypeface(ThemeUtils.getRegularTypeface(this));

        tvOneDriveTab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvOneDriveTab.setTypeface(ThemeUtils.getBoldTypeface(this));
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden indicator's space, so switching tabs does not
     * shift the layout.
     */
    private void selectAttachmentTab() {
        indicatorAttachment.setVisibility(View.VISIBLE);
        indicatorOneDrive.setVisibility(View.INVISIBLE);
        tvAttachmentTab.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tvAttachmentTab.setTypeface(ThemeUtils.getBoldTypeface(this));

        tvOneDriveTab.setTextColor(ContextCompat.getColor(this, R.color.gray_text_90));
        tvOneDriveTab.setTypeface(ThemeUtils.getRegularTypeface(this));
    }

    public static void start(BaseActivity activity) {
        activity.start(RecentFileActivity.class);
    }

    public static void startForResult(BaseActivity activity, int requestCode) {
        activity.startForResult(RecentFileActivity.class, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_file);
        AnalyticsUtils.logScreen(this, "Files_overview");

        Log.i("RecentFileActivity", presenter == null ? "null" : "presenter initial");
        if(savedInstanceState != null) {
            // The saved index is read before setupViews so the restored page is the one selected;
            // a missing key gives tab 0.
            currentTab = savedInstanceState.getInt("key_current_mode_file", 0);
        }

        // The presenter restores its state before setupViews calls loadFiles, so restored state is
        // in place when loading starts.
        presenter.restoreInstanceState(savedInstanceState);

        // Started for a result: only OneDrive files can be picked
        pickMode = getCallingActivity() != null;

        setupViews();
    }

    /**
     * The tab index and the presenter's state are written before super saves the rest of the
     * activity state.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("key_current_mode_file", currentTab);
        presenter.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void setupViews() {
        setupActionBar();
        presenter.loadFiles();

        pagerAdapter = new FileFragmentPagerAdapter(getSupportFragmentManager());

        // In pick mode only the mode-1 fragment is added, so the pager holds a single page.
        if(!pickMode) {
            Bundle args = new Bundle();
            args.putInt("extra_mode_view", 0);
            pagerAdapter.addFragment(RecentFileFragment.newInstance(args));
        }

        Bundle args = new Bundle();
        args.putInt("extra_mode_view", 1);
        pagerAdapter.addFragment(RecentFileFragment.newInstance(args));
        mViewpager.setAdapter(pagerAdapter);
        mViewpager.addOnPageChangeListener(this);


        // Pick mode overrides any restored tab with 1 and removes the attachment tab from the
        // layout.
        if(pickMode) {
            currentTab = 1;
            llAttachmentTab.setVisibility(View.GONE);
        }

        // A saved index outside 0 and 1 matches neither case and leaves the tab styling as the
        // layout defines it.
        switch (currentTab) {
            case 0:
                selectAttachmentTab();
                break;
            case 1:
                selectOneDriveTab();
                break;
        }

        setCurrentTab(currentTab);
    }

    @Override protected void setupActionBar() {
        super.setupActionBar();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar != null) {
            // Posting defers the icon and title change until after the current setup pass, so they
            // are applied after setSupportActionBar has configured the toolbar.
            toolbar.post(() -> updateToolbar());
        }
    }

    final void updateToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_navigation);
        toolbar.setTitle(pickMode ? R.string.text_attach : R.string.files);
    }

    /**
     * The parameter shadows the field; only the pager position changes here, while callers and
     * onPageSelected keep the field current.
     */
    private void setCurrentTab(int currentTab) {
        mViewpager.setCurrentItem(currentTab);
    }

    /**
     * Builds the screen's component with this activity passed to RecentFileModule as the view,
     * then injects this activity's fields.
     */
    @Override protected void injectDependencies() {
        RecentFileComponent.builder()
                .appComponent(getAppComponent())
                .recentFileModule(new RecentFileModule(this))
                .build()
                .inject(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent_file, menu);
        // The filter action is hidden in pick mode; returning true makes the menu show.
        menu.findItem(R.id.actionFilter).setVisible(!pickMode);
        return true;
    }

    /**
     * Home acts as back, the filter action is handed to the presenter, and any other item falls
     * through to the base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.actionFilter:
                presenter.onFilterClicked();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * createDialog may return null, in which case nothing is shown. Save passes the adapter's
     * current items to onAction, Cancel only closes the dialog; both reuse the ActionCallback
     * methods with request code 0 and a null object.
     */
    @Override public void showFilterDialog(List<AccountFile> folders) {
        Dialog popup = AnalyticsUtils.createDialog(this, R.layout.popup_choose_account_file);
        if(popup == null) {
            return;
        }

        AccountFileFilterAdapter adapter = new AccountFileFilterAdapter(folders);
        RecyclerView recyclerView = ButterKnife.findById(popup, R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ButterKnife.<TextView>findById(popup, R.id.btnCancel).setOnClickListener(v -> onCancelClicked(popup, v));
        ButterKnife.<TextView>findById(popup, R.id.btnSave).setOnClickListener(v -> onSaveClicked(adapter, popup, v));

        popup.show();
    }

    private void onCancelClicked(Dialog popup, View v) {
        onCancel(0, null, null, popup);
    }

    private void onSaveClicked(AccountFileFilterAdapter adapter, Dialog popup, View v) {
        onAction(0, adapter.getItems(), null, popup);
    }

    /**
     * Reads straight through to the presenter's account filters, with no state kept in the
     * activity.
     */
    public List<AccountFile> getSelectedFiles() {
        return presenter.getAccountFilters();
    }

    /**
     * The filters are applied before notifyDataSetChanged so the pager refreshes its pages with
     * the new selection before the dialog closes. dialog must be non-null; requestCode and obj are
     * not used.
     */
    @Override public void onAction(int requestCode, List<AccountFile> rs, Object obj, Dialog dialog) {
        presenter.applyAccountFilters(rs);
        pagerAdapter.notifyDataSetChanged();
        dialog.cancel();
    }

    @Override public void onCancel(int requestCode, List<AccountFile> rs, Object obj, Dialog dialog) {
        dialog.cancel();
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps tab styling and currentTab in step with swipes; the page position equals the tab index
     * when both pages are present.
     */
    @Override public void onPageSelected(int position) {
        switch (position) {
            case 0:
                selectAttachmentTab();
                break;
            case 1:
                selectOneDriveTab();
                break;
        }

        currentTab = position;
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    public boolean isPickMode() {
        return pickMode;
    }

    /**
     * RESULT_OK is returned even for a null resource, then with an Intent lacking
     * extra_onedrive_item, so the caller has to check for the extra. finish closes the screen once
     * the result is set.
     */
    @Override public void onResourceSelected(UriUtils.ResourceInfo resource) {
        Intent intent = new Intent();

        if(resource != null) {
            intent.putExtra("extra_onedrive_item", resource);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Public entry for another load through the presenter after the initial one in setupViews.
     */
    public void reloadFiles() {
        presenter.loadFiles();
    }

    /**
     * Request code 3001 is forwarded through dispatchResult whatever the resultCode and data; 3002
     * reaches the presenter only on RESULT_OK; other codes go to the base class.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3001:
                dispatchResult(3001, null);
                break;
            case 3002:
                if(resultCode == RESULT_OK) {
                    presenter.onFilePicked(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
