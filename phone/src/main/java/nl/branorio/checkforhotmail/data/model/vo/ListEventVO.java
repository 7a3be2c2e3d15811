/*
 * OData collection of EventVO entries that also holds the next-page and delta links from the
 * response.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class ListEventVO extends ODataCollection<EventVO> {

  @SerializedName("@odata.nextLink") public String nextLink;
  @SerializedName("@odata.deltaLink") public String deltaLink;

}
