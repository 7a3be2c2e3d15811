/*
 * Marker interface for presenter actions; it declares no methods.
 */
package nl.branorio.checkforhotmail.base;

public interface BaseMVPAction {

}
