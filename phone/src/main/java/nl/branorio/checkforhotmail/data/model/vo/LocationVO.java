/*
 * Converts a stored LocationRecord into the JSON location object, with a display name and an
 * optional address.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.event.LocationRecord;

public class LocationVO {

  @SerializedName("DisplayName") public String displayName;
  @SerializedName("Address") public PhysicalAddressVO address;

  public LocationVO(LocationRecord locationRecord) {
    this.displayName = locationRecord.getDisplayName();
    // The address stays null when the record has none, so PhysicalAddressVO never receives null.
    if (locationRecord.getAddress() != null) {
      this.address = new PhysicalAddressVO(locationRecord.getAddress());
    }
  }
}
