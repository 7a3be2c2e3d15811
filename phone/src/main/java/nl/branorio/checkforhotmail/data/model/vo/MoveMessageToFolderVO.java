package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

/**
 * Body of a move request. destinationId is a folder id passed through as given.
 */
public class MoveMessageToFolderVO {

  @c_2(a = "DestinationId") public String destinationId;

  public MoveMessageToFolderVO(String folderId) {
    this.destinationId = folderId;
  }
}
