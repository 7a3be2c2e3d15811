package nl.branorio.checkforhotmail.module.home.label.listener;

/**
 * Marks a folder list whose conversation state (moves undone from its undo bar) is tracked for
 * analytics. FolderMessageFragment checks for it before it tracks an undo.
 */
public interface FolderMessageStateListener {
}
