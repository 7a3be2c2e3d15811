/*
 * Shows a pager of file lists for either a mail account or a storage account, chosen by intent
 * extras, and keeps a two-tab header in step with the pager. onCreate restores the saved tab
 * index, reads the extras into account, storageAccount, attachMode and accountType, and then
 * builds the pager. The extras must be read first, because setupViewPager uses them to decide the
 * header visibility, each fragment's mode and the number of tabs. Tab clicks and page swipes both
 * go through the same styling helpers and update currentTab, which is saved across recreation.
 * Fragments read the account and attach mode back through the public getters, and a picked
 * resource ends the activity through finishWithResult.
 */
package nl.branorio.checkforhotmail.module.file.all;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.AllFilesPagerAdapter;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.file.all.fragment.ViewAllFilesFragment;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.UriUtils;

public class AllFilesActivity extends BaseActivity<AllFilesPresenter> implements ViewPager.OnPageChangeListener, AllFilesContract.AllFilesView<AllFilesPresenter> {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.viewPager) AmosViewPager mViewpager;
    @BindView(R.id.ll_onedrive_header) LinearLayout llOneDriveHeader;
    @BindView(R.id.view_indicator_all_file) View indicatorAllFile;
    @BindView(R.id.view_indicator_offline_file) View indicatorOfflineFile;
    @BindView(R.id.tv_all_file) TextView tvAllFile;
    @BindView(R.id.tv_offline_file) TextView tvOfflineFile;
    /**
     * Index of the page shown: 0 for all files, 1 for offline files. It is saved under
     * "key_current_mode_file" and reapplied by setupViewPager after recreation.
     */
    private int currentTab = 0;

    @OnClick(value = {R.id.ll_all_file, R.id.ll_offline_file})
    public void onClickTabAttach(View view) {
        // The header is restyled and currentTab set before the pager moves. If the page actually
        // changes, onPageSelected then repeats the same styling and assignment with identical
        // values.
        switch (view.getId()) {
            case R.id.ll_all_file:
                showAllFilesTab();
                currentTab = 0;
                break;
            case R.id.ll_offline_file:
                showOfflineTab();
                currentTab = 1;
                break;
        }
        selectTab(currentTab);
    }

    /**
     * Selects the offline tab: its indicator becomes visible with primary colour and the selected
     * typeface, and the all-files tab gets gray text and the normal typeface. showAllFilesTab is
     * its exact mirror, so a change to one should be matched in the other.
     */
    private void showOfflineTab() {
        indicatorAllFile.setVisibility(View.INVISIBLE);
        indicatorOfflineFile.setVisibility(View.VISIBLE);
        tvAllFile.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gray_text_90));
        tvAllFile.setTypeface(ThemeUtils.getNormalTypeface(this));
        tvOfflineFile.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        tvOfflineFile.setTypeface(ThemeUtils.getSelectedTypeface(this));
    }

    private void showAllFilesTab() {
        indicatorAllFile.setVisibility(View.VISIBLE);
        indicatorOfflineFile.setVisibility(View.INVISIBLE);
        tvAllFile.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        tvAllFile.setTypeface(ThemeUtils.getSelectedTypeface(this));
        tvOfflineFile.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gray_text_90));
        tvOfflineFile.setTypeface(ThemeUtils.getNormalTypeface(this));
    }

    private AccountItem account;
    private AccountStorageItem storageAccount;
    private boolean attachMode;
    /**
     * 0 selects the mail account path and 1 the storage account path. It stays 0 when neither
     * extra is present and becomes -1 when only "account_id" is given; any value but 0 or 1 leaves
     * both account fields null.
     */
    private int accountType;
    private AllFilesPagerAdapter mPagerAdapter;

    /**
     * data should carry the "account_type", "account_id" and optional "attach_mode" extras that
     * readIntentExtras reads. The request code lets the caller match the result set by
     * finishWithResult.
     */
    public static void start(BaseActivity activity, Bundle data, int requestCode) {
        activity.startForResult(AllFilesActivity.class, data, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_files);
        Log.i("AllFilesActivity", this.presenter == null ? "null": "presenter initial");
        // Restoring currentTab before setupViewPager lets its final selectTab reopen the saved
        // page. Without saved state it stays 0.
        if (savedInstanceState != null) currentTab = savedInstanceState.getInt("key_current_mode_file", 0);
        readIntentExtras();
        setupViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("key_current_mode_file", currentTab);
        super.onSaveInstanceState(outState);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Extras are read only when at least one of the two keys is present. Otherwise
            // attachMode stays false and accountType keeps its default 0.
            if (intent.hasExtra("account_type") || intent.hasExtra("account_id")) {
                attachMode = intent.getBooleanExtra("attach_mode", false);
                accountType = intent.getIntExtra("account_type", -1);
                String accountId = intent.getStringExtra("account_id");
                // Each known type resolves accountId into its own field and logs one analytics
                // event. An unknown type does neither, so both fields stay null.
                switch (accountType) {
                    case 0:
                        account = AccountUtil.getAccount(accountId);
                        AnalyticsUtils.logEvent(this, "Files_attachments");
                        break;
                    case 1:
                        storageAccount = AccountUtil.getStorageAccount(accountId);
                        AnalyticsUtils.logEvent(this, "Files_OneDrive");
                        break;
                }
            }
        }
    }

    private void setupViewPager() {
        setupActionBar();
        // The header shows only for a storage account outside attach mode. That is exactly when
        // the second tab is added below, so the header never offers a tab the pager lacks.
        llOneDriveHeader.setVisibility(attachMode || accountType != 1 ? View.GONE : View.VISIBLE);
        mPagerAdapter = new AllFilesPagerAdapter(getSupportFragmentManager());
        Bundle argument = new Bundle();
        // Mode 0 lists the mail account's files and 11 browses the storage account. For any other
        // accountType the key is left out, and the fragment's getInt then reads it as 0.
        if (accountType == 0) {
            argument.putInt("extra_mode_view", 0);
        } else if (accountType == 1) {
            argument.putInt("extra_mode_view", 11);
        }
        mPagerAdapter.addFragment(ViewAllFilesFragment.newInstance(argument));
        // offline files tab, OneDrive only
        if (!attachMode && accountType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_mode_view", 12);
            // Mode 12 is the offline list. With only one page, a restored currentTab of 1 is
            // clamped by ViewPager to page 0.
            mPagerAdapter.addFragment(ViewAllFilesFragment.newInstance(bundle));
        }
        mViewpager.setAdapter(mPagerAdapter);
        // The listener is registered before selectTab, so restoring tab 1 reaches onPageSelected
        // and restyles the header away from the all-files default set next.
        mViewpager.addOnPageChangeListener(this);
        showAllFilesTab();
        selectTab(currentTab);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setSupportActionBar(toolbar);
        // Toolbar text is only set when getSupportActionBar() returns non-null.
        if (getSupportActionBar() == null) {
            return;
        }
        // Posting runs updateToolbar on a later pass of the UI thread, after setSupportActionBar
        // has configured the toolbar, so its title and subtitle are the last ones applied.
        toolbar.post(this::updateToolbar);
    }

    /**
     * The title names the source and the subtitle shows the account email, or an empty string when
     * the lookup returned null. Attach mode then replaces only the title and keeps the email
     * subtitle.
     */
    final void updateToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_navigation);
        switch (accountType) {
            case 1:
                toolbar.setTitle(R.string.text_onedrive);
                toolbar.setSubtitle(storageAccount != null ? storageAccount.getEmail(): "");
                break;
            case 0:
                toolbar.setTitle(R.string.text_attachment);
                toolbar.setSubtitle(account != null ? account.getEmail(): "");
                break;
        }
        if (attachMode) toolbar.setTitle(R.string.text_attach);
    }

    private void selectTab(int pos) {
        mViewpager.setCurrentItem(pos);
    }

    @Override
    protected void injectDependencies() {
        // Builds a component from the app component plus a module wrapping this activity and
        // injects into it; onCreate logs whether presenter is set afterwards.
        AllFilesComponent.builder().appComponent(getAppComponent()).allFilesModule(new AllFilesModule(this)).build().inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow goes through onBackPressed, so it too finishes without
                // a result.
                onBackPressed();
                handler = true;
                break;
            default:
                handler = super.onOptionsItemSelected(item);
        }
        return handler;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Only 0 and 1 are styled, since at most two pages exist. currentTab follows every
        // selection so the page can be saved.
        if (i == 0) {
            showAllFilesTab();
        } else if (i == 1) {
            showOfflineTab();
        }
        currentTab = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public AccountItem getAccount() {
        return account;
    }

    public AccountStorageItem getStorageAccount() {
        return storageAccount;
    }

    public boolean isAttachMode() {
        return attachMode;
    }

    /**
     * With a null resource no result is set, so the caller receives Activity's default
     * RESULT_CANCELED. Otherwise the resource is returned under "extra_onedrive_item" with
     * RESULT_OK.
     */
    public void finishWithResult(UriUtils.ResourceInfo resourceInfo) {
        Intent intent = new Intent();
        if (resourceInfo != null) {
            intent.putExtra("extra_onedrive_item", resourceInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is never called. Every back press finishes through finishWithResult without a
        // result.
        finishWithResult(null);
    }

}
