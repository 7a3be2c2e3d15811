/*
 * Shows one contact on a screen with a toolbar and four tabs: info, mail, events and files.
 * start() puts the contact in a Bundle under Constant.getContactItemKey(). onCreate reads it back
 * in initContent, sets the toolbar title and subtitle from it, and then fills the pager. The tab
 * fragments get empty argument bundles and read the contact through getContactItem(), so
 * contactItem is set before setupPager creates them. injectDependencies supplies the presenter,
 * and the log line in onCreate records whether it was set by then.
 */
package nl.branorio.checkforhotmail.module.contact.detail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.TabPagerAdapter;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.contact.detail.event.ContactEventFragment;
import nl.branorio.checkforhotmail.module.contact.detail.file.ContactFileFragment;
import nl.branorio.checkforhotmail.module.contact.detail.info.ContactInfoFragment;
import nl.branorio.checkforhotmail.module.contact.detail.mail.ContactMailFragment;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class ContactDetailActivity extends BaseActivity<ContactDetailPresenter> implements ContactDetailContract.ContactDetailView<ContactDetailPresenter> {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    AmosViewPager pager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ContactItem contactItem;

    /**
     * Launches this screen from any BaseActivity, passing the contact as a Parcelable extra that
     * initContent reads back under the same key.
     */
    public static void start(BaseActivity activity, ContactItem contactItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constant.getContactItemKey(), contactItem);
        activity.start(ContactDetailActivity.class, bundle, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        Log.i("ContactDetailActivity", presenter == null ? "null" : "presenter initial");
        initContent();
    }

    private void initContent() {
        // Starts from a new ContactItem so contactItem is non-null even when the intent has no
        // contact; the parcelled one replaces it only when the key is present.
        contactItem = new ContactItem();

        if (getIntent() != null) {
            if (getIntent().hasExtra(Constant.getContactItemKey())) {
                contactItem = getIntent().getParcelableExtra(Constant.getContactItemKey());
            }
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
            // Title and subtitle are applied in a runnable posted to the toolbar, so they are set
            // on a later turn of the main thread rather than inside onCreate.
            toolbar.post(() -> showContactTitle(actionBar));
        }
        setupPager();
    }

    private void showContactTitle(ActionBar actionBar) {
        actionBar.setTitle(contactItem.displayName);
        // Subtitle is the first email address, or an empty string when the contact has none;
        // emailAddresses must be non-null here.
        actionBar.setSubtitle(contactItem.emailAddresses.size() > 0 ? contactItem.emailAddresses.get(0).address : "");
    }

    private void setupPager() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the tab index: info is 0, mail 1, events 2 and files 3.
        // Each fragment reads the contact from this activity instead of its arguments.
        pagerAdapter.addFragment(ContactInfoFragment.newInstance(new Bundle()), EventColors.getString(R.string.title_info));
        pagerAdapter.addFragment(ContactMailFragment.newInstance(new Bundle()), EventColors.getString(R.string.title_mail));
        pagerAdapter.addFragment(ContactEventFragment.newInstance(new Bundle()), EventColors.getString(R.string.title_event));
        pagerAdapter.addFragment(ContactFileFragment.newInstance(new Bundle()), EventColors.getString(R.string.title_file));
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected void injectDependencies() {
        // Builds this screen's component from the app component and a module that holds this view,
        // then injects this activity's fields.
        ContactDetailComponent.builder().appComponent(getAppComponent()).contactDetailModule(new ContactDetailModule(this)).build().inject(ContactDetailActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public int getSettingsMessage() {
        // String resource this screen supplies as its settings message; it refers to the
        // permission needed to download attachments.
        return R.string.need_grant_permission_to_download_attachments;
    }

    /**
     * Used by the tab fragments to get the contact whose addresses they load data for.
     */
    public ContactItem getContactItem() {
        return contactItem;
    }
}
