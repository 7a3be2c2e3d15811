/*
 * Builds a serializable event location, a display name and an optional physical address, from
 * either the API value object or the stored database record.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.db.event.LocationRecord;
import nl.branorio.checkforhotmail.data.model.vo.LocationVO;

public class LocationItem implements Serializable {
    @Expose
    public String displayName;
    @Expose
    public PhysicalAddressItem address;

    public LocationItem(LocationVO item) {
        this.displayName = item.displayName;
        // The address is wrapped only when the source has one; otherwise it stays null.
        if (item.address != null) this.address = new PhysicalAddressItem(item.address);
    }

    public LocationItem(LocationRecord item) {
        this.displayName = item.getDisplayName();
        if (item.getAddress() != null) this.address = new PhysicalAddressItem(item.getAddress());
    }
}
