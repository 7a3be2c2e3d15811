/*
 * Typed OData collection of CalendarVO entries with no fields of its own.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class ListCalendarVO extends ODataCollection<CalendarVO> {
}
