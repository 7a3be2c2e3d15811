/*
 * Request body carrying a single IsRead flag, used to mark a message read or unread.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

public class MarkReadVO {

  @SerializedName("IsRead") public boolean isRead;

  public MarkReadVO(boolean isRead) {
    this.isRead = isRead;
  }
}
