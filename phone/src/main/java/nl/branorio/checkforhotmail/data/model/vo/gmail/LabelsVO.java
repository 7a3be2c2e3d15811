/*
 * Wraps the JSON "labels" array as a list of LabelVO.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelsVO {
    @SerializedName("labels")
    public List<LabelVO> values;
}
