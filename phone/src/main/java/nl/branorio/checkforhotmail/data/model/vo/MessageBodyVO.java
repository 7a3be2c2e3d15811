/*
 * Holds the body of a message or event as a content type plus a content string. The boolean
 * constructor picks OutlookField's HTML or text type. The other constructor takes the type exactly
 * as given.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

public class MessageBodyVO {

  @SerializedName("ContentType") public String contentType;
  @SerializedName("Content") public String content;

  public MessageBodyVO(String content, boolean isBodyHtml) {
    this.content = content;
    this.contentType = isBodyHtml ? OutlookField.Message.Body.TYPE_HTML :
        OutlookField.Message.Body.TYPE_TEXT;
  }

  public MessageBodyVO(String contentType, String content) {
    this.contentType = contentType;
    this.content = content;
  }

}
