/*
 * Runs the settings screen. loadSettings fills each row from the preferences, the user's settings
 * and the size of the app's directories. Switches write preferences at once, while calendar and
 * reminder choices wait as queued changes until commit() applies them to the user's settings,
 * together with several copied preference values. addResultFlag builds a bit set of what changed,
 * and close() commits any queued changes before handing that set to the view. The remaining
 * methods open dialogs, other screens, the store or the share sheet, and empty the cache.
 */
package nl.branorio.checkforhotmail.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.setting.disturb.DisturbSettingActivity;
import nl.branorio.checkforhotmail.module.setting.swipeactions.SwipeActionsSettingActivity;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import rx.functions.Action1;

/**
 * The settings live in the preferences the screens read (notifications, display, lock, download
 * path) and, for what the app API keeps, in the user's settings; commit() stores those and queues
 * their upload when anything changed. Leaving reports whether something changed (result flags).
 */
public class SettingPresenter extends BasePresenter<SettingContract.SettingView> {

    /**
     * Preference keys for the switches and the download path; each read of them states its own
     * default.
     */
    static final String KEY_SHOW_UNREAD_ICON = "key_show_unread_icon";
    static final String KEY_SHOW_RELATED = "key_show_related_email";
    static final String KEY_SHOW_FOCUSED = "key_show_focused_others";
    static final String KEY_AUTO_BCC = "key_enable_auto_bcc";
    static final String KEY_NOTIFICATION = "key_notification";
    static final String KEY_USE_LOCK = "setting_use_passcode_lock";
    static final String KEY_FINGERPRINT = "setting_use_fingerprint";
    static final String KEY_DOWNLOAD_PATH_TYPE = "key_download_path_type";
    static final String KEY_DOWNLOAD_PATH = "key_download_path";
    static final String FEEDBACK_ADDRESS = "feedback@mail-api.example";

    /** This screen's changes, made to the current settings when they are stored. */
    private final List<Action1<UserVO>> changes = new ArrayList<>();
    /**
     * Bits ORed in by addResultFlag, where zero means there is nothing to report. For example,
     * 1101 and then 1102 gives 1103, since their bit patterns differ only in the two lowest bits.
     */
    private int resultFlags;

    public SettingPresenter(SettingContract.SettingView view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void loadSettings() {
        // The unread, related and notification switches default to on, and the focused and auto
        // Bcc switches to off.
        mvpView.setShowUnreadIcon(PreferenceUtils.getBoolean(KEY_SHOW_UNREAD_ICON, true));
        mvpView.setShowRelatedEmail(PreferenceUtils.getBoolean(KEY_SHOW_RELATED, true));
        mvpView.setShowFocusedOther(PreferenceUtils.getBoolean(KEY_SHOW_FOCUSED, false));
        mvpView.setNotificationEnabled(PreferenceUtils.getBoolean(KEY_NOTIFICATION, true));
        ProfileItem profile = AccountUtil.getProfile();
        List<AccountItem> accounts = profile == null ? new ArrayList<>() : profile.getAccounts();
        // The per-account notify text refreshes only when the profile has accounts; a missing
        // profile counts as having none.
        if (!accounts.isEmpty()) {
            mvpView.updateAccountNotifyText();
        }
        mvpView.updateAlertTypesText();
        mvpView.updateDoNotDisturbText();
        mvpView.setAutoBccEnabled(PreferenceUtils.getBoolean(KEY_AUTO_BCC, false));
        mvpView.updateDefaultSortText();
        mvpView.updateStyleModeButtons();
        mvpView.updateFontSizeText();
        mvpView.showAppVersion();
        mvpView.showStorageUsage(sizeOf(context.getFilesDir()) + sizeOf(context.getCacheDir()));
        // The user's settings are used without a null check, so they must exist before the screen
        // loads.
        UserVO user = AccountUtil.getUserSettings();
        mvpView.updateDefaultStartDayText(user.getWeekCalendarStartDay());
        mvpView.updateDefaultViewText(user.getDefaultCalendarView());
        mvpView.updateDownloadPathText(getDownloadPath());
        // Both reminder rows get the stored option value, not minutes; 20021 is the all-day row,
        // as in onDefaultReminderClicked.
        mvpView.updateDefaultRemindText(20020, user.getReminderEventCreate());
        mvpView.updateDefaultRemindText(20021, user.getReminderEventAllDay());
        mvpView.showAccounts(accounts);
        mvpView.showAccountStorages(profile == null ? new ArrayList<>() : profile.getAccountStorages());
        updateLock();
    }

    private void updateLock() {
        // The fingerprint stand-in (a device this host lacks) reports no hardware.
        mvpView.updateLockState(PreferenceUtils.getBoolean(KEY_USE_LOCK, false), false, false,
                PreferenceUtils.getBoolean(KEY_FINGERPRINT, false));
    }

    /**
     * Sums file lengths in bytes, recursively. A missing path counts 0, and a directory whose
     * listFiles returns null adds nothing for its contents.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Turns a stored option value into minutes by scanning ReminderOption; a value that no option
     * has falls back to NONE's minutes.
     */
    private static int minutesOf(int optionValue) {
        for (ReminderOption option : ReminderOption.values()) {
            if (option.value == optionValue) {
                return option.minutes;
            }
        }
        return ReminderOption.NONE.minutes;
    }

    // ----- switches -----

    public void setShowUnreadIcon(boolean show) {
        PreferenceUtils.saveBoolean(KEY_SHOW_UNREAD_ICON, show);
        // These three display switches set flag 1101, so close() reports a result even with no
        // queued changes.
        addResultFlag(1101);
    }

    public void setShowRelatedEmail(boolean show) {
        PreferenceUtils.saveBoolean(KEY_SHOW_RELATED, show);
        addResultFlag(1101);
    }

    public void setShowFocusedOther(boolean show) {
        PreferenceUtils.saveBoolean(KEY_SHOW_FOCUSED, show);
        addResultFlag(1101);
    }

    public void setNotificationEnabled(boolean enabled) {
        // Unlike the display switches, this sets no result flag. It echoes the state to the view
        // and pushes the notify setting through WearService.
        PreferenceUtils.saveBoolean(KEY_NOTIFICATION, enabled);
        mvpView.setNotificationEnabled(enabled);
        WearService.syncNotifyConfig(context);
    }

    public void setAutoBccEnabled(boolean enabled) {
        // The auto Bcc and fingerprint switches are only stored; neither redraws the view nor sets
        // a flag.
        PreferenceUtils.saveBoolean(KEY_AUTO_BCC, enabled);
    }

    public void setLockEnabled(boolean enabled) {
        PreferenceUtils.saveBoolean(KEY_USE_LOCK, enabled);
        if (!enabled) {
            // Turning the lock off also clears the locked flag under Constant's key. The lock row
            // is then redrawn from the stored values.
            PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), false);
        }
        updateLock();
    }

    public void setFingerprintEnabled(boolean enabled) {
        PreferenceUtils.saveBoolean(KEY_FINGERPRINT, enabled);
    }

    // ----- dialogs -----

    public void onAccountNotifyClicked() {
        mvpView.openAccountNotifyDialog();
    }

    public void onAlertTypesClicked() {
        mvpView.openAlertTypesDialog();
    }

    public void onFontSizeClicked() {
        mvpView.openFontSizeDialog();
    }

    public void onDefaultSortClicked() {
        mvpView.openDefaultSortDialog();
    }

    public void onStartDayClicked() {
        mvpView.openStartWeekDialog(AccountUtil.getUserSettings().getWeekCalendarStartDay());
    }

    public void onDefaultViewClicked() {
        mvpView.openDefaultViewDialog(AccountUtil.getUserSettings().getDefaultCalendarView());
    }

    /** The view hands its second argument to the picker as the answer's id, its first as the minutes checked. */
    public void onDefaultReminderClicked(int actionId) {
        UserVO user = AccountUtil.getUserSettings();
        // Any action id other than 20021 reads the event-create reminder, and the stored option
        // value is turned into minutes for the dialog.
        mvpView.openReminderDialog(minutesOf(actionId == 20021 ? user.getReminderEventAllDay()
                : user.getReminderEventCreate()), actionId);
    }

    public void onDownloadPathClicked() {
        // The dialog gets the stored path type (0 when none was chosen) and both candidate paths:
        // the app's files directory and the public Downloads directory.
        mvpView.openDownloadPathDialog(PreferenceUtils.getInt(KEY_DOWNLOAD_PATH_TYPE, 0),
                context.getFilesDir().getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    // ----- values kept in the user's settings -----

    public void setStartDay(int startDay) {
        // Calendar and reminder choices are only queued. They reach the user's settings when
        // commit() runs, and are lost if it never does.
        changes.add(user -> user.setWeekCalendarStartDay(startDay));
    }

    public void setDefaultView(int defaultView) {
        changes.add(user -> user.setDefaultCalendarView(defaultView));
    }

    public void setDefaultReminder(int actionId, ReminderOption option) {
        // Like setStartDay, the choice waits for commit(), but the row's text updates at once with
        // the option's value.
        if (actionId == 20021) {
            changes.add(user -> user.setReminderEventAllDay(option.value));
        } else {
            changes.add(user -> user.setReminderEventCreate(option.value));
        }
        mvpView.updateDefaultRemindText(actionId, option.value);
    }

    public void setDownloadPath(int type, String path) {
        // The download path goes straight to the preferences; getDownloadPath falls back to the
        // app's files directory until one is stored.
        PreferenceUtils.saveInt(KEY_DOWNLOAD_PATH_TYPE, type);
        PreferenceUtils.saveString(KEY_DOWNLOAD_PATH, path);
        mvpView.updateDownloadPathText(path);
    }

    public String getDownloadPath() {
        return PreferenceUtils.getString(KEY_DOWNLOAD_PATH, context.getFilesDir().getAbsolutePath());
    }

    /** Stores the current settings the app API keeps, with this screen's changes, and queues their upload. */
    public void commit() {
        UserVO user = AccountUtil.getUserSettings();
        // Changes run in the order they were made, so a later choice for the same value wins. The
        // list is cleared so a second commit does not apply them again.
        for (Action1<UserVO> change : changes) {
            change.call(user);
        }
        changes.clear();
        // These preference values are copied into the user's settings on every commit, using the
        // defaults shown when they are unset.
        user.setDefaultMailSort(PreferenceUtils.getInt("key_default_sort", 800));
        user.setAlertSound(PreferenceUtils.getBoolean("key_alert_sound", true));
        user.setAlertVibration(PreferenceUtils.getBoolean("key_alert_vibration", true));
        user.setAlertLED(PreferenceUtils.getBoolean("key_alert_led", true));
        AccountUtil.saveUserSettings(context, user);
        // Each commit sets 1101, so a close() after a commit always finishes with a result code.
        addResultFlag(1101);
    }

    public void addResultFlag(int flag) {
        resultFlags |= flag;
    }

    /** The mail lists show again with the changed settings, and the account lists and notify row with the accounts. */
    public void invalidateEmails() {
        addResultFlag(1102);
        // An account was added or removed: the lists and the notify row show the stored accounts again.
        ProfileItem profile = AccountUtil.getProfile();
        // Without a profile, only the flag is set and the rows stay as they were.
        if (profile != null) {
            mvpView.showAccounts(profile.getAccounts());
            mvpView.showAccountStorages(profile.getAccountStorages());
            mvpView.setNotificationEnabled(PreferenceUtils.getBoolean(KEY_NOTIFICATION, true));
            mvpView.updateAccountNotifyText();
        }
    }

    /** After invalidateEmails has shown the accounts left: with none, the app starts again at onboarding. */
    public void onAccountDeleted() {
        ProfileItem profile = AccountUtil.getProfile();
        // A profile counts as empty only when it has neither accounts nor account storages.
        if (profile == null || (profile.getAccounts().isEmpty() && profile.getAccountStorages().isEmpty())) {
            mvpView.resetAndGoOnboarding();
        }
    }

    public void close() {
        // Queued changes are committed first, which also sets a flag. The screen finishes with a
        // plain false result only when no flag was set at all.
        if (!changes.isEmpty()) {
            commit();
        }
        if (resultFlags != 0) {
            mvpView.finishWithResultCode(resultFlags);
        } else {
            mvpView.finishWithResult(false);
        }
    }

    // ----- other screens and the app -----

    public void openDoNotDisturb(BaseActivity activity) {
        DisturbSettingActivity.start(activity, 2003);
    }

    public void openSwipeActions(BaseActivity activity) {
        SwipeActionsSettingActivity.start(activity);
    }

    public void openTerms() {
        mvpView.openTermsOfService();
    }

    public void openPolicy() {
        mvpView.openPrivacyPolicy();
    }

    public void sendFeedback() {
        String current = AccountUtil.getCurrentAccountId();
        // Feedback is sent from the current account, or else from the profile's first account;
        // with neither, nothing opens.
        AccountItem account = current == null ? null : AccountUtil.getAccount(current);
        ProfileItem profile = AccountUtil.getProfile();
        if (account == null && profile != null && !profile.getAccounts().isEmpty()) {
            account = profile.getAccounts().get(0);
        }
        if (account != null) {
            mvpView.openComposing(account);
        }
    }

    public void onEmailSent(Activity activity, String emailId, Intent data) {
        mvpView.showToast(R.string.thanks_for_feedback);
    }

    public void rateApp() {
        openStore();
    }

    public void joinTesting() {
        openStore();
    }

    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app for the market link, resolveActivity returns null and nothing starts, which
        // avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public void shareApp() {
        // The send intent and its chooser both carry FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when starting from a context that is not an activity.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.app_name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Optimising storage clears the app's cached files (downloads it can fetch again). */
    public void showOptimizeUsageOptions() {
        deleteChildren(context.getCacheDir());
        // Only the cache is emptied. Usage is measured again afterwards, so the shown total
        // reflects what was actually deleted.
        mvpView.showStorageUsage(sizeOf(context.getFilesDir()) + sizeOf(context.getCacheDir()));
    }

    /**
     * Works depth first: each child's contents go before the child, since File.delete fails on a
     * non-empty directory. The given directory itself stays, and failed deletes are ignored.
     */
    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
