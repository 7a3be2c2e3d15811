/*
 * Stores a location's display name and an optional address row, built from either the server's
 * LocationVO or the app's LocationItem. The AddressRecord is created only when the source has one,
 * so getAddress can return null. EventRecord.deleteLocal deletes the address before the location.
 */
package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.LocationItem;
import nl.branorio.checkforhotmail.data.model.vo.LocationVO;

/**
 * A stored event location.
 */
public class LocationRecord extends RealmObject {

    private String displayName;

    private AddressRecord address;

    /**
     * Used by EventRecord.copyAsOccurrence, which fills the copy through the setters.
     */
    public LocationRecord() {
    }

    public LocationRecord(LocationVO vo) {
        this.displayName = vo.displayName;
        if (vo.address != null) {
            this.address = new AddressRecord(vo.address);
        }
    }

    public LocationRecord(LocationItem item) {
        this.displayName = item.displayName;
        if (item.address != null) {
            this.address = new AddressRecord(item.address);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AddressRecord getAddress() {
        return address;
    }

    public void setAddress(AddressRecord address) {
        this.address = address;
    }
}
