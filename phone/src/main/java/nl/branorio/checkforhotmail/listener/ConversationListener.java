package nl.branorio.checkforhotmail.listener;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * Told by mvp.BaseActivity.notifyListeners about a change to an item. Action 101 means the Realm
 * changed and comes with no item.
 */
public interface ConversationListener {

    void onItemAction(int action, BaseItem item);
}
