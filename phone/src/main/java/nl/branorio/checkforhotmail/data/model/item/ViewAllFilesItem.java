/*
 * Gives one list-entry shape to mail attachments, live storage items (StorageVO) and cached
 * storage items (CachedOneDriveFile), so a single view can list and sort them. Each constructor
 * fills only the fields its source provides, and the others keep Java defaults. isOffline is true
 * only for items built from the cache. Static from/fromVO helpers turn whole source lists into
 * items. compareTo orders items newest first by lastModifiedDate.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.text.TextUtils;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;
import nl.branorio.checkforhotmail.module.file.all.FileItemSource;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class ViewAllFilesItem extends BaseItem implements Serializable, Comparable<ViewAllFilesItem>, FileItemSource.FileEntry {
    public String id;
    public String messageId;
    public String name;
    public String contentType;
    public String contentBytes;
    public boolean isOffline;
    /**
     * Set to -1 for files and to the folder's child count for folders. It stays 0 when the source
     * is neither, which includes every attachment.
     */
    public int childCount;
    public String parentId;
    public String parentName;
    public String parentPath;
    public String sender;
    public String mimeType;
    public String sha1Hash;
    public String downloadUrl;
    public String accountId;

    /**
     * Seconds or milliseconds are not fixed here. It is whatever receivedDate or
     * DateUtils2.parseTimestamp returns, and compareTo uses only this value.
     */
    public int lastModifiedDate;
    public long size;

    // Local files
    public File downloadedFile;
    /**
     * These download fields are not set by any constructor here, so a new item starts with
     * downloadId 0 and both flags false.
     */
    public long downloadId;
    public boolean isDownloading;
    public boolean isDownloadOffline;

    /**
     * Builds an item from a mail attachment. It has no parent, hash or download URL, and its date
     * is the attachment's received date.
     */
    public ViewAllFilesItem(AttachmentItem attachmentItem) {
        id = attachmentItem.id;
        messageId = attachmentItem.messageId;
        name = attachmentItem.name;
        contentType = attachmentItem.contentType;
        contentBytes = attachmentItem.contentBytes;
        size = attachmentItem.size;
        sender = attachmentItem.sender;
        lastModifiedDate = attachmentItem.receivedDate;
        isOffline = false;
    }

    /**
     * Runs the storage mapping first and only then sets the owning account, which that mapping
     * leaves null.
     */
    public ViewAllFilesItem(String accountId, StorageVO storageVO) {
        this(storageVO);
        this.accountId = accountId;
    }

    public ViewAllFilesItem(StorageVO storageVO) {
        this.id = storageVO.id;
        this.name = storageVO.name;
        // A storage item is a file when it has a file part and a folder when it has a folder part.
        // A folder is marked by the literal contentType "folder" and has no mimeType.
        if (storageVO.file != null) {
            this.childCount = -1;
            this.contentType = storageVO.file.mimeType;
            this.mimeType = storageVO.file.mimeType;
            if (storageVO.file.hashes != null) {
                this.sha1Hash = storageVO.file.hashes.sha1Hash;
            }
        } else if (storageVO.folder != null) {
            this.childCount = storageVO.folder.childCount;
            this.contentType = "folder";
        }

        if (storageVO.parentReference != null) {
            this.parentId = storageVO.parentReference.id;
            // An empty parent name is replaced by the localized root title, so items directly
            // under the root show a readable parent.
            this.parentName = TextUtils.isEmpty(storageVO.parentReference.name) ? EventColors.resolveString(R.string.text_title_root) : storageVO.parentReference.name;
            this.parentPath = storageVO.parentReference.path;
        }
        this.size = storageVO.size;
        this.lastModifiedDate = DateUtils2.parseTimestamp(storageVO.lastModifiedDateTime);
        this.isOffline = false;
        this.downloadUrl = storageVO.downloadUrl;
    }

    /**
     * Uses the same file/folder and parent rules as the StorageVO constructor, but reads from the
     * cached entity. It takes the stored date as it is instead of parsing it.
     */
    public ViewAllFilesItem(String accountId, CachedOneDriveFile fileEntity) {
        this.id = fileEntity.getId();
        this.name = fileEntity.getName();
        if (fileEntity.getFile() != null) {
            this.childCount = -1;
            this.contentType = fileEntity.getFile().getMimeType();
            this.mimeType = fileEntity.getFile().getMimeType();
            if (fileEntity.getFile().getHashes() != null) {
                this.sha1Hash = fileEntity.getFile().getHashes().getSha1Hash();
            }
        } else if (fileEntity.getFolder() != null) {
            this.childCount = fileEntity.getFolder().getChildCount();
            this.contentType = "folder";
        }

        if (fileEntity.getParentReference() != null) {
            this.parentId = fileEntity.getParentReference().getId();
            this.parentName = TextUtils.isEmpty(fileEntity.getParentReference().getName()) ? EventColors.resolveString(R.string.text_title_root) : fileEntity.getParentReference().getName();
            this.parentPath = fileEntity.getParentReference().getPath();
        }
        this.accountId = accountId;
        this.size = fileEntity.getSize();
        this.lastModifiedDate = fileEntity.getLastModifiedDate();
        // This is the only constructor that marks an item as offline, because the data comes from
        // the local cache.
        this.isOffline = true;
        this.downloadUrl = fileEntity.getDownloadUrl();
    }

    /**
     * Replaces only the content bytes with their normalized form. It returns this so the call can
     * be chained after a constructor.
     */
    public ViewAllFilesItem update(AttachmentItemVO vo) {
        contentBytes = ContentBytesUtils.normalize(vo.contentBytes);
        return this;
    }

    // Newest first
    @Override
    public int compareTo(ViewAllFilesItem item) {
        // Negating the comparison reverses the order. For dates 100 and 200, compare gives -1 and
        // the negation gives 1, so the item dated 100 sorts after the one dated 200.
        return -Integer.compare(lastModifiedDate, item.lastModifiedDate);
    }

    /**
     * A null input gives an empty list rather than null, and the input order is kept.
     */
    public static List<ViewAllFilesItem> from(List<AttachmentItem> attachmentItems) {
        List<ViewAllFilesItem> viewAllFilesItems = new ArrayList<>();
        if (attachmentItems != null) {
            for (AttachmentItem i : attachmentItems) {
                viewAllFilesItems.add(new ViewAllFilesItem(i));
            }
        }
        return viewAllFilesItems;
    }

    public static List<ViewAllFilesItem> fromVO(String accountId, List<StorageVO> storageVOS) {
        return fromVO(accountId, storageVOS, false);
    }

    /**
     * With isFoldersOnly set, any entry without a folder part is skipped. For example, three files
     * and one folder give a one-item list. A null input gives an empty list.
     */
    public static List<ViewAllFilesItem> fromVO(String accountId, List<StorageVO> storageVOS, boolean isFoldersOnly) {
        List<ViewAllFilesItem> viewAllFilesItems = new ArrayList<>();
        if (storageVOS != null) {
            for (StorageVO storageVO : storageVOS) {
                if (isFoldersOnly && storageVO.folder == null) {
                    continue;
                }
                viewAllFilesItems.add(new ViewAllFilesItem(accountId, storageVO));
            }
        }
        return viewAllFilesItems;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getDownloadedFile() {
        return downloadedFile;
    }

    public String getContentBytes() {
        return contentBytes;
    }

    public void setDownloadedFile(File downloadedFile) {
        this.downloadedFile = downloadedFile;
    }
}
