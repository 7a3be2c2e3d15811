/*
 * Realm record of a mail account, built from an AccountItem. The constructor turns the item's
 * non-storable parts into Realm types: the AccountType enum becomes its string value, the token
 * becomes a TokenEntity, and the folders and calendars become RealmLists. The no-argument
 * constructor is what Realm uses when it creates objects itself, and it leaves every field null or
 * false.
 */
package nl.branorio.checkforhotmail.db.account;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.db.mail.FolderRecord;

/**
 * A stored account with its token, mail folders and calendars.
 */
public class AccountRealm extends RealmObject {

    /**
     * Realm rejects an insert of a second record with an id that is already stored; the existing
     * record can only be updated.
     */
    @PrimaryKey
    private String id;

    private String name;

    private String email;

    private String alias;

    private String mailboxGuid;

    /**
     * Kept as the enum's value string rather than the enum itself; it is null when the item had no
     * type.
     */
    private String accountType;

    /**
     * Stays null when the item carried no token.
     */
    private TokenEntity token;

    private RealmList<FolderRecord> folders;

    /**
     * From the item constructor this is never null, just empty when the item has no calendars.
     */
    private RealmList<CalendarRealm> calendars;

    private String signature;

    /**
     * No setter is shown, so outside Realm this is only set from the item constructor.
     */
    private boolean isEnableCalendar;

    public AccountRealm() {
    }

    /**
     * item must not be null; each of its fields is read directly.
     */
    public AccountRealm(AccountItem item) {
        this.id = item.getId();
        this.name = item.getName();
        this.email = item.getEmail();
        this.alias = item.getAlias();
        this.mailboxGuid = item.getMailboxGuid();
        // Null-safe: an item without an account type stores null instead of throwing.
        this.accountType = item.accountType == null ? null : item.accountType.value;
        if (item.getToken() != null) {
            this.token = new TokenEntity(item.getToken());
        }
        this.folders = FolderRecord.fromList(item.getFolders());
        this.calendars = new RealmList<>();
        if (item.getCalendars() != null) {
            for (CalendarItem calendar : item.getCalendars()) {
                this.calendars.add(new CalendarRealm(calendar));
            }
        }
        // The signature is read from the item's public field, not through a getter.
        this.signature = item.signature;
        this.isEnableCalendar = item.isEnableCalendar();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMailboxGuid() {
        return mailboxGuid;
    }

    public void setMailboxGuid(String mailboxGuid) {
        this.mailboxGuid = mailboxGuid;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public TokenEntity getToken() {
        return token;
    }

    public void setToken(TokenEntity token) {
        this.token = token;
    }

    public RealmList<FolderRecord> getFolders() {
        return folders;
    }

    public void setFolders(RealmList<FolderRecord> folders) {
        this.folders = folders;
    }

    public RealmList<CalendarRealm> getCalendars() {
        return calendars;
    }

    public void setCalendars(RealmList<CalendarRealm> calendars) {
        this.calendars = calendars;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isEnableCalendar() {
        return isEnableCalendar;
    }
}
