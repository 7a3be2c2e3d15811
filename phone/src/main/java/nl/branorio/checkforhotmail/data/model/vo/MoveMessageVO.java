/*
 * Move request body whose DestinationId comes either from an OutlookFolder constant's id or from a
 * raw string.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;

public class MoveMessageVO {

  @SerializedName("DestinationId") public String destinationId;

  public MoveMessageVO(OutlookFolder folder) {
    this.destinationId = folder.id;
  }
  public MoveMessageVO(String data) {
    this.destinationId = data;
  }

}
