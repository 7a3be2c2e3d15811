/*
 * Models a mail folder that Gson reads from JSON. It covers both full folder entries and change
 * notices that carry only "id" and "reason". The two constructors build a folder locally from an
 * id, a name and an optional well-known name. isChangeItem tells the two kinds apart, and
 * getChangedId reduces a wrapped id to the bare id.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class FolderVO {

  @SerializedName("Id") public String id;
  @SerializedName("DisplayName") public String displayName;
  @SerializedName("WellKnownName") public String wellKnownName;
  @SerializedName("TotalItemCount") public int totalItemCount;
  @SerializedName("ParentFolderId") public String parentFolderId;
  @SerializedName("ChildFolderCount") public int childFolderCount;
  @SerializedName("UnreadItemCount") public int unreadItemCount;
  @SerializedName("id") public String changedId;
  @SerializedName("reason") public String changedType;

  public FolderVO(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public FolderVO(String id, String displayName, String wellKnownName) {
    this.id = id;
    this.displayName = displayName;
    this.wellKnownName = wellKnownName;
  }

  public boolean isChangeItem() {
    return !TextUtils.isEmpty(changedId) && !TextUtils.isEmpty(changedType);
  }

  public String getChangedId() {
    if (TextUtils.isEmpty(changedId)) {
      return changedId;
    }
    // The MailFolders(' prefix and the ') suffix are removed wherever they occur, so
    // MailFolders('abc') becomes abc; ids without the prefix come back unchanged.
    return changedId.startsWith("MailFolders('") ?
        changedId.replaceAll("MailFolders\\('|'\\)", "") : changedId;
  }
}
