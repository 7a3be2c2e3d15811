/*
 * Realm record of a contact for search, built from either a server ContactVO or a device
 * ContactItem. Both constructors produce the same shape: id, owning account, folder, name, a phone
 * list and an address list. The two static helpers map whole lists with one account id.
 * getEmailAddresses and getEmailAddress return the same list.
 */
package nl.branorio.checkforhotmail.db.contact;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.data.model.vo.ContactVO;
import nl.branorio.checkforhotmail.data.model.vo.EmailAddressVO;

/**
 * A contact cached for search. The address list is the field "emailAddress", which queries name
 * ("emailAddress.address"); callers read it as getEmailAddresses().
 */
public class CachedContact extends RealmObject {

    /**
     * Server and device contacts share this key space, so an insert whose id is already stored is
     * rejected.
     */
    @PrimaryKey
    private String id;

    /**
     * It is passed in rather than read from the source object, so one list can be tagged for one
     * account.
     */
    private String accountId;

    private String parentFolderId;

    private String displayName;

    private RealmList<PhoneRecord> phones;

    /**
     * Renaming this field would break every query that uses the path "emailAddress.address".
     */
    private RealmList<EmailAddressEntity> emailAddress;

    public CachedContact() {
    }

    /**
     * A contact of the given account from the server: its business, home and mobile phones and
     * its addresses.
     */
    public CachedContact(ContactVO vo, String accountId) {
        this.id = vo.id;
        this.accountId = accountId;
        this.parentFolderId = vo.parentFolderId;
        this.displayName = vo.displayName;
        this.phones = new RealmList<>();
        // vo.phones() must return a non-null collection here; unlike the address list, it is not
        // checked for null.
        for (String phone : vo.phones()) {
            this.phones.add(new PhoneRecord(phone));
        }
        this.emailAddress = new RealmList<>();
        // A server contact with no addresses gets an empty list, not null.
        if (vo.emailAddresses != null) {
            for (EmailAddressVO address : vo.emailAddresses) {
                this.emailAddress.add(new EmailAddressEntity(address.name, address.address));
            }
        }
    }

    /**
     * A contact read from the device, stored under the given account id.
     */
    public CachedContact(ContactItem item, String accountId) {
        this.id = item.id;
        this.accountId = accountId;
        this.parentFolderId = item.parentFolderId;
        this.displayName = item.displayName;
        this.phones = new RealmList<>();
        // Device contacts may have no phones, and then the list is left empty.
        if (item.phones != null) {
            for (String phone : item.phones) {
                this.phones.add(new PhoneRecord(phone));
            }
        }
        this.emailAddress = new RealmList<>();
        if (item.emailAddresses != null) {
            // Each RecipientItem becomes a new embedded entity; its name and address are copied as
            // they are, nulls included.
            for (RecipientItem address : item.emailAddresses) {
                this.emailAddress.add(new EmailAddressEntity(address.name, address.address));
            }
        }
    }

    /**
     * Null gives an empty list.
     */
    public static RealmList<CachedContact> toRealmList(List<ContactVO> contacts, String accountId) {
        // For example, two ContactVOs with account "a1" give two records, both with accountId
        // "a1".
        RealmList<CachedContact> result = new RealmList<>();
        if (contacts != null) {
            for (ContactVO vo : contacts) {
                result.add(new CachedContact(vo, accountId));
            }
        }
        return result;
    }

    /**
     * Null gives an empty list.
     */
    public static RealmList<CachedContact> fromContactItems(List<ContactItem> contacts, String accountId) {
        // Does the same mapping for device contacts; the order of the input list is kept.
        RealmList<CachedContact> result = new RealmList<>();
        if (contacts != null) {
            for (ContactItem item : contacts) {
                result.add(new CachedContact(item, accountId));
            }
        }
        return result;
    }

    public RealmList<EmailAddressEntity> getEmailAddresses() {
        return emailAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public RealmList<PhoneRecord> getPhones() {
        return phones;
    }

    /**
     * This returns the same list as getEmailAddresses.
     */
    public RealmList<EmailAddressEntity> getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(RealmList<EmailAddressEntity> emailAddress) {
        this.emailAddress = emailAddress;
    }
}
