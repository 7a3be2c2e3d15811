/*
 * Copies the five address parts of a stored AddressRecord into the JSON address object one by one,
 * without checks. The record must be non-null, which LocationVO ensures before calling.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.db.event.AddressRecord;

public class PhysicalAddressVO {

  @SerializedName("Street") public String street;
  @SerializedName("City") public String city;
  @SerializedName("State") public String state;
  @SerializedName("CountryOrRegion") public String countryOrRegion;
  @SerializedName("PostalCode") public String postalCode;

  public PhysicalAddressVO(AddressRecord r) {
    this.street = r.getStreet();
    this.city = r.getCity();
    this.state = r.getState();
    this.countryOrRegion = r.getCountryOrRegion();
    this.postalCode = r.getPostalCode();
  }
}
