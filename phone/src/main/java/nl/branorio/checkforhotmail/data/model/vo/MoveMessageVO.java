package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;

public class MoveMessageVO {

  @c_2(a = "DestinationId") public String destinationId;

  /**
   * Uses the folder constant's id. The String overload takes an id directly.
   */
  public MoveMessageVO(OutlookFolder folder) {
    this.destinationId = folder.id;
  }
  public MoveMessageVO(String data) {
    this.destinationId = data;
  }

}
