/*
 * Maps a stored file's MIME type and its hashes object, of which only sha1Hash is read.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

public class StorageFileVO {

    @SerializedName("mimeType")
    public String mimeType;

    @SerializedName("hashes")
    public Hashes hashes;

    public class Hashes{

        @SerializedName("sha1Hash")
        public String sha1Hash;
    }
}
