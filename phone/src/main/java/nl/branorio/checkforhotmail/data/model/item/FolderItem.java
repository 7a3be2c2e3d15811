/*
 * Models one mail folder for the app, built from Outlook folder data (FolderVO), stored records
 * (FolderRecord) or Gmail labels (LabelVO), and passed between Android components through Parcel.
 * The int type holds an OutlookFolder ordinal (-1 for the Scheduled folder from the FolderVO and
 * LabelVO constructors), and wellKnownName holds the matching folder name. The Gmail path maps
 * label ids onto those names and derives parent folders from slash-separated label names. Sorting
 * uses a stored order when set and falls back to DEFAULT_ORDER. storeState and isChanged bracket
 * an edit of the hidden flag and order, and static helpers collect folders across the current
 * profile's accounts.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.db.mail.FolderRecord;
import nl.branorio.checkforhotmail.data.model.constant.GmailField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;

public class FolderItem extends BaseItem implements Parcelable, Comparable<FolderItem> {
    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
    /**
     * Position in this list drives the fallback sort in getOrder; entries are compared with
     * wellKnownName, and "ALL_MAIL" matches the synthetic All Mail folder that from adds for Gmail
     * accounts.
     */
    public static final List<String> DEFAULT_ORDER = Arrays.asList(OutlookFolder.Inbox.name,
            OutlookFolder.Draft.name,
            OutlookFolder.Trash.name,
            OutlookFolder.Sent.name,
            OutlookFolder.Outbox.name,
            OutlookFolder.Spam.name,
            "ALL_MAIL",
            OutlookFolder.Archive.name,
            OutlookFolder.Scheduled.name);

    @Expose
    public String id;
    @Expose
    public String displayName;
    @Expose
    public String parentFolderId;
    @Expose
    public int childFolderCount;
    @Expose
    public int unreadItemCount;
    @Expose
    public int totalItemCount;
    @Expose
    public String wellKnownName;

    /**
     * OutlookFolder ordinal; the FolderVO and LabelVO constructors set -1 for Scheduled, unless
     * from later assigns the Scheduled ordinal, and getFolderMapping skips negative values.
     */
    public int type;
    public String changedId;
    public String changedType;
    /**
     * -1 means no stored position, so getOrder falls back to DEFAULT_ORDER.
     */
    public int order = -1;
    public boolean isHidden;
    /**
     * Transient fields are skipped by Gson and Java serialization and are not parcelled;
     * storeHidden and storeOrder hold the snapshot taken by storeState.
     */
    public transient int itemId;
    public transient boolean storeHidden;
    public transient int storeOrder;
    public transient boolean isSelected;

    /**
     * Change entry from a delta response: only changedId and changedType are set, and id stays
     * null.
     */
    public FolderItem(String id, String changedType) {
        this.changedId = id;
        this.changedType = changedType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; order is not parcelled, so a
     * restored item keeps the -1 default and sorts by DEFAULT_ORDER.
     */
    protected FolderItem(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        parentFolderId = in.readString();
        childFolderCount = in.readInt();
        unreadItemCount = in.readInt();
        totalItemCount = in.readInt();
        type = in.readInt();
        changedId = in.readString();
        changedType = in.readString();
        isHidden = in.readByte() != 0;
        wellKnownName = in.readString();
    }

    public FolderItem(String id) {
        this.id = id;
    }

    public FolderItem() {
    }

    /**
     * Placeholder for a well-known folder with no id; type and wellKnownName both come from the
     * enum constant.
     */
    public FolderItem(OutlookFolder folder) {
        this.type = folder.ordinal();
        this.wellKnownName = folder.name;
    }

    /**
     * Copy constructor; itemId and the transient snapshot fields are not copied.
     */
    public FolderItem(FolderItem item) {
        this.id = item.id;
        this.displayName = item.displayName;
        this.parentFolderId = item.parentFolderId;
        this.childFolderCount = item.childFolderCount;
        this.unreadItemCount = item.unreadItemCount;
        this.totalItemCount = item.totalItemCount;
        this.type = item.type;
        this.changedId = item.changedId;
        this.changedType = item.changedType;
        this.order = item.order;
        this.isHidden = item.isHidden;
        this.wellKnownName = item.wellKnownName;
    }

    public FolderItem(String id, String displayName, String wellKnownName, OutlookFolder type) {
        this.id = id;
        this.displayName = displayName;
        this.type = type.ordinal();
        this.wellKnownName = wellKnownName;
        this.parentFolderId = "";
    }

    public FolderItem(FolderVO item) {
        this.id = item.id;
        this.displayName = item.displayName;
        this.parentFolderId = item.parentFolderId;
        this.childFolderCount = item.childFolderCount;
        this.unreadItemCount = item.unreadItemCount;
        this.totalItemCount = item.totalItemCount;
        // Scheduled is forced to -1 rather than its ordinal; any other name goes through
        // OutlookFolder.getOrdinal.
        this.type = !OutlookFolder.Scheduled.name.equals(item.wellKnownName) ? OutlookFolder.getOrdinal(item.wellKnownName) : -1;
        this.wellKnownName = item.wellKnownName;

        this.changedId = item.changedId;
        this.changedType = item.changedType;
    }

    public FolderItem(FolderRecord record) {
        this.id = record.getId();
        this.displayName = record.getDisplayName();
        this.parentFolderId = record.getParentFolderId();
        this.childFolderCount = record.getChildFolderCount();
        this.unreadItemCount = record.getUnreadItemCount();
        this.totalItemCount = record.getTotalItemCount();
        this.wellKnownName = record.getWellKnownName();

        this.type = record.getType();
        this.order = record.getOrder();
        this.isHidden = record.isHidden();
    }

    /**
     * Gmail label without a parent lookup: the label id is combined with baseId by
     * ContentBytesUtils.withPrefix, and the folder is top level with an empty parentFolderId.
     */
    public FolderItem(LabelVO label, String baseId) {
        this.id = ContentBytesUtils.withPrefix(baseId, label.id);
        this.parentFolderId = "";
        this.childFolderCount = 0;
        this.displayName = label.getDisplayName();
        this.unreadItemCount = label.messagesUnread;
        this.totalItemCount = label.messagesTotal;

        this.wellKnownName = getWellKnowName(label);
        this.type = !OutlookFolder.Scheduled.name.equals(wellKnownName) ? OutlookFolder.getOrdinal(wellKnownName) : -1;
        this.changedId = "";
        this.changedType = "";
    }

    /**
     * displayName is set to the full name first because getLabelParent may shorten it to the part
     * after the parent path, and label.getDisplayName is read only after that. A label whose name
     * contains CATEGORY_ is put under the prefixed INBOX folder instead of any derived parent.
     */
    public FolderItem(LabelVO label, List<LabelVO> list, String baseId) {
        label.displayName = label.name;
        this.id = ContentBytesUtils.withPrefix(baseId, label.id);
        LabelVO parent = getLabelParent(label, list);
        this.parentFolderId = parent != null ? ContentBytesUtils.withPrefix(baseId, parent.id) : "";
        if (label.name.contains("CATEGORY_")) {
            this.parentFolderId = ContentBytesUtils.withPrefix(baseId, "INBOX");
        }
        this.childFolderCount = 0;
        this.displayName = label.getDisplayName();
        this.unreadItemCount = label.messagesUnread;
        this.totalItemCount = label.messagesTotal;

        this.wellKnownName = getWellKnowName(label);
        this.type = !OutlookFolder.Scheduled.name.equals(wellKnownName) ? OutlookFolder.getOrdinal(wellKnownName) : -1;
        this.changedId = "";
        this.changedType = "";
    }

    /**
     * The five Gmail system label ids map to OutlookFolder names; any other id becomes Category
     * when it contains CATEGORY_, otherwise Custom.
     */
    private String getWellKnowName(LabelVO label) {
        switch (label.id) {
            case "INBOX":
                return OutlookFolder.Inbox.name;
            case "SENT":
                return OutlookFolder.Sent.name;
            case "TRASH":
                return OutlookFolder.Trash.name;
            case "SPAM":
                return OutlookFolder.Spam.name;
            case "DRAFT":
                return OutlookFolder.Draft.name;
            default:
                return label.id.contains("CATEGORY_") ? OutlookFolder.Category.name : OutlookFolder.Custom.name;
        }
    }

    /**
     * Walks the slash path from the deepest prefix upward and returns the first label in list
     * whose name equals that prefix, trimming label.displayName to what follows it. Example: for
     * "Work/Projects/Alpha", if "Work/Projects" exists it is the parent and displayName becomes
     * "Alpha"; if only "Work" exists, displayName becomes "Projects/Alpha". A name without a slash
     * returns null at once and leaves displayName unchanged.
     */
    private LabelVO getLabelParent(LabelVO label, List<LabelVO> list) {
        String[] paths = label.name.split("/");
        if (paths.length == 1) return null;
        String tmp = label.name;
        for (int i = 0; i < paths.length; i++) {
            int index = tmp.lastIndexOf("/");
            if (index == -1) return null;
            tmp = tmp.substring(0, tmp.lastIndexOf("/"));
            for (LabelVO labelVO : list) {
                if (tmp.equals(labelVO.name)) {
                    label.displayName = label.name.replace(tmp + "/", "");
                    return labelVO;
                }
            }
        }
        return null;
    }

    /**
     * Builds the folders of one Gmail account, skipping labels that GmailField.Label.shouldHide
     * rejects. As a side effect it saves the ids of the Archive folder and of the label displayed
     * as Scheduled under preference keys built from baseId. A synthetic Outbox and an All Mail
     * folder (typed Archive, wellKnownName ALL_MAIL) are appended only when labels is non-null; a
     * null list gives an empty list.
     */
    public static List<FolderItem> from(List<LabelVO> labels, String baseId) {
        List<FolderItem> list = new ArrayList<>();
        if (labels != null) {
            for (LabelVO label : labels) {
                if (!GmailField.Label.shouldHide(label)) {
                    FolderItem item = new FolderItem(label, labels, baseId);
                    list.add(item);
                    if (OutlookFolder.Archive.name.equalsIgnoreCase(item.wellKnownName)) {
                        PreferenceUtils.saveString(baseId + OutlookField.Mapping.FOLDER_ARCHIVE, item.id);
                    } else if (OutlookFolder.Scheduled.name.equalsIgnoreCase(item.displayName)) {
                        item.type = OutlookFolder.Scheduled.ordinal();
                        item.wellKnownName = OutlookFolder.Scheduled.name;
                        PreferenceUtils.saveString(baseId + OutlookField.Mapping.FOLDER_SCHEDULE, item.id);
                    }
                }
            }

            String id = ContentBytesUtils.withPrefix(baseId, "OUTBOX");
            list.add(new FolderItem(id, OutlookFolder.Outbox.id, OutlookFolder.Outbox.name, OutlookFolder.Outbox));
            id = ContentBytesUtils.withPrefix(baseId, "ALL_MAIL");
            list.add(new FolderItem(id, "All Mail", "ALL_MAIL", OutlookFolder.Archive));
        }

        return list;
    }

    /**
     * Snapshots the hidden flag and order before the user edits them; call this first, or
     * isChanged compares against the defaults false and 0.
     */
    public void storeState() {
        storeHidden = isHidden;
        storeOrder = order;
    }

    public boolean isChanged() {
        return storeHidden != isHidden || storeOrder != order;
    }

    /**
     * Copies folder data and the user's order and hidden flag, but not changedId, changedType or
     * transient fields.
     */
    public static FolderItem clone(FolderItem item) {
        FolderItem folderItem = new FolderItem();
        folderItem.id = item.id;
        folderItem.displayName = item.displayName;
        folderItem.parentFolderId = item.parentFolderId;
        folderItem.childFolderCount = item.childFolderCount;
        folderItem.unreadItemCount = item.unreadItemCount;
        folderItem.totalItemCount = item.totalItemCount;
        folderItem.order = item.order;
        folderItem.isHidden = item.isHidden;
        folderItem.type = item.type;
        folderItem.wellKnownName = item.wellKnownName;
        return folderItem;
    }

    public static List<FolderItem> from(RealmList<FolderRecord> records) {
        List<FolderItem> items = new ArrayList<>();
        if (records != null) {
            for (FolderRecord vo : records) {
                FolderItem folderBean = new FolderItem(vo);
                items.add(folderBean);
            }
        }
        return items;
    }

    // A stored order wins; otherwise known folders are spaced by DEFAULT_ORDER
    // and category labels sit right after the inbox.
    private int getOrder(FolderItem item) {
        if (item.order != -1) {
            return item.order;
        } else {
            // Example: Inbox at index 0 gives 0, Draft gives 10, Trash 20; a category label gets
            // 1, between Inbox and Draft; any other unlisted folder gets Integer.MAX_VALUE and
            // sorts last.
            int indexType = DEFAULT_ORDER.indexOf(item.wellKnownName);
            if (indexType == -1 && item.id.contains("CATEGORY_")) {
                return 1;
            } else if (indexType == -1) {
                return Integer.MAX_VALUE;
            } else {
                return indexType * 10;
            }
        }
    }

    @Override
    public int compareTo(FolderItem item) {
        // Integer.compare avoids the overflow a subtraction would hit with Integer.MAX_VALUE;
        // equal keys compare as 0, so a stable sort keeps their input order.
        return Integer.compare(getOrder(this), getOrder(item));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field; a new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(parentFolderId);
        dest.writeInt(childFolderCount);
        dest.writeInt(unreadItemCount);
        dest.writeInt(totalItemCount);
        dest.writeInt(type);
        dest.writeString(changedId);
        dest.writeString(changedType);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(wellKnownName);
    }

    /**
     * Exact, case-sensitive match on wellKnownName; false when wellKnownName is null.
     */
    public boolean isType(OutlookFolder outlookFolder) {
        return outlookFolder.name.equals(wellKnownName);
    }

    public int getType() {
        return type;
    }

    /**
     * Maps folder id to folder for each folder with a non-negative type other than Custom, so type
     * -1 and Custom folders are left out; a null account gives an empty map.
     */
    public static HashMap<String, FolderItem> getFolderMapping(AccountItem accountItem) {
        HashMap<String, FolderItem> folderMapping = new HashMap<>();
        if (accountItem != null) {
            for (FolderItem folderItem : accountItem.getFolders()) {
                if (folderItem.type >= 0 && folderItem.type != OutlookFolder.Custom.ordinal()) {
                    folderMapping.put(folderItem.id, folderItem);
                }
            }
        }
        return folderMapping;
    }

    /**
     * Gathers the Trash, Spam, Draft and Outbox folders of every account in the current profile;
     * empty when there is no profile.
     */
    public static List<FolderItem> getFolderFilterConversation() {
        List<FolderItem> folderList = new ArrayList<>();
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) {
            for (AccountItem accountItem : profile.getAccounts()) {
                for (FolderItem folderItem : accountItem.getFolders()) {
                    if (TextUtils.equals(OutlookFolder.Trash.name, folderItem.wellKnownName)
                            || TextUtils.equals(OutlookFolder.Spam.name, folderItem.wellKnownName)
                            || TextUtils.equals(OutlookFolder.Draft.name, folderItem.wellKnownName)
                            || TextUtils.equals(OutlookFolder.Outbox.name, folderItem.wellKnownName)) {
                        folderList.add(folderItem);
                    }
                }
            }
        }
        return folderList;
    }
}
