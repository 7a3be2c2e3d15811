/*
 * Holds a name, an email address and an account id for one mail participant. Several constructors
 * fill it from Realm records, contact entities, value objects or plain strings. It can be passed
 * between Android components as a Parcelable and also supports Java serialization.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.contact.EmailAddressEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.data.model.vo.EmailAddressVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;

public class RecipientItem extends BaseItem implements Parcelable, Serializable {

    @Expose
    public String accountId;

    @Expose
    public String name;

    @Expose
    public String address;

    /**
     * Not written to the parcel, so this flag is lost after parcelling.
     */
    public boolean isMe;

    public RecipientItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public RecipientItem(String address) {
        this.address = address;
    }

    public RecipientItem(RecipientRecord record) {
        this.accountId = record.getAccountId();
        this.name = record.getName();
        this.address = record.getAddress();
    }

    public RecipientItem(EmailAddressEntity entity) {
        this.name = entity.getName();
        this.address = entity.getAddress();
    }

    /**
     * When vo or its emailAddress is null, every field stays null, including accountId.
     */
    public RecipientItem(String accountId, RecipientVO vo) {
        if (vo != null && vo.emailAddress != null) {
            this.name = vo.emailAddress.name;
            this.address = vo.emailAddress.address;
            // recipients without an address get a "_" prefix on the account id
            this.accountId = (this.address == null ? "_" : "") + accountId;
        }
    }

    /**
     * Uses the same "_" prefix rule as the RecipientVO constructor, but reads name and address
     * straight from vo.
     */
    public RecipientItem(String accountId, EmailAddressVO vo) {
        if (vo != null) {
            this.name = vo.name;
            this.address = vo.address;
            this.accountId = (this.address == null ? "_" : "") + accountId;
        }
    }

    public boolean isValid() {
        // An empty or null address gives false. Otherwise the whole address must match Android's
        // built-in email pattern.
        return TextUtils.isEmpty(this.address) ? false : Patterns.EMAIL_ADDRESS.matcher(this.address).matches();
    }

    public String getName() {
        return !TextUtils.isEmpty(this.name) ? this.name : TextUtils.isEmpty(this.address) ? "" : this.address;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two recipients are equal when their addresses match, and TextUtils.equals counts two
        // null addresses as equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RecipientItem)) {
            return false;
        }
        else {
            String address2 = ((RecipientItem) obj).address;
            return TextUtils.equals(this.address, address2);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is accountId, name, address; the Parcel constructor must read the
        // fields back in that same order.
        dest.writeString(this.accountId);
        dest.writeString(this.name);
        dest.writeString(this.address);
    }

    protected RecipientItem(Parcel in) {
        this.accountId = in.readString();
        this.name = in.readString();
        this.address = in.readString();
    }

    public static final Creator<RecipientItem> CREATOR = new Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel source) {
            return new RecipientItem(source);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };
}
