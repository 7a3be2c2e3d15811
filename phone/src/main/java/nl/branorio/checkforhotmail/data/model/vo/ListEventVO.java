package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import nl.branorio.checkforhotmail.api.model.ODataCollection;

public class ListEventVO extends ODataCollection<EventVO> {

  /**
   * OData paging links: nextLink fetches the next page, and deltaLink fetches later changes.
   */
  @c_2(a = "@odata.nextLink") public String nextLink;
  @c_2(a = "@odata.deltaLink") public String deltaLink;

}
