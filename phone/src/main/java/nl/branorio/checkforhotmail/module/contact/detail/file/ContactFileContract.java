package nl.branorio.checkforhotmail.module.contact.detail.file;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.util.PermissionUtils;

/**
 * The Files tab: the attachments of the mails exchanged with the contact. Opening one may need the
 * storage permission, which the tab asks for.
 */
public interface ContactFileContract {

    interface ContactFileView<P> extends PermissionUtils.FileActionListener {

        void showFiles(List<AttachmentItem> attachmentItems);

        void showProgress(boolean visible);

        void showEmptyState(boolean visible);
    }
}
