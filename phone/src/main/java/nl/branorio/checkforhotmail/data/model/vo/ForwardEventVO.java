package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Request body for forwarding an event. The recipient list is kept by reference, not copied.
 */
public class ForwardEventVO {

  @c_2(a = "Comment") public String comment;
  @c_2(a = "ToRecipients") public List<RecipientVO> toRecipients;

  public ForwardEventVO(String comment, List<RecipientVO> toRecipients) {
    this.comment = comment;
    this.toRecipients = toRecipients;
  }
}
