/*
 * Request body for forwarding an event: a comment text and the recipient list, serialized as
 * Comment and ToRecipients.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForwardEventVO {

  @SerializedName("Comment") public String comment;
  @SerializedName("ToRecipients") public List<RecipientVO> toRecipients;

  public ForwardEventVO(String comment, List<RecipientVO> toRecipients) {
    this.comment = comment;
    this.toRecipients = toRecipients;
  }
}
