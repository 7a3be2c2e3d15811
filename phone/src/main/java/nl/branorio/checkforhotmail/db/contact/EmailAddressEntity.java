/*
 * Realm record of one contact address, holding a name and an address.
 */
package nl.branorio.checkforhotmail.db.contact;

import io.realm.RealmObject;

/**
 * A stored e-mail address of a contact.
 */
public class EmailAddressEntity extends RealmObject {

    private String name;

    private String address;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads them.
     */
    public EmailAddressEntity() {
    }

    public EmailAddressEntity(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
