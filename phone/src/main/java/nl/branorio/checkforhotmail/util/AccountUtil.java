package nl.branorio.checkforhotmail.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * The signed-in accounts (mail accounts and OneDrive storages) and the per-account settings.
 * The profile is kept in PreferenceUtils as one JSON text written by Gson; the flags and sync
 * marks are plain preference values keyed by the account, calendar or folder id.
 */
public class AccountUtil {

    static final String KEY_PROFILE = "key_profile";
    static final String KEY_CURRENT_ACCOUNT = "key_current_account";
    private static final String KEY_NOTIFY = "key_notify_";
    private static final String KEY_FILTER = "key_filter_";
    private static final String KEY_ACCOUNT_SYNC = "key_account_sync_";
    private static final String KEY_FOLDER_SYNC = "key_folder_sync_";
    private static final String KEY_COLOR_INDEX = "key_color_index_";
    private static final String KEY_MUTED = "key_muted_conversations_";
    private static final String KEY_LAST_EVENT_SYNC = "key_last_event_sync_";

    private static final Gson GSON = new Gson();

    private AccountUtil() {
    }

    // ----- profile -----

    /** The stored profile, or null while no account has been saved. */
    public static ProfileItem getProfile() {
        String json = PreferenceUtils.getString(KEY_PROFILE, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ProfileItem profile = GSON.fromJson(json, ProfileItem.class);
        if (profile.getAccounts() == null) {
            profile.setAccounts(new ArrayList<>());
        }
        if (profile.getAccountStorages() == null) {
            profile.setAccountStorages(new ArrayList<>());
        }
        return profile;
    }

    public static ProfileItem getAccountInfo() {
        return getProfile();
    }

    public static ProfileItem getAccountData() {
        return getProfile();
    }

    public static ProfileItem getInstance() {
        return getProfile();
    }

    private static void saveProfile(ProfileItem profile) {
        PreferenceUtils.saveString(KEY_PROFILE, GSON.toJson(profile));
    }

    private static ProfileItem getOrCreateProfile(String userId) {
        ProfileItem profile = getProfile();
        return profile != null ? profile : new ProfileItem(userId);
    }

    /** Adds the account, or replaces the stored one with the same id. */
    public static void save(AccountItem account) {
        ProfileItem profile = getOrCreateProfile(account.getId());
        List<AccountItem> accounts = profile.getAccounts();
        int index = indexOfAccount(accounts, account.getId());
        if (index >= 0) {
            accounts.set(index, account);
        } else {
            accounts.add(account);
        }
        saveProfile(profile);
        if (TextUtils.isEmpty(getCurrentAccountId())) {
            setCurrentAccount(account.getId());
        }
    }

    /** Adds the storage account, or replaces the stored one with the same id. */
    public static void save(AccountStorageItem storage) {
        ProfileItem profile = getOrCreateProfile(storage.getId());
        List<AccountStorageItem> storages = profile.getAccountStorages();
        for (int i = 0; i < storages.size(); i++) {
            if (TextUtils.equals(storages.get(i).getId(), storage.getId())) {
                storages.set(i, storage);
                saveProfile(profile);
                return;
            }
        }
        storages.add(storage);
        saveProfile(profile);
    }

    private static int indexOfAccount(List<AccountItem> accounts, String id) {
        for (int i = 0; i < accounts.size(); i++) {
            if (TextUtils.equals(accounts.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    // ----- lookup -----

    public static AccountItem getAccount(String id) {
        ProfileItem profile = getProfile();
        if (profile == null || id == null) {
            return null;
        }
        int index = indexOfAccount(profile.getAccounts(), id);
        return index >= 0 ? profile.getAccounts().get(index) : null;
    }

    public static AccountItem getAccountItem(String id) {
        return getAccount(id);
    }

    public static AccountItem findAccount(String id) {
        return getAccount(id);
    }

    public static AccountItem getAccountByEmail(String email) {
        ProfileItem profile = getProfile();
        if (profile == null || email == null) {
            return null;
        }
        for (AccountItem account : profile.getAccounts()) {
            if (email.equalsIgnoreCase(account.getEmail())) {
                return account;
            }
        }
        return null;
    }

    public static AccountStorageItem getStorageAccount(String id) {
        ProfileItem profile = getProfile();
        if (profile == null || id == null) {
            return null;
        }
        for (AccountStorageItem storage : profile.getAccountStorages()) {
            if (id.equals(storage.getId())) {
                return storage;
            }
        }
        return null;
    }

    // ----- current account -----

    public static String getCurrentAccountId() {
        return PreferenceUtils.getString(KEY_CURRENT_ACCOUNT, null);
    }

    public static void setCurrentAccount(String accountId) {
        PreferenceUtils.saveString(KEY_CURRENT_ACCOUNT, accountId);
    }

    public static void selectAccount(String accountId) {
        setCurrentAccount(accountId);
    }

    // ----- flags per id -----

    /** Notifications of a mail account, or reminders of a calendar; on unless turned off. */
    public static boolean isNotifyEnabled(String id) {
        return PreferenceUtils.getBoolean(KEY_NOTIFY + id, true);
    }

    public static boolean isNotificationEnabled(String id) {
        return isNotifyEnabled(id);
    }

    public static boolean isEmailNotifyEnabled(String id) {
        return isNotifyEnabled(id);
    }

    public static boolean isCalendarEnabled(String calendarId) {
        return isNotifyEnabled(calendarId);
    }

    public static void setNotifyEnabled(String id, boolean enabled) {
        PreferenceUtils.saveBoolean(KEY_NOTIFY + id, enabled);
    }

    /** Whether the contacts of an account ("local_id" = the device's) are shown. */
    public static boolean isFilterEnabled(String id) {
        return PreferenceUtils.getBoolean(KEY_FILTER + id, true);
    }

    public static void setFilterEnabled(String id, boolean enabled) {
        PreferenceUtils.saveBoolean(KEY_FILTER + id, enabled);
    }

    public static Collection<String> getMutedConversationIds(String accountId) {
        String json = PreferenceUtils.getString(KEY_MUTED + accountId, null);
        if (TextUtils.isEmpty(json)) {
            return new HashSet<>();
        }
        List<String> ids = GSON.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return ids == null ? new HashSet<>() : new HashSet<>(ids);
    }

    // ----- sync marks (seconds) -----

    /** Received time of the oldest mail loaded for the account; now when nothing is loaded yet. */
    public static long getAccountSyncTime(String accountId) {
        return PreferenceUtils.getLong(KEY_ACCOUNT_SYNC + accountId, DateUtils2.nowInSeconds());
    }

    public static void setAccountDate(String accountId, long seconds) {
        PreferenceUtils.saveLong(KEY_ACCOUNT_SYNC + accountId, seconds);
    }

    /** Received time of the oldest mail loaded for the folder (folder ids are unique). */
    public static long getFolderSyncTime(String accountId, String folderId) {
        return PreferenceUtils.getLong(KEY_FOLDER_SYNC + folderId, DateUtils2.nowInSeconds());
    }

    public static void setFolderDate(String folderId, long seconds) {
        PreferenceUtils.saveLong(KEY_FOLDER_SYNC + folderId, seconds);
    }

    public static String getLastEventSyncDate(String accountId) {
        return PreferenceUtils.getString(KEY_LAST_EVENT_SYNC + accountId, null);
    }

    public static void setLastEventSyncDate(String accountId, String date) {
        PreferenceUtils.saveString(KEY_LAST_EVENT_SYNC + accountId, date);
    }

    // ----- colors -----

    /** Palette index of an account's color, -1 when none is given yet. */
    public static int getColorIndex(String email) {
        return PreferenceUtils.getInt(KEY_COLOR_INDEX + email, -1);
    }

    public static void setColorIndex(String email, int index) {
        PreferenceUtils.saveInt(KEY_COLOR_INDEX + email, index);
    }

    // ----- lifecycle -----

    /** Drops the account (and a storage account of that id) and its settings. */
    public static void removeAccount(String accountId) {
        ProfileItem profile = getProfile();
        if (profile == null) {
            return;
        }
        int index = indexOfAccount(profile.getAccounts(), accountId);
        if (index >= 0) {
            profile.getAccounts().remove(index);
        }
        removeStorage(profile, accountId);
        PreferenceUtils.remove(KEY_NOTIFY + accountId);
        PreferenceUtils.remove(KEY_FILTER + accountId);
        PreferenceUtils.remove(KEY_ACCOUNT_SYNC + accountId);
        PreferenceUtils.remove(KEY_MUTED + accountId);
        PreferenceUtils.remove(KEY_LAST_EVENT_SYNC + accountId);
        if (TextUtils.equals(accountId, getCurrentAccountId())) {
            PreferenceUtils.remove(KEY_CURRENT_ACCOUNT);
            if (!profile.getAccounts().isEmpty()) {
                setCurrentAccount(profile.getAccounts().get(0).getId());
            }
        }
    }

    /** Drops only the storage account of that id: a mail account with the same id stays. */
    public static void removeStorage(String storageId) {
        ProfileItem profile = getProfile();
        if (profile != null) {
            removeStorage(profile, storageId);
        }
    }

    /** Stores the profile without the storage account of that id (none at all when nothing is left). */
    private static void removeStorage(ProfileItem profile, String storageId) {
        List<AccountStorageItem> storages = profile.getAccountStorages();
        for (int i = storages.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(storages.get(i).getId(), storageId)) {
                storages.remove(i);
            }
        }
        if (profile.getAccounts().isEmpty() && storages.isEmpty()) {
            PreferenceUtils.remove(KEY_PROFILE);
        } else {
            saveProfile(profile);
        }
    }

    /** Signs out of every account: the profile goes and the app's notifications are cleared. */
    public static void logout(Context context) {
        PreferenceUtils.remove(KEY_PROFILE);
        PreferenceUtils.remove(KEY_CURRENT_ACCOUNT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** Signs out and clears every setting, back to a fresh install. */
    public static void resetAll(Context context) {
        logout(context);
        PreferenceUtils.clear();
    }

    /**
     * The user's settings as the app API keeps them (stored under the user-settings key by the
     * sign-in). A user not yet registered gets fresh settings.
     */
    public static UserVO getUserSettings() {
        UserVO user = PreferenceUtils.fromJson(PreferenceUtils.getString(Constant.getUserSettingsKey(), ""), UserVO.class);
        if (user == null) {
            user = new UserVO(null);
        } else if (user.settings == null) {
            user.settings = new UserVO.Settings();
        }
        return user;
    }

    /**
     * Stores changed settings, marks them for upload and queues the upload to the app API.
     */
    public static void saveUserSettings(Context context, UserVO user) {
        PreferenceUtils.saveString(Constant.getUserSettingsKey(), PreferenceUtils.toJson(user));
        PreferenceUtils.saveBoolean(Constant.getSettingsChangedKey(), true);
        SyncDataService.queueUploadSettings(context);
    }
}
