/*
 * Models one extended property as an id and a string value. getFlagProperty builds the flag
 * property with OutlookField's flagged or unflagged value. isFlagProperty and isFlag compare
 * against the same constants, so MessageVO can read back what was written.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

public class SingleValueExtendedPropertyItemVO {

  @SerializedName("PropertyId") public String propertyId;
  @SerializedName("Value") public String value;

  public SingleValueExtendedPropertyItemVO(String propertyId, String value) {
    this.propertyId = propertyId;
    this.value = value;
  }

  public static SingleValueExtendedPropertyItemVO getFlagProperty(boolean isFlag) {
    return new SingleValueExtendedPropertyItemVO(OutlookField.SingleExtendedProperty.FLAG_ID,
        isFlag ? OutlookField.SingleExtendedProperty.FLAG_VALUE
            : OutlookField.SingleExtendedProperty.UN_FLAG_VALUE);
  }

  public boolean isFlagProperty() {
    return propertyId != null &&
        OutlookField.SingleExtendedProperty.FLAG_ID.equals(propertyId);
  }

  /**
   * Any other value, including null or the unflagged value, counts as not flagged.
   */
  public boolean isFlag() {
    return value != null &&
        OutlookField.SingleExtendedProperty.FLAG_VALUE.equals(value);
  }
}
