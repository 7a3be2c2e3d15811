package nl.branorio.checkforhotmail.data.model.vo;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Profile from the mail API. Two pairs of keys differ only by case, "Id"/"id" and
 * "DisplayName"/"displayName", and they fill different fields.
 */
public class OutlookProfileVO {
  //<editor-fold desc="Outlook API">
  @c_2(a = "Id")
  @a_2(a = false)
  private String accountId;

  @c_2(a = "EmailAddress")
  @a_2(a = false)
  private String accountEmail;

  @c_2(a = "DisplayName")
  @a_2(a = false)
  private String accountName;

  @c_2(a = "Alias")
  @a_2(a = false)
  private String accountAlias;

  @c_2(a = "MailboxGuid")
  @a_2(a = false)
  private String accountMailboxGuid;

  /**
   * This group takes the lowercase keys. accountStorageId and accountStorageName depend on that
   * exact casing.
   */
  @c_2(a = "userPrincipalName")
  @a_2(a = false)
  private String accountStorageEmail;

  @c_2(a = "id")
  @a_2(a = false)
  private String accountStorageId;

  @c_2(a = "displayName")
  @a_2(a = false)
  private String accountStorageName;

  public OutlookProfileVO() {
  }
  //</editor-fold>

  //<editor-fold desc="Getters & Setters">
  public String getAccountId() {
    return accountId;
  }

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
