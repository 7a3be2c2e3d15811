/*
 * Builds the addLabelIds and removeLabelIds lists for a request in one of two ways: from the read
 * flag and properties of a SyncUpdateVO, or from the set difference between new and old label id
 * arrays.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.branorio.checkforhotmail.data.model.vo.SingleValueExtendedPropertyItemVO;
import nl.branorio.checkforhotmail.data.model.vo.SyncUpdateVO;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;

public class ModifyVO {
    @SerializedName("addLabelIds")
    public List<String> addLabelIds;

    @SerializedName("removeLabelIds")
    public List<String> removeLabelIds;

    /**
     * A null isRead leaves UNREAD out of both lists. Only the exact string "true" removes UNREAD;
     * any other value adds it.
     */
    public ModifyVO(SyncUpdateVO mSyncUpdateVO) {
        removeLabelIds = new ArrayList<>();
        addLabelIds = new ArrayList<>();

        if (mSyncUpdateVO.isRead != null) {
            if ("true".equals(mSyncUpdateVO.isRead)) {
                removeLabelIds.add("UNREAD");
            } else {
                addLabelIds.add("UNREAD");
            }
        }
        if (mSyncUpdateVO.singleValueExtendedProperties != null && mSyncUpdateVO.singleValueExtendedProperties.size() > 0) {
            // Each property adds one STARRED entry. A value of "0" removes the star and anything
            // else adds it, so several properties can list STARRED more than once.
            for (SingleValueExtendedPropertyItemVO item : mSyncUpdateVO.singleValueExtendedProperties) {
                if ("0".equals(item.value))
                    removeLabelIds.add("STARRED");
                else
                    addLabelIds.add("STARRED");
            }
        }
    }

    public ModifyVO(String userId, String[] newLabelIds, String[] oldLabelIds) {
        Set<String> newLabels = new HashSet<>();
        newLabels.addAll(Arrays.asList(newLabelIds));
        Set<String> oldLabels = new HashSet<>();
        oldLabels.addAll(Arrays.asList(oldLabelIds));

        // Example: new {A,B} and old {B,C} leave {A} to add and {C} to remove, because the shared
        // B is dropped from both sets.
        newLabels.removeAll(Arrays.asList(oldLabelIds));
        oldLabels.removeAll(Arrays.asList(newLabelIds));
        // Both sets pass through ContentBytesUtils.mapLabelIds with userId before being stored.
        // Their order follows HashSet iteration, not the input arrays.
        addLabelIds = ContentBytesUtils.mapLabelIds(userId, new ArrayList<>(newLabels));
        removeLabelIds = ContentBytesUtils.mapLabelIds(userId, new ArrayList<>(oldLabels));
    }
}
