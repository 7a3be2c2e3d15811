package nl.branorio.checkforhotmail.module.contact.list;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The contacts list: the contacts that match the search text in the chosen accounts, and the
 * account filter rows.
 */
public interface ContactListContract {

    interface ContactListView<P> extends BaseView<P> {

        /** The accounts' rows and the device contacts row, each checked when it is shown. */
        void showAccountFilters(List<AccountListItem> mailItemList);

        void showContacts(List<ContactItem> contactList);
    }
}
