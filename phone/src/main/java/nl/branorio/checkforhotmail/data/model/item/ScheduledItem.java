/*
 * Wraps a map from string keys to ScheduledDataItem. The map is created up front and returned
 * live, so callers change it directly.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class ScheduledItem extends BaseItem implements Serializable {

    @Expose
    private HashMap<String, ScheduledDataItem> scheduledMap = new HashMap<>();

    public HashMap<String, ScheduledDataItem> getScheduledMap() {
        return this.scheduledMap;
    }
}
