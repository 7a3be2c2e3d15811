/*
 * Builds attachment JSON objects from either database entities or in-memory AttachmentItem
 * objects, copying the same seven fields from both. The transient fields stay on the Java object
 * but Gson leaves them out. The two static from methods turn a list from either source into a new
 * list. They return an empty list for null input and drop entries that have no content bytes and a
 * local id.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;

public class MessageAttachmentVO {

  @SerializedName("@odata.type") public String dataType;
  @SerializedName("Name") public String name;
  @SerializedName("IsInline") public boolean isInline;
  @SerializedName("ContentId") public String contentId;
  @SerializedName("ContentBytes") public String contentBytes;

  /**
   * Neither constructor sets size, so it stays 0.
   */
  public transient String id;
  public transient String contentType;
  public transient long size;

  public MessageAttachmentVO(AttachmentEntity a) {
    this.id = a.getId();
    this.dataType = a.getDataType();
    this.name = a.getName();
    this.contentBytes = a.getContentBytes();
    this.isInline = a.isInline();
    this.contentId = a.getContentId();
    this.contentType = a.getContentType();
  }

  public MessageAttachmentVO(AttachmentItem a) {
    this.id = a.id;
    this.dataType = a.dataType;
    this.name = a.name;
    this.contentBytes = a.contentBytes;
    this.isInline = a.isInline;
    this.contentId = a.contentId;
    this.contentType = a.contentType;
  }

  /**
   * Walks the Realm list in order and returns an empty list, not null, when the input is null.
   */
  public static List<MessageAttachmentVO> from(RealmList<AttachmentEntity> list) {
    List<MessageAttachmentVO> result = new ArrayList<>();
    if (list != null) {
      for (AttachmentEntity a : list) {
        if (TextUtils.isEmpty(a.getContentBytes()) && DataUtils.isLocalId(a.getId())) {
          // Skip attachments without content whose id is local.
          continue;
        }
        result.add(new MessageAttachmentVO(a));
      }
    }
    return result;
  }

  /**
   * Filters the same way as the Realm overload, but reads the item's public fields instead of
   * getters.
   */
  public static List<MessageAttachmentVO> from(List<AttachmentItem> list) {
    List<MessageAttachmentVO> result = new ArrayList<>();
    if (list != null) {
      for (AttachmentItem a : list) {
        if (TextUtils.isEmpty(a.contentBytes) && DataUtils.isLocalId(a.id)) {
          // Skip attachments without content whose id is local.
          continue;
        }
        result.add(new MessageAttachmentVO(a));
      }
    }
    return result;
  }
}
