/*
 * OData collection of FolderVO entries, plus the links that Gson fills from @odata.nextLink and
 * @odata.deltaLink.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class MailFolderVO extends ODataCollection<FolderVO> {

  @SerializedName("@odata.nextLink") public String nextLink;
  @SerializedName("@odata.deltaLink") public String deltaLink;
}
