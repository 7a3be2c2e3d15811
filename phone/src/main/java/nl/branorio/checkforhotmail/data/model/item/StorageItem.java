/*
 * Turns a drive entry into an item, either from the remote StorageVO or from a cached
 * CachedOneDriveFile, with nested parent reference, file, hash and folder parts built from the
 * matching source type. Each nested part is created inside an instance constructor, so each part
 * is tied to the StorageItem that made it. The static from method maps a cached list to items
 * through the cached constructor.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;
import nl.branorio.checkforhotmail.db.drive.FileEntity;
import nl.branorio.checkforhotmail.db.drive.FolderEntity;
import nl.branorio.checkforhotmail.db.drive.HashesEntity;
import nl.branorio.checkforhotmail.db.drive.ParentReferenceEntity;
import nl.branorio.checkforhotmail.data.model.vo.drive.ParentReferenceVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageFileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class StorageItem extends BaseItem {

    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public long size;

    @Expose
    public FileItem file;

    /**
     * Holds the folder's childCount; stays null for files and for any item built from cache.
     */
    @Expose
    public StorageFolderItem storageFolderItem;

    @Expose
    public ParentReferenceItem parentReference;

    @Expose
    public String downloadUrl;

    /**
     * Whole seconds held in an int, whose largest value is 2147483647, set by either constructor.
     */
    @Expose
    public int lastModifiedDateTime;

    /**
     * Leaves every reference field null and size and lastModifiedDateTime at 0.
     */
    public StorageItem() {
    }

    /**
     * parentReference, file and storageFolderItem are created only when the source has them. A
     * null field means absent, and a non-null storageFolderItem marks a folder.
     */
    public StorageItem(StorageVO storage) {
        this.id = storage.id;
        this.name = storage.name;
        this.size = storage.size;
        if (storage.parentReference != null) {
            // Called from an instance constructor, so this StorageItem becomes the part's
            // enclosing instance.
            this.parentReference = new ParentReferenceItem(storage.parentReference);
        }
        if (storage.file != null) {
            this.file = new FileItem(storage.file);
        }
        if (storage.folder != null) {
            this.storageFolderItem = new StorageFolderItem(storage.folder);
        }
        this.downloadUrl = storage.downloadUrl;
        // Converts the date string to whole seconds held in an int, matching the cached
        // constructor's value.
        this.lastModifiedDateTime = DateUtils2.parseToSeconds(storage.lastModifiedDateTime);
    }

    /**
     * Never sets storageFolderItem, so items built from cache never present as folders and
     * childCount is unavailable.
     */
    public StorageItem(CachedOneDriveFile storage) {
        this.id = storage.getId();
        this.name = storage.getName();
        this.size = storage.getSize();
        if (storage.getParentReference() != null) {
            // Reads the cached ParentReferenceEntity through its getters; a null reference leaves
            // parentReference null.
            this.parentReference = new ParentReferenceItem(storage.getParentReference());
        }
        if (storage.getFile() != null) {
            this.file = new FileItem(storage.getFile());
        }
        this.downloadUrl = storage.getDownloadUrl();
        // Copied as stored, with no date parsing, unlike the StorageVO path.
        this.lastModifiedDateTime = storage.getLastModifiedDateTime();
    }

    /**
     * Non-static inner class, so each instance needs an enclosing StorageItem. The same applies to
     * FileItem, HashesItem and StorageFolderItem.
     */
    public class ParentReferenceItem {

        public String id;

        public String name;

        public String path;

        /**
         * Leaves id, name and path null.
         */
        public ParentReferenceItem() {
        }

        public ParentReferenceItem(ParentReferenceVO parentReference) {
            this.id = parentReference.id;
            this.name = parentReference.name;
            this.path = parentReference.path;
        }

        /**
         * Reads the stored entity through getters; the entity must be non-null.
         */
        public ParentReferenceItem(ParentReferenceEntity entity) {
            this.id = entity.getId();
            this.name = entity.getName();
            this.path = entity.getPath();
        }
    }

    public class FileItem {

        public String mimeType;

        public HashesItem hashes;

        public FileItem() {}

        public FileItem(StorageFileVO fileVO) {
            this.mimeType = fileVO.mimeType;
            // hashes stays null when the source has no hash data.
            if (fileVO.hashes != null) {
                // HashesItem is an inner class of FileItem, so this FileItem becomes its enclosing
                // instance.
                this.hashes = new HashesItem(fileVO.hashes);
            }
        }

        public FileItem(FileEntity file) {
            this.mimeType = file.getMimeType();
            // Same null check as the StorageVO constructor: no stored hashes leaves hashes null.
            if (file.getHashes() != null) {
                this.hashes = new HashesItem(file.getHashes());
            }
        }

        /**
         * Copies only sha1Hash from either source.
         */
        public class HashesItem {

            public String sha1Hash;

            public HashesItem() {}

            public HashesItem(StorageFileVO.Hashes hashes) {
                this.sha1Hash = hashes.sha1Hash;
            }

            public HashesItem(HashesEntity hashesEntity) {
                this.sha1Hash = hashesEntity.getSha1Hash();
            }
        }
    }

    public class StorageFolderItem {

        public int childCount;

        public StorageFolderItem() {}

        public StorageFolderItem(StorageVO.Folder folder) {
            // The count is copied as given; an empty folder gives 0.
            this.childCount = folder.childCount;
        }

        public StorageFolderItem(FolderEntity folder) {
            this.childCount = folder.getChildCount();
        }
    }

    /**
     * Keeps the source order. A null list gives an empty result.
     */
    public static List<StorageItem> from(RealmList<CachedOneDriveFile> list) {
        // A fresh ArrayList each call, so callers may add to or sort it without touching the Realm
        // list.
        List<StorageItem> result = new ArrayList<>();
        if (list != null) {
            for (CachedOneDriveFile item : list) {
                result.add(new StorageItem(item));
            }
        }
        return result;
    }
}
