/*
 * Declares what the settings presenter can ask of its screen. The set and update methods redraw a
 * row from a value the presenter passes or the view reads itself. The open methods show a dialog
 * or page, and the show methods fill the lists and the storage size. The finish methods end the
 * screen with its outcome.
 */
package nl.branorio.checkforhotmail.module.setting;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The settings screen: accounts, notifications, display, calendar, storage, lock and the app.
 */
public interface SettingContract {

    interface SettingView<P> extends BaseView<P> {
        void setShowUnreadIcon(boolean isShow);

        void setShowRelatedEmail(boolean isShow);

        void setShowFocusedOther(boolean isShow);

        void setNotificationEnabled(boolean isEnabled);

        void openFontSizeDialog();

        void openAccountNotifyDialog();

        void updateAccountNotifyText();

        void openAlertTypesDialog();

        void updateAlertTypesText();

        void updateDoNotDisturbText();

        void setAutoBccEnabled(boolean isEnabled);

        void openDefaultSortDialog();

        void updateDefaultSortText();

        void updateStyleModeButtons();

        void updateFontSizeText();

        void showAppVersion();

        /**
         * The total is in bytes: the presenter's sum over the app's files and cache directories.
         */
        void showStorageUsage(long totalUsage);

        void openTermsOfService();

        void openLicenseAgreement();

        void openPrivacyPolicy();

        void updateDefaultStartDayText(int startDay);

        void openDefaultViewDialog(int defaultView);

        void openDownloadPathDialog(int pathType, String internalPath, String externalPath);

        void updateDownloadPathText(String path);

        void updateDefaultViewText(int defaultView);

        void showAccounts(List<AccountItem> accounts);

        void showAccountStorages(List<AccountStorageItem> accounts);

        void resetAndGoOnboarding();

        void finishWithResult(boolean hasUpdate);

        /**
         * Receives the OR of the result flags gathered while the screen was open.
         */
        void finishWithResultCode(int resultCode);

        void openComposing(AccountItem account);

        void updateDefaultRemindText(int actionRemind, int time);

        void openStartWeekDialog(int defaultStartDay);

        /**
         * The presenter passes the minutes to check first and the row's action id second.
         */
        void openReminderDialog(int actionId, int remindId);

        /**
         * The presenter passes the lock switch first and the fingerprint switch last, with both
         * middle flags false.
         */
        void updateLockState(boolean isLocked, boolean isFingerPrintSupport, boolean hasFingerPrint, boolean isActive);
    }
}
