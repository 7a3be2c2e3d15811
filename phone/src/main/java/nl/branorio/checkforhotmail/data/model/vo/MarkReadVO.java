package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

/**
 * Body of a read-state update. Only IsRead is sent.
 */
public class MarkReadVO {

  @c_2(a = "IsRead") public boolean isRead;

  public MarkReadVO(boolean isRead) {
    this.isRead = isRead;
  }
}
