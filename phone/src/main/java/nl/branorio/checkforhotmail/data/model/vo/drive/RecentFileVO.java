/*
 * Models a recent-file entry: its modification time and a remoteItem with id, name, size in a long
 * and a parent reference.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

public class RecentFileVO {

    @SerializedName("lastModifiedDateTime")
    public String lastModifiedDateTime;

    @SerializedName("remoteItem")
    public RemoteItem remoteItem;

    public class RemoteItem{

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("parentReference")
        public ParentReference parentReference;

        @SerializedName("size")
        public long size;

    }

    /**
     * A separate type from ParentReferenceVO that maps only driveId, so path and name are not read
     * for recent files.
     */
    public class ParentReference{

        @SerializedName("driveId")
        public String driveId;
    }
}
