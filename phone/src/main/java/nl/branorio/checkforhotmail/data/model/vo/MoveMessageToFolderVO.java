/*
 * Request body naming the destination folder id for a message move.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

public class MoveMessageToFolderVO {

  @SerializedName("DestinationId") public String destinationId;

  public MoveMessageToFolderVO(String folderId) {
    this.destinationId = folderId;
  }
}
