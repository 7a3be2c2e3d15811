/*
 * Request body holding a comment text and the SendResponse flag, both set by the constructor.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

public class ResponseVO {

  @SerializedName("Comment") public String comment;
  @SerializedName("SendResponse") public boolean sendReponse;

  public ResponseVO(String comment, boolean sendResponse) {
    this.comment = comment;
    this.sendReponse = sendResponse;
  }
}
