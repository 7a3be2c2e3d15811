/*
 * Request body holding a list of extended properties; the constructor always makes a one-item
 * list. getUpdateFlagVO wraps the flag property for the given state, giving the body that sets or
 * clears a message flag.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SingleValueExtendedPropertyVO {

  @SerializedName("SingleValueExtendedProperties") public
  List<SingleValueExtendedPropertyItemVO> singleValueExtendedProperties;

  public SingleValueExtendedPropertyVO(SingleValueExtendedPropertyItemVO property) {
    this.singleValueExtendedProperties = new ArrayList<>();
    this.singleValueExtendedProperties.add(property);
  }

  public static SingleValueExtendedPropertyVO getUpdateFlagVO(boolean isFlag) {
    SingleValueExtendedPropertyItemVO vo =
        SingleValueExtendedPropertyItemVO.getFlagProperty(isFlag);
    return new SingleValueExtendedPropertyVO(vo);
  }
}
