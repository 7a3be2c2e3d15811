/*
 * Holds a message's label id list and a string-to-Boolean map, both starting empty.
 */
package nl.branorio.checkforhotmail.data.model.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class GMessageItem extends BaseItem {
    public List<String> labelIds = new ArrayList<>();
    public HashMap<String, Boolean> labelState = new HashMap<>();
}
