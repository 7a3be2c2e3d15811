package nl.branorio.checkforhotmail.module.customize;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The mailboxes of one account as the drawer shows them: their order, which are hidden, a new
 * folder, and whether the unified inbox shows.
 */
public interface CustomizeViewContract {

    interface CustomizeView<P> extends BaseView<P> {
        void showFolders(List<FolderItem> folders);

        void showFolderAdded(FolderItem folder);

        void setUnifiedInboxState(boolean canShow, boolean isChecked);
    }
}
