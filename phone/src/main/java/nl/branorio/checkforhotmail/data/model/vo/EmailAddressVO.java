/*
 * Holds a recipient's display name and address, built from two strings or from either recipient
 * type, which both pass through the two-string constructor.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;

public class EmailAddressVO {
    @SerializedName("Name")
    public String name;
    @SerializedName("Address")
    public String address;

    public EmailAddressVO(String name, String address) {
        // A name equal to the address is stored as null, and TextUtils.equals also counts two
        // nulls as equal, which leaves name null.
        this.name = TextUtils.equals(name, address) ? null : name;
        this.address = address;
    }

    public EmailAddressVO(RecipientItem recipientItem) {
        this(recipientItem.name, recipientItem.address);
    }

    public EmailAddressVO(RecipientRecord item) {
        this(item.getName(), item.getAddress());
    }

    @Override
    public String toString() {
        // A null name prints as "null", so the result is "null:" followed by the address.
        return name + ":" + address;
    }
}
