package nl.branorio.checkforhotmail.module.home.label;

import nl.branorio.checkforhotmail.module.home.label.listener.FolderMessageStateListener;

/**
 * The inbox: a folder list that splits into the focused and other tabs, and whose undone moves
 * are tracked.
 */
public class InboxFragment extends FolderFragment implements FolderMessageStateListener {

    @Override
    protected boolean isFocusedMode() {
        return true;
    }
}
