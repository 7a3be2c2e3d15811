package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.a.a.c_2;

/**
 * Folder from the mail API. A change record fills only the lowercase "id" and "reason" keys, which
 * land in changedId and changedType.
 */
public class FolderVO {

  @c_2(a = "Id") public String id;
  @c_2(a = "DisplayName") public String displayName;
  @c_2(a = "WellKnownName") public String wellKnownName;
  @c_2(a = "TotalItemCount") public int totalItemCount;
  @c_2(a = "ParentFolderId") public String parentFolderId;
  @c_2(a = "ChildFolderCount") public int childFolderCount;
  @c_2(a = "UnreadItemCount") public int unreadItemCount;
  @c_2(a = "id") public String changedId;
  @c_2(a = "reason") public String changedType;

  public FolderVO(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public FolderVO(String id, String displayName, String wellKnownName) {
    this.id = id;
    this.displayName = displayName;
    this.wellKnownName = wellKnownName;
  }

  /**
   * True only when both changedId and changedType are non-empty.
   */
  public boolean isChangeItem() {
    return !TextUtils.isEmpty(changedId) && !TextUtils.isEmpty(changedType);
  }

  public String getChangedId() {
    if (TextUtils.isEmpty(changedId)) {
      return changedId;
    }
    // For example, "MailFolders('AB12')" becomes "AB12". A null or empty id comes back unchanged.
    return changedId.startsWith("MailFolders('") ?
        changedId.replaceAll("MailFolders\\('|'\\)", "") : changedId;
  }
}
