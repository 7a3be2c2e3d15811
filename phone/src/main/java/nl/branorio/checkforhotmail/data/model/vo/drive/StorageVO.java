package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

/**
 * One Graph driveItem: a file (file set) or a folder (folder set). In a delta page, a non-null
 * deleted facet marks an item that was removed.
 */
public class StorageVO {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("size")
    public long size;

    @SerializedName("file")
    public StorageFileVO file;

    @SerializedName("folder")
    public Folder folder;

    @SerializedName("parentReference")
    public ParentReferenceVO parentReference;

    @SerializedName("lastModifiedDateTime")
    public String lastModifiedDateTime;

    @SerializedName("@microsoft.graph.downloadUrl")
    public String downloadUrl;

    @SerializedName("deleted")
    public Object deleted;

    /**
     * Set on this device when the stored copy's hash differs from the server's; never sent or read.
     */
    public transient boolean isSyncDownload;

    public static class Folder {

        @SerializedName("childCount")
        public int childCount;
    }
}
