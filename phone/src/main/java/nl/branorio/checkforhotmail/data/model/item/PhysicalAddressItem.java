/*
 * Holds a postal address taken either from an API value object or from a stored AddressRecord;
 * both constructors copy the same fields one to one with no defaults or checks, so a null source
 * field stays null in the item.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.db.event.AddressRecord;
import nl.branorio.checkforhotmail.data.model.vo.PhysicalAddressVO;

/**
 * Copies five address fields. The source vo or record must be non-null.
 */
public class PhysicalAddressItem implements Serializable {

    @Expose
    public String street;

    @Expose
    public String city;

    @Expose
    public String state;

    @Expose
    public String countryOrRegion;

    @Expose
    public String postalCode;

    public PhysicalAddressItem(PhysicalAddressVO vo) {
        this.street = vo.street;
        this.city = vo.city;
        this.state = vo.state;
        this.countryOrRegion = vo.countryOrRegion;
        this.postalCode = vo.postalCode;
    }

    /**
     * Reads through the record's getters, while the VO constructor reads its public fields
     * directly.
     */
    public PhysicalAddressItem(AddressRecord record) {
        this.street = record.getStreet();
        this.city = record.getCity();
        this.state = record.getState();
        this.countryOrRegion = record.getCountryOrRegion();
        this.postalCode = record.getPostalCode();
    }
}
