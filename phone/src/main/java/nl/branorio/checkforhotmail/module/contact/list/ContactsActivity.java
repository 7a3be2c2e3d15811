/*
 * Shows the device contacts in an indexed list, with a search field and an account filter popup,
 * all driven by a presenter that injectDependencies sets up. The presenter gets the search field
 * in setupSearch and reports back through showContacts and showAccountFilters. Several refresh
 * paths (filter change, sync notification, broadcast, resume) set the search field's text to its
 * current value, which fires the field's text-change listeners again, including any the presenter
 * attached in bindSearchView. onResume registers with SyncAccountObservable and rechecks the
 * READ_CONTACTS permission, and onDestroy unregisters.
 */
package nl.branorio.checkforhotmail.module.contact.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.seewhy.IndexableRecyclerView.IndexableRecyclerView;
import me.seewhy.IndexableRecyclerView.IndexableRecyclerViewAdapter;

import nl.branorio.checkforhotmail.adapter.ListContactsFilterAdapter;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.listener.ClearButtonListener;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.service.ListenerChangeLocalContactService;
import nl.branorio.checkforhotmail.service.syncaccount.SyncAccountObservable;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class ContactsActivity extends BaseActivity<ContactListPresenter> implements Observer, ListContactsFilterAdapter.FilterListener, OnEventControl<ContactItem>, ContactListContract.ContactListView<ContactListPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.anchorView)
    View anchorView;
    @BindView(R.id.indexable_recyclerview)
    IndexableRecyclerView mIndexableRecyclerView;
    @BindView(R.id.searchLayout)
    public View searchLayout;
    @BindView(R.id.et_search)
    CustomEditText etSearch;
    @BindView(R.id.ll_empty_contacts)
    View llEmptyContacts;
    @BindView(R.id.ll_permission_error)
    View llPermissionError;


    private IndexableRecyclerViewAdapter indexAdapter;
    private ListPopupWindow filterPopup;
    private ListContactsFilterAdapter filterAdapter;
    private List<AccountListItem> filterAccounts;


    /**
     * Builds the intent whose extras handleBroadcast recognises. The update-UI action extra
     * together with type 101 makes the screen re-run its search.
     */
    public static Intent createUpdateBroadcastIntent() {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", "com.alphamailapps.connectmailforoutlook.update.ui");
        intent.putExtra("broad_cast_extra_type", 101);
        return intent;
    }

    public static void start(BaseActivity activity) {
        activity.start(ContactsActivity.class, false);
    }

    /**
     * Called by the presenter after a filter menu click. It relies on setupFilterPopup having
     * built filterAdapter and filterPopup in onCreate. The height is reset to wrap content and the
     * popup is anchored to anchorView on every call, so each opening sizes itself to the current
     * rows.
     */
    @Override
    public void showAccountFilters(List<AccountListItem> filterRows) {
        filterAdapter.setData(filterRows);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setAnchorView(anchorView);
        filterPopup.show();
    }

    /**
     * The clicked position is only logged. Setting the text to itself is what refreshes the list
     * under the new filter.
     */
    @Override
    public void onFilterChanged(int position) {
        etSearch.setText(etSearch.getText());
        Log.i("TAG", "OnItemClick: " + position);
    }

    /**
     * Opens this app's system settings page so the user can grant the contacts permission.
     * NEW_TASK starts settings in its own task, and the permission is checked again in onResume
     * when the user comes back.
     */
    @OnClick(R.id.tv_retry_permission)
    public void onRetryPermission(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        AnalyticsUtils.logScreen(this, "Contacts_overview");
        Log.i("ContactsActivity", presenter == null ? "null" : "presenter initial");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
            // Posted, so it runs after onCreate and the action bar setup have finished, and this
            // title is the last one applied.
            toolbar.post(() -> setToolbarTitle());
        }
        // The popup is built here, before any menu click can reach showAccountFilters.
        setupFilterPopup();
        setupSearch();
    }

    final void setToolbarTitle() {
        toolbar.setTitle(R.string.contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return true;
    }

    /**
     * This runs on every resume but is removed only in onDestroy. java.util.Observable ignores an
     * observer that is already registered, so repeated resumes add no duplicates. Rechecking the
     * permission here picks up a grant made in the settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SyncAccountObservable.getInstance().addObserver(this);
        updatePermissionState();
    }

    /**
     * The adapter starts on the empty filterAccounts list and gets real rows later through
     * setData. A modal popup takes outside touches, which dismisses it.
     */
    private void setupFilterPopup() {
        filterAccounts = new ArrayList<>();
        filterPopup = new ListPopupWindow(this);
        filterAdapter = new ListContactsFilterAdapter(filterAccounts, R.layout.item_account_filter);
        filterPopup.setAdapter(filterAdapter);
        filterPopup.setModal(true);
        filterPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterAdapter.setListener(this);
    }

    /**
     * The clear button resets the text to Constant.getDefaultValue(), and its onClick does
     * nothing. The field is then handed to the presenter, which from then on drives searches from
     * this field's text.
     */
    private void setupSearch() {
        etSearch.setImageClearButton(true);
        etSearch.setListener(new ClearButtonListener() {
            @Override
            public void onClear() {
                etSearch.setText(Constant.getDefaultValue());
            }

            @Override
            public void onClick(View view) {

            }
        });
        presenter.bindSearchView(etSearch);
    }

    /**
     * The empty view follows the list alone. The search bar stays visible while it holds text, so
     * a search that matched nothing can still be cleared. For example, an empty list with "zz"
     * typed shows both the empty view and the search bar, while an empty list with no text hides
     * the search bar. A new adapter is built only when none exists or when
     * indexAdapter.a(contactList) returns false; otherwise the current one is kept.
     */
    @Override
    public void showContacts(List<ContactItem> contactList) {
        boolean isEmpty = contactList.isEmpty();
        llEmptyContacts.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        searchLayout.setVisibility(!isEmpty || !TextUtils.isEmpty(etSearch.getText()) ? View.VISIBLE : View.GONE);
        mIndexableRecyclerView.a(!isEmpty);
        if (indexAdapter == null || !indexAdapter.a(contactList)) {
            indexAdapter = new IndexableRecyclerViewAdapter(this, contactList, this);
            mIndexableRecyclerView.setAdapter(indexAdapter);
        }
    }

    protected boolean isAutoBindEnabled() {
        return false;
    }

    @Override
    protected void injectDependencies() {
        ContactListComponent.builder().appComponent(getAppComponent())
                .contactListModule(new ContactListModule(this))
                .build().inject(this);
    }

    /**
     * The filter item only asks the presenter to load accounts. The popup opens when the presenter
     * answers through showAccountFilters.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.actionFilter:
                presenter.loadAccountFilters();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Pairs with the registration in onResume, so a paused activity still receives sync
     * notifications until it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ContactsActivity", "onDestroy");
        SyncAccountObservable.getInstance().deleteObserver(this);
    }

    /**
     * Any sync notification re-runs the current search, and its arguments are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        etSearch.setText(etSearch.getText());
    }

    /**
     * Only the update-UI action with type 101 refreshes. A missing type reads as -1 and is
     * ignored, and other actions are passed to BaseActivity.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        String action = intent.getStringExtra("broadcase_action");
        switch (action) {
            case "com.alphamailapps.connectmailforoutlook.update.ui":
                int type = intent.getIntExtra("broad_cast_extra_type", -1);
                if (type == 101) {
                    etSearch.setText(etSearch.getText());
                    Log.e("Broadcast", "Update UI Contacts");
                }
                break;
            default:
                super.handleBroadcast(intent);
                break;
        }
    }

    /**
     * Every list event opens the detail screen for its contact, whatever the id, view or position.
     */
    @Override
    public void onEventControl(int id, ContactItem contact, View clickView, int pos) {
        ContactDetailActivity.start(this, contact);
    }

    /**
     * The text is re-set before the permission check, so a search refresh is fired whether or not
     * access is granted. Without the permission only the error panel is shown, and nothing is
     * loaded.
     */
    private void updatePermissionState() {
        etSearch.setText(etSearch.getText());
        if (PermissionUtils.hasPermission(this, android.Manifest.permission.READ_CONTACTS)) {
            llPermissionError.setVisibility(View.GONE);
            presenter.loadContacts();
            // With the permission, changes to the device's contacts are followed from now on.
            ListenerChangeLocalContactService.start(this);
        } else {
            llPermissionError.setVisibility(View.VISIBLE);
        }
    }
}
