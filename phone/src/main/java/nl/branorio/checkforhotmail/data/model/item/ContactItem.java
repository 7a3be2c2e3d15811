/*
 * Holds one address-book contact in memory, built either from a ContactVO or from a cached
 * CachedContact row, and passed between Android components as a Parcelable. The static from method
 * turns a whole query result into a list by calling the CachedContact constructor for each row.
 * Instances sort by display name and are matched by isTheSame on account, id and name only. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.contact.CachedContact;
import nl.branorio.checkforhotmail.db.contact.EmailAddressEntity;
import nl.branorio.checkforhotmail.db.contact.PhoneRecord;
import nl.branorio.checkforhotmail.data.model.vo.ContactVO;
import nl.branorio.checkforhotmail.data.model.vo.EmailAddressVO;

public class ContactItem extends BaseItem implements Parcelable, Comparable<ContactItem> {

    public String accountId;
    public String id;
    public String parentFolderId;
    public String displayName;

    public List<RecipientItem> emailAddresses;
    public List<String> phones;

    /**
     * Starts with empty, non-null lists so callers can add phones and addresses straight away.
     */
    public ContactItem() {
        this.emailAddresses = new ArrayList<>();
        this.phones = new ArrayList<>();
    }

    public ContactItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
        this.emailAddresses = new ArrayList<>();
        this.phones = new ArrayList<>();
    }

    /**
     * Stores the given lists by reference, so later changes made through the caller's references
     * show up in this item as well.
     */
    public ContactItem(String id, String displayName, List<String> phones, List<RecipientItem> emailAddresses) {
        this.id = id;
        this.displayName = displayName;
        this.phones = phones;
        this.emailAddresses = emailAddresses;
    }

    /**
     * Each EmailAddressVO is wrapped in its own RecipientItem; a null address list leaves
     * emailAddresses empty rather than null, while phones is whatever contactVO.phones() returns.
     */
    public ContactItem(ContactVO contactVO) {
        this.id = contactVO.id;
        this.displayName = contactVO.displayName;
        this.parentFolderId = contactVO.parentFolderId;
        this.phones = contactVO.phones();
        this.emailAddresses = new ArrayList<>();
        if (contactVO.emailAddresses != null) {
            for (EmailAddressVO emailVO : contactVO.emailAddresses) {
                RecipientItem recipientItem = new RecipientItem("", emailVO);
                this.emailAddresses.add(recipientItem);
            }
        }
    }

    /**
     * Unlike the other constructors, phones stays null when the cached contact has no phone list
     * or an empty one, so readers must check it before iterating; emailAddresses is always given a
     * list.
     */
    public ContactItem(CachedContact cachedContact) {
        accountId = cachedContact.getAccountId();
        id = cachedContact.getId();
        parentFolderId = cachedContact.getParentFolderId();
        displayName = cachedContact.getDisplayName();
        if (cachedContact.getPhones() != null && !cachedContact.getPhones().isEmpty()) {
            phones = new ArrayList<>();
            for (PhoneRecord record : cachedContact.getPhones()) {
                phones.add(record.getNumber());
            }
        }
        emailAddresses = new ArrayList<>();
        for (EmailAddressEntity item : cachedContact.getEmailAddresses()) {
            emailAddresses.add(new RecipientItem(item));
        }
    }

    /**
     * Returns an empty list, never null, when the results are null or empty; otherwise one
     * ContactItem per row in iteration order.
     */
    public static List<ContactItem> from(RealmResults<CachedContact> cachedContacts) {
        List<ContactItem> items = new ArrayList<>();
        if (cachedContacts != null && !cachedContacts.isEmpty()) {
            for (CachedContact item : cachedContacts) {
                items.add(new ContactItem(item));
            }
        }
        return items;
    }

    /**
     * Orders by displayName with case-sensitive String.compareTo, so "Zoe" sorts before "adam"
     * because uppercase letters have lower char codes; both names must be non-null.
     */
    @Override
    public int compareTo(ContactItem another) {
        return this.displayName.compareTo(another.displayName);
    }

    /**
     * Two nulls count as equal because TextUtils.equals treats them so; parentFolderId, phones and
     * email addresses are not compared.
     */
    public boolean isTheSame(ContactItem item) {
        if (!TextUtils.equals(this.accountId, item.accountId))
            return false;
        if (!TextUtils.equals(this.id, item.id))
            return false;
        return TextUtils.equals(this.displayName, item.displayName);
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back; a new field must be
     * added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.id);
        dest.writeString(this.parentFolderId);
        dest.writeString(this.displayName);
        dest.writeStringList(this.phones);
        dest.writeTypedList(this.emailAddresses);
    }

    /**
     * A null phones list round-trips as null, because writeStringList marks it and
     * createStringArrayList returns null for that mark.
     */
    protected ContactItem(Parcel in) {
        this.accountId = in.readString();
        this.id = in.readString();
        this.parentFolderId = in.readString();
        this.displayName = in.readString();
        this.phones = in.createStringArrayList();
        this.emailAddresses = in.createTypedArrayList(RecipientItem.CREATOR);
    }
}
