package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import nl.branorio.checkforhotmail.api.model.ODataCollection;

public class MailFolderVO extends ODataCollection<FolderVO> {

  /**
   * Same OData paging links as ListEventVO, for pages of folders.
   */
  @c_2(a = "@odata.nextLink") public String nextLink;
  @c_2(a = "@odata.deltaLink") public String deltaLink;
}
