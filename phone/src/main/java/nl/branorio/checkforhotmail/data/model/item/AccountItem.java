/*
 * Holds one mail account's identity, token, folders and calendars, built either from a stored
 * AccountRealm record or from an Outlook or Gmail profile fetched at sign-in. Constructors fill
 * the identity first, because the folder and calendar setters key their preference entries by the
 * account id and email. Outlook folder setup saves the archive and scheduled folder ids into
 * preferences, and getArchiveFolder and getScheduledFolder read those keys back. Folder and
 * calendar lookups scan the lists in order, return the first match and return null when nothing
 * matches. updateToken changes the token in place and then saves the whole account.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.vo.CalendarVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingPresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.EventColors;

public class AccountItem extends BaseItem implements Serializable {

    @Expose
    private String           id;
    @Expose
    private String           name;
    @Expose
    private String           email;
    @Expose
    private String           alias;
    @Expose
    private String           mailboxGuid;
    @Expose
    private TokenItem        token;
    @Expose
    private List<FolderItem> folders;
    @Expose
    private List<CalendarItem> calendars;
    @Expose
    public  String           signature;
    public AccountType accountType;
    /**
     * Marked transient, so Java serialization skips it and a deserialized item gets 0 rather than
     * the default of 1.
     */
    public transient int viewType = 1;

    /**
     * Set to true only by the Outlook constructor or copied from the stored record; the Gmail
     * constructor leaves it false.
     */
    private boolean isEnableCalendar;

    public AccountItem() {
    }

    public AccountItem(int viewType) {
        this.viewType = viewType;
    }

    public AccountItem(String accountId, String accountEmail, String accountName) {
        this.id = accountId;
        this.email = accountEmail;
        this.name = accountName;
    }

    /**
     * accountType is decoded from the stored value through AccountType.get, and folders and
     * calendars are converted into new item lists.
     */
    public AccountItem(AccountRealm realm) {
        this.id = realm.getId();
        this.name = realm.getName();
        this.email = realm.getEmail();
        this.alias = realm.getAlias();
        this.mailboxGuid = realm.getMailboxGuid();
        this.accountType = AccountType.get(realm.getAccountType());
        this.token = new TokenItem(realm.getToken());
        this.folders = FolderItem.from(realm.getFolders());
        this.calendars = CalendarItem.from(realm.getCalendars());
        this.signature = realm.getSignature();
        this.isEnableCalendar = realm.isEnableCalendar();
    }

    public AccountItem(TokenItem newToken, OutlookProfileVO info, List<FolderVO> lstFolderVO, String signature, List<CalendarVO> lstCalendarVO) {
        this.token = newToken;
        this.signature = signature;
        // setInfo must run first: setFolders builds preference keys from id, and setCalendars
        // assigns the colour index by email.
        setInfo(info);
        setFolders(lstFolderVO);
        this.isEnableCalendar = true;
        setCalendars(lstCalendarVO);
        this.accountType = AccountType.OUTLOOK;
    }

    public AccountItem(TokenItem newToken, GmailProfileVO info, List<LabelVO> lstFolderVO, String signature) {
        this.token = newToken;
        this.signature = signature;
        // Runs before setLabels, which passes id to FolderItem.from; calendars stay null for Gmail
        // accounts.
        setInfo(info);
        setLabels(lstFolderVO);
        this.accountType = AccountType.GMAIL;
    }

    public void setInfo(OutlookProfileVO profileVO) {
        this.id = profileVO.getAccountId();
        this.name = profileVO.getAccountName();
        this.email = profileVO.getAccountEmail();
        this.alias = profileVO.getAccountAlias();
        this.mailboxGuid = profileVO.getAccountMailboxGuid();
    }

    public void setInfo(GmailProfileVO profileVO) {
        // The Gmail profile supplies no separate id, so the email is used as the id; alias and
        // mailboxGuid stay unset.
        this.id = profileVO.email;
        this.name = profileVO.name;
        this.email = profileVO.email;
    }

    public void setFoldersList(List<FolderItem> folderItemList) {
        this.folders = folderItemList;
    }

    /**
     * Appends to any existing list instead of replacing it, so a second call with the same folders
     * adds duplicates.
     */
    public void setFolders(List<FolderVO> folderVOList) {
        ensureHasFoldersList();
        if (folderVOList != null) {
            for (FolderVO folderVO : folderVOList) {
                FolderItem item = new FolderItem(folderVO);
                folders.add(item);
                // Archive is recognised by its well-known name, Scheduled only by display name,
                // and each folder id is stored under a key made of the account id plus a mapping
                // suffix.
                if (OutlookFolder.Archive.name.equalsIgnoreCase(item.wellKnownName)) {
                    PreferenceUtils.saveString(id + OutlookField.Mapping.FOLDER_ARCHIVE, item.id);

                } else if (OutlookFolder.Scheduled.name.equalsIgnoreCase(item.displayName)) {
                    // Rewriting type and wellKnownName lets getFolderByName and type checks treat
                    // this display-name match as the Scheduled folder.
                    item.type = OutlookFolder.Scheduled.ordinal();
                    item.wellKnownName = OutlookFolder.Scheduled.name;
                    PreferenceUtils.saveString(id + OutlookField.Mapping.FOLDER_SCHEDULE, item.id);
                }
            }
        }
    }

    public void setLabels(List<LabelVO> labelVOList) {
        ensureHasFoldersList();
        folders = FolderItem.from(labelVOList, id);
    }

    public void setCalendars(List<CalendarVO> calendarVOList) {
        ensureHasCalendarsList();
        if (calendarVOList != null) {
            for (CalendarVO vo : calendarVOList) {
                // Reads a shared counter whose default is -1, so the first account ever gets index
                // 0; with a stored count of 2 the next new email gets index 3, wrapped by the
                // palette size.
                int min = PreferenceUtils.getInt("key_count_login", -1);
                int index = min + 1;
                String id = vo.isDefaultCalendar ? email : vo.id;
                // A colour is assigned and the counter advanced only when this email has none yet,
                // so later calendars of the same account do not move it.
                if (AccountUtil.getColorIndex(email) == -1) {
                    AccountUtil.setColorIndex(email, index % EventColors.COLORS.length);
                    PreferenceUtils.saveInt("key_count_login", index);
                }
                CalendarItem item = new CalendarItem(vo);
                calendars.add(item);
            }
        }
    }

    // GET FOLDER BY NAME
    public FolderItem getFolderByName(String name) {
        if (name != null && folders != null) {
            for (FolderItem folder : folders) {
                if (name.equalsIgnoreCase(folder.wellKnownName)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Compares display names, not well-known names, and ignores case.
     */
    public FolderItem getFolderByDisplayName(String displayName) {
        if (displayName != null && folders != null) {
            for (FolderItem folder : folders) {
                if (displayName.equalsIgnoreCase(folder.displayName)) {
                    return folder;
                }
            }
        }
        return null;
    }

    public FolderItem getFolderById(String folderId) {
        if (folderId != null && folders != null) {
            for (FolderItem folder : folders) {
                // Exact, case-sensitive comparison; a null argument returns null before the loop.
                if (folder.id.equals(folderId)) {
                    return folder;
                }
            }
        }
        return null;
    }

    public void addFolder(FolderItem folder) {
        ensureHasFoldersList();
        this.folders.add(folder);
    }

    // 2001 renames the folder, 2002 removes it
    public int updateFolder(String folderId, String folderName, int type) {
        // Returns the position the folder had before any removal, or -1 when folderId is empty or
        // not found; any other type only reports the position.
        int folderIndex = -1;
        if (!TextUtils.isEmpty(folderId)) {
            for (FolderItem folderTmp : folders) {
                if (folderTmp.id.equals(folderId)) {
                    folderIndex = folders.indexOf(folderTmp);

                    if (type == 2001) {
                        folderTmp.displayName = folderName;
                    } else if (type == 2002) {
                        folders.remove(folderTmp);
                    }
                    // Leaving the for-each loop right after remove avoids a
                    // ConcurrentModificationException on the next iteration.
                    break;
                }
            }
        }
        return folderIndex;
    }

    private void ensureHasFoldersList() { if (folders == null) { folders = new ArrayList<>(); } }

    private void ensureHasCalendarsList() { if (calendars == null) { calendars = new ArrayList<>(); } }

    public String getRootFolder() {
        return getRootFolder(folders);
    }

    public static String getRootFolder(List<FolderItem> folders) {
        if (folders != null) {
            for (FolderItem folder : folders) {
                // Unlike getFolderByName, this checks for lowercase "inbox" with case-sensitive
                // equals.
                if ("inbox".equals(folder.wellKnownName)) {
                    // An empty string means the inbox was found without a parent; null from the
                    // method means no inbox or no folder list.
                    return folder.parentFolderId == null ? "" : folder.parentFolderId;
                }
            }
        }
        return null;
    }

    public FolderItem getInboxFolder() {
        return getFolderByName(OutlookFolder.Inbox.name);
    }

    public FolderItem getArchiveFolder() {
        // MAPPING DEFAULT FOLDER
        String defaultId = PreferenceUtils.getString(id + OutlookField.Mapping.FOLDER_ARCHIVE, "");
        // The archive is resolved through the id stored by setFolders, not by name; an empty
        // stored value is treated as not set.
        return TextUtils.isEmpty(defaultId) ? null : getFolderById(defaultId);
    }

    public FolderItem getSpamFolder() {
        return getFolderByName(OutlookFolder.Spam.name);
    }

    public FolderItem getTrashFolder() {
        return getFolderByName(OutlookFolder.Trash.name);
    }

    public FolderItem getScheduledFolder() {
        // MAPPING DEFAULT FOLDER
        String defaultId = PreferenceUtils.getString(id + OutlookField.Mapping.FOLDER_SCHEDULE, "");
        return TextUtils.isEmpty(defaultId) ? null : getFolderById(defaultId);
    }

    // UPDATE ACCOUNT
    public void update(AccountItem account) {
        // Copies identity, token and the other account's list objects by reference; accountType,
        // signature, isEnableCalendar and viewType keep their current values.
        id = account.id;
        name = account.name;
        email = account.email;
        alias = account.alias;
        mailboxGuid = account.mailboxGuid;
        token = account.token;
        folders = account.folders;
        calendars = account.calendars;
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

    @Override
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

    public TokenItem getToken() {
        return token;
    }

    public List<FolderItem> getFolders() {
        // Returns a copy, so callers can reorder or remove items without touching the account;
        // getListFolders returns the live list instead.
        return new ArrayList<>(folders);
    }

    public List<FolderItem> getSyncFolders(AccountItem account) {
        List<FolderItem> list = new ArrayList<>(folders);
        if (AccountType.GMAIL == accountType) {
            // The index moves forward only when nothing was removed, so a folder that slides into
            // position i after a removal is still checked.
            for (int i = 0; i < list.size(); ) {
                FolderItem folder = list.get(i);
                if ((OutlookFolder.Archive.ordinal() == folder.type) || (OutlookFolder.Outbox.ordinal() == folder.type)) {
                    list.remove(i);
                } else {
                    i++;
                }
            }
        }
        // Folders left out of the account's folders to sync are not synced.
        for (FolderItem folder : folders) {
            if (!AccountSettingPresenter.isSyncFolder(id, folder.id, folder.wellKnownName)) {
                list.remove(folder);
            }
        }
        return list;
    }

    public List<FolderItem> getListFolders() {
        return folders;
    }

    public List<CalendarItem> getCalendars() {
        return calendars;
    }

    public static List<AccountItem> from(RealmList<AccountRealm> accounts) {
        List<AccountItem> list = new ArrayList<>();
        // A null list yields an empty list, never null.
        if (accounts != null) {
            for (AccountRealm account : accounts) {
                list.add(new AccountItem(account));
            }
        }
        return list;
    }

    public boolean isEnableCalendar() {
        return isEnableCalendar;
    }

    /**
     * Returns the first calendar flagged as default, or null when there are no calendars or none
     * is flagged.
     */
    public CalendarItem getDefaultCalendar() {
        if (calendars == null) { return null; }
        for (CalendarItem calendarItem : calendars) {
            if (calendarItem.isDefaultCalendar) {
                return calendarItem;
            }
        }
        return null;
    }

    public CalendarItem getCalendarById(String calendarId) {
        if (calendars != null && !calendars.isEmpty()) {
            for (CalendarItem calendar : calendars) {
                // A null calendarId matches nothing and the method returns null.
                if (calendar.id.equals(calendarId)) {
                    return calendar;
                }
            }
        }
        return null;
    }

    public void updateToken(TokenVO tokenVO) {
        // The token object is updated in place, and then the whole account is saved through
        // AccountUtil so the new token is persisted.
        token.update(tokenVO);
        // save
        AccountUtil.save(this);
    }
}
