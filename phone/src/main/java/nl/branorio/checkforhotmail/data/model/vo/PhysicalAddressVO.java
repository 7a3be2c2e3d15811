package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import nl.branorio.checkforhotmail.db.calendar.AddressRecord;

public class PhysicalAddressVO {

  @c_2(a = "Street") public String street;
  @c_2(a = "City") public String city;
  @c_2(a = "State") public String state;
  @c_2(a = "CountryOrRegion") public String countryOrRegion;
  @c_2(a = "PostalCode") public String postalCode;

  /**
   * Copies the five address fields one to one. r must be non-null, which LocationVO checks before
   * calling.
   */
  public PhysicalAddressVO(AddressRecord r) {
    this.street = r.getStreet();
    this.city = r.getCity();
    this.state = r.getState();
    this.countryOrRegion = r.getCountryOrRegion();
    this.postalCode = r.getPostalCode();
  }
}
