package nl.branorio.checkforhotmail.module.detail.listener;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * Told by the detail screen when one of its messages or conversations changed (action 5002: a
 * conversation with new flags).
 */
public interface MessageUpdateListener {

    void onItemAction(int action, BaseItem item);
}
