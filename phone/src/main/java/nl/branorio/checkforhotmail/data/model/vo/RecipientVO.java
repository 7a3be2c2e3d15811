/*
 * Wraps one email address in the JSON recipient shape. The two from methods convert lists of
 * stored records or of items, keeping their order and returning an empty list for null input.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;

public class RecipientVO {

  @SerializedName("EmailAddress") public EmailAddressVO emailAddress;

  public RecipientVO(RecipientItem r) {
    this.emailAddress = new EmailAddressVO(r);
  }

  public RecipientVO(String name, String address) {
    this.emailAddress = new EmailAddressVO(name, address);
  }

  /**
   * The "" + form still yields a string when emailAddress is null: the text "null".
   */
  @Override public String toString() {
    return "" + emailAddress;
  }

  public static List<RecipientVO> from(RealmList<RecipientRecord> recipients) {
    List<RecipientVO> result = new ArrayList<>();
    if (recipients != null) {
      for (RecipientRecord r : recipients) {
        result.add(new RecipientVO(r.getName(), r.getAddress()));
      }
    }
    return result;
  }

  public static List<RecipientVO> from(List<RecipientItem> recipients) {
    List<RecipientVO> result = new ArrayList<>();
    if (recipients != null) {
      for (RecipientItem r : recipients) {
        result.add(new RecipientVO(r.name, r.address));
      }
    }
    return result;
  }

  /**
   * Falls back to the address when the name is null or empty; emailAddress must be non-null.
   */
  public String getName() {
    return TextUtils.isEmpty(emailAddress.name) ? emailAddress.address : emailAddress.name;
  }
}
