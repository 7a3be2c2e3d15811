package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.c_2;

/**
 * Body with a comment and the SendResponse flag.
 */
public class ResponseVO {

  @c_2(a = "Comment") public String comment;
  @c_2(a = "SendResponse") public boolean sendReponse;

  public ResponseVO(String comment, boolean sendResponse) {
    this.comment = comment;
    this.sendReponse = sendResponse;
  }
}
