package nl.branorio.checkforhotmail.module.file.model;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * The newest files of one source: an AccountItem (its mail attachments) or an AccountStorageItem
 * (its OneDrive). A null file list means the files are still loading.
 */
public class FileGroup extends BaseItem {
    private final BaseItem item;
    private List<Object> files;

    public FileGroup(BaseItem item, List<Object> files) {
        this.item = item;
        this.files = files;
    }

    public BaseItem getItem() {
        return item;
    }

    public List<Object> getFiles() {
        return files;
    }

    @SuppressWarnings("unchecked")
    public void setFiles(List<?> files) {
        this.files = (List<Object>) files;
    }
}
