package nl.branorio.checkforhotmail.db.contact;

import io.realm.RealmObject;

/**
 * A stored phone number of a contact. Queries name the field "phones.phone"; callers read getNumber().
 */
public class PhoneRecord extends RealmObject {

    private String phone;

    public PhoneRecord() {
    }

    public PhoneRecord(String phone) {
        this.phone = phone;
    }

    public String getNumber() {
        return phone;
    }
}
