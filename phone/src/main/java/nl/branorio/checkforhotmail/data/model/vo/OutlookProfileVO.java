/*
 * Holds an account profile that Gson parses from the mail API. Each field has @Expose(serialize =
 * false), so a Gson built to honor @Expose reads these keys but never writes them out. The getter
 * and setter pairs only read and store fields, with no checks and no derived values.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile from the mail API. Two pairs of keys differ only by case, "Id"/"id" and
 * "DisplayName"/"displayName", and they fill different fields.
 */
public class OutlookProfileVO {
  //<editor-fold desc="Outlook API">
  @SerializedName("Id")
  @Expose(serialize = false)
  private String accountId;

  @SerializedName("EmailAddress")
  @Expose(serialize = false)
  private String accountEmail;

  @SerializedName("DisplayName")
  @Expose(serialize = false)
  private String accountName;

  @SerializedName("Alias")
  @Expose(serialize = false)
  private String accountAlias;

  /**
   * Kept as a plain String, and its format is not checked.
   */
  @SerializedName("MailboxGuid")
  @Expose(serialize = false)
  private String accountMailboxGuid;

  /**
   * This group takes the lowercase keys. accountStorageId and accountStorageName depend on that
   * exact casing.
   */
  @SerializedName("userPrincipalName")
  @Expose(serialize = false)
  private String accountStorageEmail;

  @SerializedName("id")
  @Expose(serialize = false)
  private String accountStorageId;

  @SerializedName("displayName")
  @Expose(serialize = false)
  private String accountStorageName;

  /**
   * Gson can build the object through this no-argument constructor, and every field stays null
   * until a matching key is read.
   */
  public OutlookProfileVO() {
  }
  //</editor-fold>

  //<editor-fold desc="Getters & Setters">
  public String getAccountId() {
    return accountId;
  }

  /**
   * Setters store any value, null included, without checks. They do not change what is serialized,
   * because no field is written out.
   */
  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public String getAccountEmail() {
    return accountEmail;
  }

  public void setAccountEmail(String accountEmail) {
    this.accountEmail = accountEmail;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public String getAccountAlias() {
    return accountAlias;
  }

  public void setAccountAlias(String accountAlias) {
    this.accountAlias = accountAlias;
  }

  public String getAccountMailboxGuid() {
    return accountMailboxGuid;
  }

  public void setAccountMailboxGuid(String accountMailboxGuid) {
    this.accountMailboxGuid = accountMailboxGuid;
  }

  /**
   * Returns the value of the lowercase "id" key, which is held apart from the "Id" value that
   * getAccountId returns.
   */
  public String getAccountStorageId() {
    return accountStorageId;
  }

  public void setAccountStorageId(String accountStorageId) {
    this.accountStorageId = accountStorageId;
  }

  public String getAccountStorageEmail() {
    return accountStorageEmail;
  }

  public void setAccountStorageEmail(String accountStorageEmail) {
    this.accountStorageEmail = accountStorageEmail;
  }

  public String getAccountStorageName() {
    return accountStorageName;
  }

  public void setAccountStorageName(String accountStorageName) {
    this.accountStorageName = accountStorageName;
  }
  //</editor-fold>

}
