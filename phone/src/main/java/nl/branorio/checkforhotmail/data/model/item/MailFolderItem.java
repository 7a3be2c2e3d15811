/*
 * Turns one page of folder results into full FolderItem entries and change entries, keeping the
 * paging links nextLink and deltaLink.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.MailFolderVO;

public class MailFolderItem extends BaseItem {
    @Expose
    public List<FolderItem> folderItems;

    public String nextLink;
    public String deltaLink;
    @Expose
    public List<FolderItem> changeItems;

    public MailFolderItem(MailFolderVO source) {

        this.folderItems = new ArrayList<>();
        this.changeItems = new ArrayList<>();
        for (FolderVO value : source.values) {
            // Change entries keep only their changed id and type. The no-argument constructor
            // creates folderItems only, leaving changeItems null.
            if (value.isChangeItem()) {
                changeItems.add(new FolderItem(value.getChangedId(), value.changedType));
            } else {
                folderItems.add(new FolderItem(value));
            }
        }

        this.deltaLink = source.deltaLink;
        this.nextLink = source.nextLink;
    }

    public MailFolderItem() {
        folderItems = new ArrayList<>();
    }
}
