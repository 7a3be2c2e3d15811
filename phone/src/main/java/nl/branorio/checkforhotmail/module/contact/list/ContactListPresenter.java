package nl.branorio.checkforhotmail.module.contact.list;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

import rx.Subscription;

/**
 * Searches the stored contacts of the accounts whose filter is on, the device's contacts included
 * (stored under "local_id"), each time the search text is set. The screen refreshes by setting
 * the text again, so a changed filter or a new sync shows at once.
 */
public class ContactListPresenter extends BasePresenter<ContactListContract.ContactListView> {

    /** The account id the device's contacts are stored under. */
    private static final String LOCAL_ID = "local_id";

    private String lastQuery = "";
    private Subscription searchSubscription;

    public ContactListPresenter(ContactListContract.ContactListView view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /** Every text change searches again; a newer search replaces one still running. */
    public void bindSearchView(CustomEditText searchView) {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String query) {
        lastQuery = query;
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Without text every contact of the chosen accounts is listed.
        boolean hasText = !TextUtils.isEmpty(query.trim());
        searchSubscription = dataSource.searchContacts(hasText, query, getFilterIds())
                .compose(transformer())
                .subscribe(this::onContactsFound, this::handleError);
        addSubscription(searchSubscription);
    }

    private void onContactsFound(List<ContactItem> contacts) {
        if (mvpView != null) {
            mvpView.showContacts(contacts);
        }
    }

    /** The ids of the accounts whose filter is on, and "local_id" when the device's is. */
    private static List<String> getFilterIds() {
        List<String> ids = new ArrayList<>();
        for (AccountItem account : getAccounts()) {
            if (AccountUtil.isFilterEnabled(account.getId())) {
                ids.add(account.getId());
            }
        }
        if (AccountUtil.isFilterEnabled(LOCAL_ID)) {
            ids.add(LOCAL_ID);
        }
        return ids;
    }

    private static List<AccountItem> getAccounts() {
        ProfileItem profile = AccountUtil.getProfile();
        return profile == null ? new ArrayList<>() : profile.getAccounts();
    }

    /**
     * One row per account (view type 1) and the device contacts row (view type 2), checked when
     * their contacts are shown.
     */
    public void loadAccountFilters() {
        List<AccountListItem> items = new ArrayList<>();
        for (AccountItem account : getAccounts()) {
            // Stored accounts come back with view type 0, which the filter rows do not take.
            account.viewType = 1;
            items.add(new AccountListItem(AccountUtil.isFilterEnabled(account.getId()), account));
        }
        items.add(new AccountListItem(AccountUtil.isFilterEnabled(LOCAL_ID), new AccountItem(2)));
        mvpView.showAccountFilters(items);
    }

    /** Reads the device's contacts into the store, then searches again with the current text. */
    public void loadContacts() {
        addSubscription(dataSource.getContactsLocal(context)
                .flatMap(dataSource::storeContactsLocal)
                .compose(transformer())
                .subscribe(stored -> search(lastQuery), this::handleError));
    }
}
