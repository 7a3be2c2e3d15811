/*
 * Stores a name and e-mail address under an account id as a Realm row. It also turns lists of
 * RecipientItem into RealmLists of such rows, which MessageEntity uses for its recipients.
 */
package nl.branorio.checkforhotmail.db.message;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.RecipientItem;

/**
 * A stored e-mail address with its name. The address is the field "email", which queries name
 * ("sender.email", "toRecipients.email"); callers read it as getAddress().
 */
public class RecipientRecord extends RealmObject {

    private String accountId;

    private String name;

    /**
     * No primary key is declared, so every record that is built and stored becomes its own row,
     * even when two share an address.
     */
    private String email;

    public RecipientRecord() {
    }

    public RecipientRecord(String accountId, String name, String address) {
        this.accountId = accountId;
        this.name = name;
        this.email = address;
    }

    /**
     * Null gives an empty list.
     */
    public static RealmList<RecipientRecord> from(String accountId, List<RecipientItem> items) {
        // Each item becomes a new unmanaged record in input order, so duplicates in the input
        // remain duplicates.
        RealmList<RecipientRecord> result = new RealmList<>();
        if (items != null) {
            for (RecipientItem item : items) {
                result.add(new RecipientRecord(accountId, item.name, item.address));
            }
        }
        return result;
    }

    public static RealmList<RecipientRecord> fromRecipients(String accountId, List<RecipientItem> items) {
        // Gives the same result as from.
        return from(accountId, items);
    }

    /**
     * Returns the same email field as getEmail.
     */
    public String getAddress() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
