/*
 * Copies the five address fields one-to-one into a Realm row, from either the server's
 * PhysicalAddressVO or the app's PhysicalAddressItem. It has no primary key and belongs to exactly
 * one LocationRecord. EventRecord.deleteLocal deletes it together with the location, and
 * EventRecord.copyAsOccurrence clones it through the empty constructor and setters rather than
 * sharing it.
 */
package nl.branorio.checkforhotmail.db.event;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.PhysicalAddressItem;
import nl.branorio.checkforhotmail.data.model.vo.PhysicalAddressVO;

/**
 * A stored postal address of an event location.
 */
public class AddressRecord extends RealmObject {

    private String street;

    private String city;

    private String state;

    private String countryOrRegion;

    private String postalCode;

    public AddressRecord() {
    }

    /**
     * vo is dereferenced without a check. LocationRecord calls this only after testing its address
     * for null.
     */
    public AddressRecord(PhysicalAddressVO vo) {
        this.street = vo.street;
        this.city = vo.city;
        this.state = vo.state;
        this.countryOrRegion = vo.countryOrRegion;
        this.postalCode = vo.postalCode;
    }

    /**
     * Mirrors the VO constructor, so an address stored from the app model has the same fields as
     * one loaded from the server.
     */
    public AddressRecord(PhysicalAddressItem item) {
        this.street = item.street;
        this.city = item.city;
        this.state = item.state;
        this.countryOrRegion = item.countryOrRegion;
        this.postalCode = item.postalCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryOrRegion() {
        return countryOrRegion;
    }

    public void setCountryOrRegion(String countryOrRegion) {
        this.countryOrRegion = countryOrRegion;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
