/*
 * Settings screen for mail, notification, calendar, lock and theme options, acting as the view in
 * a presenter-driven design. The presenter sets initial widget state through the set, update and
 * show methods here, and most taps are forwarded back to it. Popup dialogs built in this class
 * report through onAction or onCancel on this same activity, with an integer action id (0 to 5,
 * 20020, 20021) that picks which label to refresh before presenter.commit() runs. Child screens
 * return through onActivityResult, keyed by the 2001 to 2007 request codes used when they are
 * started. Shared values such as alert types, sort order, font size and ringtone are read and
 * written directly through PreferenceUtils keys, so the popups and the label updaters must use the
 * same keys and number codes.
 */
package nl.branorio.checkforhotmail.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.login.accountsetting.AccountSettingActivity;
import nl.branorio.checkforhotmail.module.login.chooselogin.ChooseLoginActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.module.setting.account.AccountDetailActivity;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceActivity;
import nl.branorio.checkforhotmail.module.setting.passcode.PassCodeActivity;
import nl.branorio.checkforhotmail.module.setting.reminderevent.ReminderEventActivity;
import nl.branorio.checkforhotmail.module.setting.webview.WebViewActivity;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;

/**
 * Plays three roles at once: the contract view the presenter drives, the ActionCallback every
 * popup in this class reports to, and the plain checked-change listener used only for cbLock.
 * cbLock gets that listener by hand rather than by annotation so that updateLockState can detach
 * it while it sets the box.
 */
public class SettingActivity extends BaseActivity<SettingPresenter>
        implements CompoundButton.OnCheckedChangeListener, ActionCallback<Object, ActionResultItem>,
        SettingContract.SettingView<SettingPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cbShowUnreadIcon)
    CheckBox cbShowUnreadIcon;
    @BindView(R.id.cbShowRelatedEmail)
    CheckBox cbShowRelatedEmail;
    @BindView(R.id.cbShowFocusedOther)
    CheckBox cbShowFocusedOther;
    @BindView(R.id.cbNotification)
    CheckBox cbNotification;
    @BindView(R.id.txtAccountNotify)
    TextView txtAccountNotify;
    @BindView(R.id.txtAlertTypes)
    TextView txtAlertTypes;
    @BindView(R.id.txtSound)
    TextView txtSound;
    @BindView(R.id.txtSoundTitle)
    TextView txtSoundTitle;
    @BindView(R.id.txtDoNotDisturb)
    TextView txtDoNotDisturb;
    @BindView(R.id.cbEnableAutoBCC)
    CheckBox cbEnableAutoBCC;
    @BindView(R.id.txtDefaultSort)
    TextView txtDefaultSort;
    @BindView(R.id.txtFontSize)
    TextView txtFontSize;
    @BindView(R.id.txtVersionCode)
    TextView txtVersion;
    @BindView(R.id.txtStorageUsage)
    TextView txtStorageUsage;
    @BindView(R.id.accountLayout)
    LinearLayout accountLayout;
    @BindView(R.id.txtDownloadPath)
    TextView txtDownloadPath;
    @BindView(R.id.txtDefaultView)
    TextView txtDefaultView;
    @BindView(R.id.txtDefaultRemindCreate)
    TextView txtDefaultRemindCreate;
    @BindView(R.id.txtDefaultRemindAllDay)
    TextView txtDefaultRemindAllDay;
    @BindView(R.id.tv_day_mode)
    TextView tvDayMode;
    @BindView(R.id.tv_night_mode)
    TextView tvNightMode;
    @BindView(R.id.txtDefaultStartDay)
    TextView txtDefaultStartDay;
    @BindView(R.id.accountStorageLayout)
    LinearLayout accountStorageLayout;
    @BindView(R.id.rlSound)
    View rlSound;
    @BindView(R.id.nsv_setting)
    NestedScrollView nsvSetting;
    /**
     * Bound to the do-not-disturb row layout despite the cb prefix; only its visibility is
     * changed, in setNotificationEnabled.
     */
    @BindView(R.id.rlDoNotDisturb)
    LinearLayout cbDoNotDisturb;
    @BindView(R.id.rlAlertTypes)
    LinearLayout rlAlertTypes;
    @BindView(R.id.rlAccountNotify)
    LinearLayout rlAccountNotify;

    //fingerprint
    @BindView(R.id.cbLock)
    CheckBox cbLock;
    /**
     * Shown only when locking is on, fingerprint is supported and one is enrolled; updateLockState
     * decides this.
     */
    @BindView(R.id.cbFingerprint)
    CheckBox cbFingerprint;
    /**
     * Visible only while notifications are off, the reverse of the notification option rows.
     */
    @BindView(R.id.llNotifyDescription)
    LinearLayout llNotifyDescription;
    @BindView(R.id.txtLockDescription)
    TextView txtLockDescription;
    @BindView(R.id.lnLockLayout)
    View lnLockLayout;
    @BindView(R.id.llFingerprintDescription)
    LinearLayout llFingerprintDescription;
    @BindView(R.id.fingerPrintLayout)
    View fingerPrintLayout;
    @BindView(R.id.llLockDescription)
    LinearLayout llLockDescription;

    /**
     * Gives the base activity the message resource it asks for; here it is the notice about
     * granting permission to change the download path.
     */
    @Override
    public int getSettingsMessage() {
        return R.string.need_grant_permission_to_change_download_path;
    }

    /**
     * Starts this screen for a result; finishWithResult sets RESULT_OK only when the presenter
     * reports an update, so otherwise the caller receives the default RESULT_CANCELED.
     */
    public static void start(BaseActivity activity, int requestCode) {
        activity.startForResult(SettingActivity.class, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AnalyticsUtils.logScreen(this, "Settings");
        setSupportActionBar(toolbar);
        setupActionBar();
        // Settings are loaded before cbLock gets its listener, so if the load checks cbLock it
        // does not reach onCheckedChanged and start the passcode flow.
        presenter.loadSettings();
        cbLock.setOnCheckedChangeListener(this);
        // Restores the offset stored under key_scroll_y by onSaveInstanceState, which matters
        // after recreate() on theme or font changes; on a fresh start the bundle is null and the
        // view stays at the top.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_scroll_y")) {
            nsvSetting.scrollTo(0,savedInstanceState.getInt("key_scroll_y"));
        }

        loadRingtoneName();
    }

    /**
     * An empty or missing stored name shows the default-item label, in step with getRingtoneUri,
     * which falls back to the system notification tone when the stored uri is empty.
     */
    private void loadRingtoneName() {
        String ringtoneName = PreferenceUtils.getString(KEY_RINGTONE_NAME, "");
        if (TextUtils.isEmpty(ringtoneName)) {
            txtSound.setText(R.string.title_default_list_item);
        } else {
            txtSound.setText(ringtoneName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the value is in the bundle that onCreate reads after a recreate.
        outState.putInt("key_scroll_y", nsvSetting.getScrollY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupActionBar() {
        // Returns early when no action bar is set; otherwise the up arrow is routed through
        // onOptionsItemSelected to presenter.close().
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_navigation);
    }

    @Override
    public void setShowUnreadIcon(boolean isShow) {
        cbShowUnreadIcon.setChecked(isShow);
    }

    @Override
    public void setShowRelatedEmail(boolean isShow) {
        cbShowRelatedEmail.setChecked(isShow);
    }

    @Override
    public void setShowFocusedOther(boolean isShow) {
        cbShowFocusedOther.setChecked(isShow);
    }

    @Override
    public void setNotificationEnabled(boolean isEnabled) {
        cbNotification.setChecked(isEnabled);
        // The description row is the reverse of the option rows: notifications off shows only the
        // description, on shows the four option rows.
        llNotifyDescription.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        int visible = isEnabled ? View.VISIBLE : View.GONE;
        rlAccountNotify.setVisibility(visible);
        rlAlertTypes.setVisibility(visible);
        cbDoNotDisturb.setVisibility(visible);
        rlSound.setVisibility(visible);
        // The account-notify row is hidden again when the profile holds a single account, since
        // there is nothing to choose: 1 account gives GONE, 2 or more VISIBLE; a null profile or
        // empty list leaves it VISIBLE.
        if (isEnabled) {
            ProfileItem profile = AccountUtil.getProfile();
            if (profile != null) {
                List<AccountItem> accountItems = profile.getAccounts();
                if (accountItems != null && !accountItems.isEmpty()) {
                    if (accountItems.size() < 2) {
                        rlAccountNotify.setVisibility(View.GONE);
                    } else {
                        rlAccountNotify.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void openFontSizeDialog() {
        openFontSizePopup(getString(R.string.setting_font_size), this);
    }

    @Override
    public void openAccountNotifyDialog() {
        openAccountSelectDialog(getString(R.string.setting_account_notify), this);
    }

    @Override
    public void updateAccountNotifyText() {
        // Counts the accounts whose id has notifications enabled and passes that count, then the
        // total, to text_account_to_notify; 3 accounts with 2 enabled give (2, 3). Only account
        // ids are counted, not the calendar ids the account dialog also saves.
        List<AccountItem> accountItems = AccountUtil.getProfile().getAccounts();
        int total = accountItems.size();
        int selected = 0;
        for (int i = 0; i < total; i++) {
            AccountItem account = accountItems.get(i);
            if (AccountUtil.isNotifyEnabled(account.getId())) {
                selected++;
            }
        }
        String strText = getString(R.string.text_account_to_notify, selected, total);
        txtAccountNotify.setText(strText);
    }

    @Override
    public void openAlertTypesDialog() {
        // The array order is the contract with openAlertTypesPopup: index 0 sound, 1 vibration, 2
        // LED. Each key reads as true when never saved.
        boolean[] values = new boolean[]{PreferenceUtils.getBoolean("key_alert_sound", true),
                PreferenceUtils.getBoolean("key_alert_vibration", true), PreferenceUtils.getBoolean("key_alert_led", true)};
        openAlertTypesPopup(getString(R.string.setting_alert_types), values, this);
    }

    @Override
    public void updateAlertTypesText() {
        // Builds a comma-joined list of the enabled alert kinds. A separator is added only when
        // text already exists, so sound off with vibration and LED on gives the vibration and LED
        // labels with no leading comma; all three off gives an empty label.
        String strText = "";
        boolean isSoundEnabled = PreferenceUtils.getBoolean("key_alert_sound", true);
        if (isSoundEnabled) {
            strText += getString(R.string.text_notification_sound);
        }

        // The sound row is greyed when sound alerts are off, which matches changeSound ignoring
        // taps in that state.
        int subtitleColor;
        if (isSoundEnabled) {
            subtitleColor = ThemeUtils.getColorFromAttr(this, R.attr.black_white);
        } else {
            //disable color
            subtitleColor = ContextCompat.getColor(this, R.color.gray_text_9c);
        }
        txtSoundTitle.setTextColor(subtitleColor);
        txtSound.setTextColor(subtitleColor);

        if (PreferenceUtils.getBoolean("key_alert_vibration", true)) {
            if (!strText.isEmpty()) strText += ", ";
            strText += getString(R.string.text_notification_vibration);
        }
        if (PreferenceUtils.getBoolean("key_alert_led", true)) {
            if (!strText.isEmpty()) strText += ", ";
            strText += getString(R.string.text_notification_led);
        }

        txtAlertTypes.setText(strText);
    }

    @Override
    public void updateDoNotDisturbText() {
        // Defaults to off when the key was never saved.
        boolean isOn = PreferenceUtils.getBoolean("key_disturb_on_off", false);
        txtDoNotDisturb.setText(isOn ? R.string.on : R.string.off);
    }

    @Override
    public void setAutoBccEnabled(boolean isEnabled) {
        cbEnableAutoBCC.setChecked(isEnabled);
    }

    @Override
    public void openDefaultSortDialog() {
        openDefaultSortPopup(getString(R.string.setting_default_sort), this);
    }

    @Override
    public void updateDefaultSortText() {
        // Sort codes 800 to 803 map to the date, sender name, size and subject labels, with 800 as
        // the default; any other stored value leaves the previous text unchanged.
        switch (PreferenceUtils.getInt("key_default_sort", 800)) {
            case 800:
                txtDefaultSort.setText(R.string.setting_date);
                break;
            case 801:
                txtDefaultSort.setText(R.string.setting_sender_name);
                break;
            case 802:
                txtDefaultSort.setText(R.string.sort_size);
                break;
            case 803:
                txtDefaultSort.setText(R.string.setting_subject);
                break;
        }
    }

    @Override
    public void updateStyleModeButtons() {
        // Mode 0 is treated as day and any other value as night. The chosen button gets the
        // selected background, white text and selected icon; the other gets the unselected set.
        if (ThemeUtils.getThemeMode() == 0) {
            tvDayMode.setBackgroundResource(R.drawable.bg_btn_day_mode_setting_selected);
            tvDayMode.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvDayMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_day_mode_selected, 0, 0, 0);
            tvNightMode.setBackgroundResource(R.drawable.bg_btn_night_mode_setting_unselect);
            tvNightMode.setTextColor(ContextCompat.getColor(this, R.color.night_mode_buttom_setting));
            tvNightMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_night_mode, 0, 0, 0);
        } else {
            tvDayMode.setBackgroundResource(R.drawable.bg_btn_day_mode_setting_unselect);
            tvDayMode.setTextColor(ContextCompat.getColor(this, R.color.night_mode_buttom_setting));
            tvDayMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_day_mode, 0, 0, 0);
            tvNightMode.setBackgroundResource(R.drawable.bg_btn_night_mode_setting_selected);
            tvNightMode.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvNightMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_night_mode_selected, 0, 0, 0);
        }
    }

    @Override
    public void updateFontSizeText() {
        // Font size codes 0 to 2, the same range as the seek bar in openFontSizePopup; 1 is the
        // default, and any other value leaves the text unchanged.
        switch (PreferenceUtils.getInt("key_font_size", 1)) {
            case 0:
                txtFontSize.setText(R.string.setting_font_size_small);
                break;
            case 1:
                txtFontSize.setText(R.string.setting_font_size_normal);
                break;
            case 2:
                txtFontSize.setText(R.string.setting_font_size_large);
                break;
        }
    }

    @Override
    public void showAppVersion() {
        try {
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // whatever it already showed.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText(getString(R.string.setting_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showStorageUsage(long totalUsage) {
        String strStorage = FileUtils.formatSize(totalUsage);
        txtStorageUsage.setText(strStorage);
    }

    @Override
    public void openTermsOfService() {
        // The three legal pages all open WebViewActivity; only the extra_type value in the bundle
        // differs between these three methods.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 5001);
        WebViewActivity.launch(this, bundle);
    }

    @Override
    public void openLicenseAgreement() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 5003);
        WebViewActivity.launch(this, bundle);
    }

    @Override
    public void openPrivacyPolicy() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 5002);
        WebViewActivity.launch(this, bundle);
    }

    @Override
    protected void injectDependencies() {
        // Passes this activity into SettingModule and injects this activity's fields through the
        // generated Dagger component.
        SettingComponent.builder()
                        .appComponent(getAppComponent())
                        .settingModule(new SettingModule(this))
                        .build()
                        .inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does not finish the screen here; it defers to presenter.close(), as back
        // does, and the screen ends through finishWithResult or finishWithResultCode.
        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.close();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only by way of the presenter.
        presenter.close();
    }

    @OnCheckedChanged(R.id.cbShowUnreadIcon)
    public void onCheckChangedShowUnreadIcon(CompoundButton compoundButton, boolean isChecked) {
        presenter.setShowUnreadIcon(isChecked);
        // The app widget badge is refreshed right after the setting is saved, so it reflects the
        // new choice.
        AppWidgetUtil.updateBadge(this);
    }

    @OnCheckedChanged(R.id.cbShowRelatedEmail)
    public void onCheckedChangedShowRelatedEmail(CompoundButton compoundButton, boolean isChecked) {
        presenter.setShowRelatedEmail(isChecked);
    }

    @OnCheckedChanged(R.id.cbShowFocusedOther)
    public void onCheckedChangedShowFocusedOther(CompoundButton compoundButton, boolean isChecked) {
        presenter.setShowFocusedOther(isChecked);
    }

    @OnCheckedChanged(R.id.cbNotification)
    public void onCheckChangeNotification(CompoundButton compoundButton, boolean isChecked) {
        presenter.setNotificationEnabled(isChecked);
    }

    @OnClick(R.id.rlAccountNotify)
    public void onAccountNotify() {
        presenter.onAccountNotifyClicked();
    }

    public static final String KEY_RINGTONE_NAME = "key_ringtone_name";
    public static final String KEY_RINGTONE_URI = "key_ringtone_uri";

    /**
     * Static so other code can get the notification sound without this screen; an empty stored uri
     * falls back to the system's actual default notification ringtone, otherwise the stored string
     * is parsed.
     */
    public static Uri getRingtoneUri(Context context) {
        String uri = PreferenceUtils.getString(KEY_RINGTONE_URI, "");
        if (TextUtils.isEmpty(uri)) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        } else {
            return Uri.parse(uri);
        }
    }

    @OnClick(R.id.rlSound)
    public void changeSound() {
        // Taps are ignored while sound alerts are off. The picker is given the current sound uri,
        // and the lambda passes a name and uri on to saveRingtone.
        if (PreferenceUtils.getBoolean("key_alert_sound", true)) {
            Uri sound = getRingtoneUri(this);
            new com.e.a.RingtonePickerDialog.Builder(this, getSupportFragmentManager())
                    .a(sound)
                    .a(true)
                    .b(true)
                    .addRingtoneType(RingtoneManager.TYPE_NOTIFICATION)
                    .a(R.string.ringtone_action)
                    .a((name, uri) -> saveRingtone(name, uri))
                    .a();
        }
    }

    /**
     * Name and uri are stored together so loadRingtoneName and getRingtoneUri agree; the label
     * updates at once without a reload.
     */
    private void saveRingtone(String name, Uri ringTone) {
        PreferenceUtils.saveString(KEY_RINGTONE_NAME, name);
        PreferenceUtils.saveString(KEY_RINGTONE_URI, ringTone.toString());
        txtSound.setText(name);
    }

    @OnClick(R.id.rlAlertTypes)
    public void onAlertTypes() {
        presenter.onAlertTypesClicked();
    }

    @OnClick(R.id.rlDoNotDisturb)
    public void onClickDoNotDisturb() {
        presenter.openDoNotDisturb(SettingActivity.this);
    }

    @Override
    public void onAction(int action, ActionResultItem resultItem, Object data, Dialog dialog) {
        // One callback for every popup here. Ids 0 and 1 refresh their labels and push the notify
        // config to the wear service, 2 refreshes the sort label, and 3 recreates the screen so a
        // new font size takes effect. 4 and 5 read an Integer from resultItem.result and store it
        // through the presenter, and 20020 and 20021 pass a ReminderOption.
        switch (action) {
            case 0:
                updateAccountNotifyText();
                WearService.syncNotifyConfig(this);
                break;
            case 1:
                updateAlertTypesText();
                WearService.syncNotifyConfig(this);
                break;
            case 2:
                updateDefaultSortText();
                break;
            case 3:
                recreate();
                break;
            case 4:
                // For example, tapping Monday sends a result of 2, so presenter.setStartDay(2)
                // stores it and the label becomes the Monday text.
                presenter.setStartDay((Integer) resultItem.result);
                updateDefaultStartDayText((Integer) resultItem.result);
                break;
            case 5:
                presenter.setDefaultView((Integer) resultItem.result);
                updateDefaultViewText((Integer) resultItem.result);
                break;
            case 20020:
            case 20021:
                presenter.setDefaultReminder(action, (ReminderOption) resultItem.result);
                break;
        }

        // The dismiss and the presenter.commit() after the switch run for every id, including ids
        // no case handles.
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter.commit();
    }

    @Override
    public void updateDefaultStartDayText(int startDay) {
        // 1 is Sunday and 2 is Monday, the same codes the start-week popup sends; any other value
        // leaves the label unchanged.
        switch (startDay) {
            case 1:
                txtDefaultStartDay.setText(R.string.setting_sunday);
                break;
            case 2:
                txtDefaultStartDay.setText(R.string.setting_monday);
                break;
        }
    }

    @Override
    public void openDefaultViewDialog(int defaultView) {
        // Uses action id 5, which onAction handles by storing and showing the chosen view.
        openDefaultViewPopup(5, defaultView, this);
    }

    @Override
    public void openDownloadPathDialog(int pathType, String internalPath, String externalPath) {
        View dialogContent = View.inflate(this, R.layout.popup_change_download_path, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogContent)
                .create();
        // The three arrays run in parallel: index 0 is the internal row, index 1 the external row.
        RadioButton[] cbCheckBoxes = new RadioButton[]{
                ButterKnife.findById(dialogContent, R.id.cbInternal),
                ButterKnife.findById(dialogContent, R.id.cbExternal)
        };
        TextView[] txtPaths = new TextView[]{
                ButterKnife.findById(dialogContent, R.id.txtInternal),
                ButterKnife.findById(dialogContent, R.id.txtExternal)
        };
        View[] layoutViews = new View[]{
                ButterKnife.findById(dialogContent, R.id.internalLayout),
                ButterKnife.findById(dialogContent, R.id.externalLayout)
        };
        // With no external path, only the internal row shows, pre-checked, and tapping it just
        // closes the dialog. Otherwise pathType picks the checked radio (0 internal, 1 external),
        // and tapping either row stores that type and path.
        if (externalPath == null) {
            layoutViews[1].setVisibility(View.GONE);
            cbCheckBoxes[0].setChecked(true);
            txtPaths[0].setText(internalPath);
            layoutViews[0].setOnClickListener(v -> alertDialog.dismiss());

        } else {
            cbCheckBoxes[0].setChecked(pathType == 0);
            cbCheckBoxes[1].setChecked(pathType == 1);
            txtPaths[0].setText(internalPath);
            txtPaths[1].setText(externalPath);
            layoutViews[0].setOnClickListener(v -> chooseInternalPath(internalPath, alertDialog, v));
            layoutViews[1].setOnClickListener(v -> chooseExternalPath(externalPath, alertDialog, v));
        }
        alertDialog.show();
    }

    /**
     * Type 0 for internal and 1 for external match the pathType numbering in
     * openDownloadPathDialog.
     */
    private void chooseInternalPath(String internal, AlertDialog dialog, View v) {
        presenter.setDownloadPath(0, internal);
        dialog.dismiss();
    }

    private void chooseExternalPath(String external, AlertDialog dialog, View v) {
        presenter.setDownloadPath(1, external);
        dialog.dismiss();
    }

    @Override
    public void updateDownloadPathText(String path) {
        txtDownloadPath.setText(path);
    }

    @Override
    public void updateDefaultViewText(int defaultView) {
        // Any value that is not DAY, WEEK or MONTH, LIST included, shows the list label.
        if (defaultView == CalendarLayoutUtils.CalendarViewMode.DAY.value) {
            txtDefaultView.setText(R.string.setting_default_view_day);
        } else if (defaultView == CalendarLayoutUtils.CalendarViewMode.WEEK.value) {
            txtDefaultView.setText(R.string.setting_default_view_week);
        } else if (defaultView == CalendarLayoutUtils.CalendarViewMode.MONTH.value) {
            txtDefaultView.setText(R.string.setting_default_view_month);
        } else {
            txtDefaultView.setText(R.string.setting_default_view_list);
        }
    }

    @Override
    public void showAccounts(List<AccountItem> accounts) {
        // The layout is cleared first so repeated calls do not duplicate rows.
        accountLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (AccountItem account : accounts) {
            View itemView = createAccountView(inflater, account, account.getName(),
                    account.getEmail());
            accountLayout.addView(itemView);
        }
        // The trailing row is built from an empty AccountItem; its empty email makes
        // createAccountView inflate the add-account layout, and its type sends the add tap to
        // ChooseLoginActivity.
        View itemView = createAccountView(inflater, new AccountItem(), "", "");
        accountLayout.addView(itemView);
    }

    @Override
    public void showAccountStorages(List<AccountStorageItem> accounts) {
        accountStorageLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (AccountStorageItem account : accounts) {
            View itemView = createAccountView(inflater, account, account.getName(),
                    account.getEmail());
            accountStorageLayout.addView(itemView);
        }
        // The trailing empty AccountStorageItem gives an add row whose type sends the tap to
        // OutlookLoginActivity instead.
        View itemView = createAccountView(inflater, new AccountStorageItem(), "", "");
        accountStorageLayout.addView(itemView);
    }

    @Override
    public void resetAndGoOnboarding() {
        AccountUtil.resetAll(this);
        OnBoardingActivity.start(this);
    }

    @Override
    public void finishWithResult(boolean hasUpdate) {
        if (hasUpdate) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void finishWithResultCode(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void openComposing(AccountItem account) {
        // Request code 2004 brings the sent email's id back into onActivityResult, which hands it
        // to presenter.onEmailSent.
        ComposingActivity.launchCompose(this, account.getId(), 2004);
    }

    /**
     * The email picks the layout: empty or null gives the add row, otherwise the account row with
     * name, email and an avatar of initials on an email-based background. The tag is kept so
     * openAccountScreen can choose the target screen by its type.
     */
    private View createAccountView(LayoutInflater inflater, Object tag, String name,
                                   String email) {
        final View itemView;
        if (TextUtils.isEmpty(email)) {
            itemView = inflater.inflate(R.layout.item_add_account, accountLayout, false);
            itemView.setOnClickListener(v -> onAddAccountClick(tag, v));
        } else {
            itemView = inflater.inflate(R.layout.item_account, accountLayout, false);
            itemView.setOnClickListener(v -> onAccountClick(tag, v));

            TextView txtName = ButterKnife.findById(itemView, R.id.txtName);
            txtName.setText(name);

            TextView txtEmail = ButterKnife.findById(itemView, R.id.txtEmail);
            txtEmail.setText(email);

            TextView imgAvatar = ButterKnife.findById(itemView, R.id.imgAvatar);
            imgAvatar.setText(EventColors.getInitials(name));
            imgAvatar.setBackgroundResource(EventColors.getAvatarBackground(email));
        }
        return itemView;
    }

    private void onAddAccountClick(Object tag, View v) {
        openAccountScreen(tag, true);
    }

    private void onAccountClick(Object tag, View v) {
        openAccountScreen(tag, false);
    }

    /**
     * Adding an AccountItem goes to ChooseLoginActivity with 2002 and adding a storage item goes
     * to OutlookLoginActivity with 2007; editing either goes to AccountDetailActivity with 2001. A
     * tag of any other type does nothing.
     */
    private void openAccountScreen(Object tag, boolean isAdd) {
        if (isAdd) {
            //add new account
            if (tag instanceof AccountItem) {
                ChooseLoginActivity.start(this, 2002);
            } else if (tag instanceof AccountStorageItem) {
                OutlookLoginActivity.startLogin(this, 2007);
            }

        } else {
            //update account
            if (tag instanceof AccountItem) {
                AccountDetailActivity.startForResult(this, (AccountItem) tag,
                        2001);
            } else if (tag instanceof AccountStorageItem) {
                AccountDetailActivity.startStorageForResult(this, (AccountStorageItem) tag,
                        2001);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled request code returns without calling super except 2005, which breaks, so
        // the base class also sees the passcode result; unlisted codes also reach super.
        switch (requestCode) {
            case 2001:
                // Result 13 carries the deleted account's id in result_deleted_account_id; the
                // wear service drops it, then the presenter commits, invalidates emails and
                // handles the deletion. Result 14 only adds result flag 1102 and commits.
                if (resultCode == 13) {
                    String accountId = data.getStringExtra("result_deleted_account_id");
                    WearService.removeAccount(this, accountId);
                    //account deleted -> commit and invalidate all emails
                    presenter.commit();
                    presenter.invalidateEmails();
                    presenter.onAccountDeleted();
                } else if (resultCode == 14) {
                    presenter.addResultFlag(1102);
                    presenter.commit();
                }
                return;
            case 2002:
                if (resultCode == RESULT_OK) {
                    // The new account's id comes back in result_extra_account_id and is handed to
                    // AccountSettingActivity.finishFlow with 1003 before the commit and email
                    // invalidation.
                    String accountId = data.getStringExtra("result_extra_account_id");
                    //launch account setting screen
                    AccountSettingActivity.finishFlow(this, accountId, 1003);
                    //commit and invalidate all emails
                    presenter.commit();
                    presenter.invalidateEmails();
                    WearService.removeAccount(this, null);
                }
                return;
            case 2003:
                // Only result code 909090 refreshes the do-not-disturb label; any other result
                // leaves it as it was.
                if (resultCode == 909090) {
                    updateDoNotDisturbText();
                }
                return;
            case 2004:
                if (resultCode == RESULT_OK) {
                    String emailId = data.getStringExtra("result_new_email_id");
                    presenter.onEmailSent(this, emailId, data);
                }
                return;
            case 2005:
                // Cancelling turns the lock off only when no passcode has been stored yet, so
                // cancelling a change to an existing passcode keeps the lock on; OK turns the lock
                // on.
                if (resultCode == RESULT_CANCELED) {
                    if (!PreferenceUtils.getBoolean("key_has_pass_code", false)) {
                        presenter.setLockEnabled(false);
                    }
                } else if (resultCode == RESULT_OK) {
                    presenter.setLockEnabled(true);
                }
                break;
            case 2006:
                if (resultCode == RESULT_OK) {
                    // The returned data string is shown as is as the new download path label.
                    updateDownloadPathText(data.getDataString());
                }
                return;
            case 2007:
                if (resultCode == RESULT_OK) {
                    presenter.commit();
                    presenter.invalidateEmails();
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(int actionId, ActionResultItem data, Object extraData, Dialog dialog) {
        // Dismisses unconditionally; the cancel helpers in this class all pass the dialog they
        // belong to.
        dialog.dismiss();
    }

    @Override
    public void updateDefaultRemindText(int actionRemind, int time) {
        //find out the reminder label
        int minutes = 0;
        // Finds the option whose value equals time and takes its minutes; if none matches, minutes
        // stays 0 and 0 minutes is formatted.
        for (ReminderOption reminderOption : ReminderOption.values()) {
            if (reminderOption.value == time) {
                minutes = reminderOption.minutes;
                break;
            }
        }

        // 20020 sets the create-event label and 20021 the all-day label, the same ids
        // onDefaultRemindCreate and onDefaultRemindAllDay pass to the presenter.
        switch (actionRemind) {
            case 20020:
                txtDefaultRemindCreate.setText(EventColors.formatReminderTime(minutes));
                break;
            case 20021:
                txtDefaultRemindAllDay.setText(EventColors.formatReminderTime(minutes));
                break;
        }
    }

    @Override
    public void openStartWeekDialog(int defaultStartDay) {
        openStartWeekPopup(4, defaultStartDay, this);
    }

    private void openStartWeekPopup(int action, int startDay, ActionCallback actionCallback) {
        // When createDialog returns null, nothing opens and no callback fires.
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_start_week);
        if (dialog != null) {
            Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel);
            ImageView rbMonday = (ImageView) dialog.findViewById(R.id.rbMonday);
            ImageView rbSunday = (ImageView) dialog.findViewById(R.id.rbSunday);
            // Only the check image of the current day is shown: 1 shows Sunday's, 2 Monday's;
            // other values keep the layout's own visibility.
            switch (startDay) {
                case 1:
                    rbMonday.setVisibility(View.GONE);
                    rbSunday.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rbMonday.setVisibility(View.VISIBLE);
                    rbSunday.setVisibility(View.GONE);
                    break;
            }

            LinearLayout llMonday = (LinearLayout) dialog.findViewById(R.id.llMonday);
            LinearLayout llSunday = (LinearLayout) dialog.findViewById(R.id.llSunday);
            llMonday.setOnClickListener(v -> selectMonday(dialog, actionCallback, action, v));
            llSunday.setOnClickListener(v -> selectSunday(dialog, actionCallback, action, v));
            cancelButton.setOnClickListener(v -> cancelStartWeek(actionCallback, action, dialog, v));
            dialog.show();
        }
    }

    /**
     * Monday is sent as 2 and Sunday as 1, the same codes updateDefaultStartDayText and
     * openStartWeekPopup use.
     */
    static void selectMonday(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(4, 2), null, dialog);
    }

    static void selectSunday(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(4, 1), null, dialog);
    }

    /**
     * Passes the popup's action id to onCancel, which only dismisses.
     */
    static void cancelStartWeek(ActionCallback actionCallback, int action, Dialog dialog, View v) {
        actionCallback.onCancel(action, null, null, dialog);
    }

    private void openDefaultViewPopup(int action, int defaultView, ActionCallback actionCallback) {
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_default_event_view);
        if (dialog != null) {
            Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel);
            ImageView rbDay = (ImageView) dialog.findViewById(R.id.rbDay);
            ImageView rbWeek = (ImageView) dialog.findViewById(R.id.rbWeek);
            ImageView rbMonth = (ImageView) dialog.findViewById(R.id.rbMonth);
            ImageView rbList = (ImageView) dialog.findViewById(R.id.rbList);

            // All four checks are hidden first and then the one matching defaultView is shown;
            // unlike updateDefaultViewText, an unknown value shows no check at all.
            rbDay.setVisibility(View.GONE);
            rbWeek.setVisibility(View.GONE);
            rbMonth.setVisibility(View.GONE);
            rbList.setVisibility(View.GONE);

            if (defaultView == CalendarLayoutUtils.CalendarViewMode.DAY.value) {
                rbDay.setVisibility(View.VISIBLE);
            }
            if (defaultView == CalendarLayoutUtils.CalendarViewMode.WEEK.value) {
                rbWeek.setVisibility(View.VISIBLE);
            }
            if (defaultView == CalendarLayoutUtils.CalendarViewMode.MONTH.value) {
                rbMonth.setVisibility(View.VISIBLE);
            }
            if (defaultView == CalendarLayoutUtils.CalendarViewMode.LIST.value) {
                rbList.setVisibility(View.VISIBLE);
            }

            LinearLayout llDay = (LinearLayout) dialog.findViewById(R.id.llDay);
            LinearLayout llWeek = (LinearLayout) dialog.findViewById(R.id.llWeek);
            LinearLayout llMonth = (LinearLayout) dialog.findViewById(R.id.llMonth);
            LinearLayout llList = (LinearLayout) dialog.findViewById(R.id.llList);

            llDay.setOnClickListener(v -> selectDayView(dialog, actionCallback, action, v));
            llWeek.setOnClickListener(v -> selectWeekView(dialog, actionCallback, action, v));
            llMonth.setOnClickListener(v -> selectMonthView(dialog, actionCallback, action, v));
            llList.setOnClickListener(v -> selectListView(dialog, actionCallback, action, v));
            cancelButton.setOnClickListener(v -> cancelDefaultView(actionCallback, action, dialog, v));
            dialog.show();
        }
    }

    /**
     * Each of the four view helpers sends the CalendarViewMode value that onAction case 5 stores
     * and shows.
     */
    static void selectDayView(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(5, CalendarLayoutUtils.CalendarViewMode.DAY.value),
                null, dialog);
    }

    static void selectWeekView(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(5, CalendarLayoutUtils.CalendarViewMode.WEEK.value),
                null, dialog);
    }

    static void selectMonthView(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(5, CalendarLayoutUtils.CalendarViewMode.MONTH.value),
                null, dialog);
    }

    static void selectListView(Dialog dialog, ActionCallback actionCallback, int action, View v) {
        dialog.dismiss();
        actionCallback.onAction(action, new ActionResultItem(5, CalendarLayoutUtils.CalendarViewMode.LIST.value),
                null, dialog);
    }

    static void cancelDefaultView(ActionCallback actionCallback, int action, Dialog dialog, View v) {
        actionCallback.onCancel(action, null, null, dialog);
    }

    private void openAccountSelectDialog(String title, ActionCallback actionCallback) {
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_show_list_account);
        if (dialog != null) {
            TextView mTV_Title = dialog.findViewById(R.id.tv_title);
            mTV_Title.setText(title);
            TextView cancelButton = dialog.findViewById(R.id.bt_cancel);
            TextView confirmButton = dialog.findViewById(R.id.bt_ok);

            RecyclerView rv_account = dialog.findViewById(R.id.rv_account);
            rv_account.setLayoutManager(new LinearLayoutManager(this));
            rv_account.setHasFixedSize(true);

            // Builds a two-level tree: one root per account, keyed "root" plus its id and labelled
            // with its email, whose children are an "Emails" entry under the account id and one
            // entry per calendar under the calendar id. Each child starts checked if
            // AccountUtil.isNotifyEnabled is true for that id.
            List<CalendarSelectorAdapter.CalendarEntry> calendarEntries = new ArrayList<>();
            List<AccountItem> accounts = AccountUtil.getProfile().getAccounts();
            for (AccountItem account : accounts) {
                String accountName = account.getEmail();
                String accountId = account.getId();
                List<CalendarSelectorAdapter.CalendarEntry> accountEntries = new ArrayList<>();
                boolean selected = AccountUtil.isNotifyEnabled(accountId);
                accountEntries.add(new CalendarSelectorAdapter.CalendarEntry(accountId,
                        new CalendarItem(accountId, "Emails"), selected));

                List<CalendarItem> calendars = account.getCalendars();
                if (calendars != null && !calendars.isEmpty()) {
                    for (CalendarItem calendar : calendars) {
                        //replace calendar name by account name for default calendar
                        String name = calendar.isDefaultCalendar ? accountName : calendar.name;
                        boolean isCalendarSelected = AccountUtil.isNotifyEnabled(calendar.id);
                        accountEntries.add(new CalendarSelectorAdapter.CalendarEntry(calendar.id,
                                new CalendarItem(calendar.id, String.format("Calendar events (%s)", name)),
                                isCalendarSelected));
                    }

                }
                // The root carries its children list, which saveCalendarSelection walks later.
                calendarEntries.add(new CalendarSelectorAdapter.CalendarEntry(accountName, "root" + accountId,
                        accountName, accountEntries));
            }

            //expand the first account by default
            calendarEntries.get(0).expanded = true;
            // The first account is expanded by hand by inserting its children right after it at
            // index 1. Roots [A, B], where A has Emails and one calendar, become [A, A Emails, A
            // calendar, B].
            List<CalendarSelectorAdapter.CalendarEntry> calendarEntries0 = calendarEntries.get(0).children;
            calendarEntries.addAll(1, calendarEntries0);

            // The inserted entries are the same objects as the first root's children, so a state
            // change made on a visible row is what saveCalendarSelection reads.
            CalendarSelectorAdapter adapter = new CalendarSelectorAdapter(calendarEntries);
            adapter.hideColors();
            rv_account.setAdapter(adapter);
            confirmButton.setOnClickListener(v -> saveCalendarSelection(calendarEntries, actionCallback, dialog, v));
            cancelButton.setOnClickListener(v -> cancelCalendarDialog(actionCallback, dialog, v));
            dialog.show();
        }
    }

    /**
     * Only entries with children are walked, and each child's selected flag is written under its
     * id, the account id for Emails and the calendar id otherwise. Action 0 then refreshes the
     * count label and syncs the wear config.
     */
    private static void saveCalendarSelection(List<CalendarSelectorAdapter.CalendarEntry> calendarEntries,
                                              ActionCallback actionCallback, Dialog dialog, View v) {
        //save the notify selection of every account and calendar
        for (CalendarSelectorAdapter.CalendarEntry account : calendarEntries) {
            if (account.getChildCount() > 0) {
                for (CalendarSelectorAdapter.CalendarEntry calendar : account.children) {
                    AccountUtil.setNotifyEnabled(calendar.id, calendar.selected);
                }
            }
        }
        actionCallback.onAction(0, null, null, dialog);
    }

    static void cancelCalendarDialog(ActionCallback actionCallback, Dialog dialog, View v) {
        actionCallback.onCancel(0, null, null, dialog);
    }

    /**
     * data must be a boolean array of at least three items in the order sound, vibration, LED, as
     * openAlertTypesDialog builds it.
     */
    private void openAlertTypesPopup(String title, Object data, ActionCallback actionCallback) {
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_alert_types);
        if (dialog != null) {
            TextView mTV_Title = dialog.findViewById(R.id.tv_title);
            mTV_Title.setText(title);
            TextView cancelButton = dialog.findViewById(R.id.bt_cancel);
            TextView confirmButton = dialog.findViewById(R.id.bt_ok);

            CheckBox cbSound = dialog.findViewById(R.id.cbSound);
            CheckBox cbVibration = dialog.findViewById(R.id.cbVibration);
            CheckBox cbLED = dialog.findViewById(R.id.cbLED);
            boolean[] values = (boolean[]) data;
            cbSound.setChecked(values[0]);
            cbVibration.setChecked(values[1]);
            cbLED.setChecked(values[2]);

            confirmButton.setOnClickListener(v -> saveAlertTypes(cbSound, cbVibration, cbLED,
                    actionCallback, dialog, v));
            cancelButton.setOnClickListener(v -> cancelAlertTypes(actionCallback, dialog, v));
            dialog.show();
        }
    }

    /**
     * presenter.commit() runs here before the three preferences are written, and onAction(1)
     * commits again after the label refresh.
     */
    final void saveAlertTypes(CheckBox cbSound, CheckBox cbVibration, CheckBox cbLED,
                              ActionCallback actionCallback, Dialog dialog, View clickView) {
        presenter.commit();
        PreferenceUtils.saveBoolean("key_alert_sound", cbSound.isChecked());
        PreferenceUtils.saveBoolean("key_alert_vibration", cbVibration.isChecked());
        PreferenceUtils.saveBoolean("key_alert_led", cbLED.isChecked());
        actionCallback.onAction(1, null, null, dialog);
    }

    static void cancelAlertTypes(ActionCallback actionCallback, Dialog dialog, View v) {
        actionCallback.onCancel(1, null, null, dialog);
    }

    private void openFontSizePopup(String title, ActionCallback actionCallback) {
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_font_size);
        if (dialog != null) {
            TextView mTV_Title = dialog.findViewById(R.id.tv_title);
            mTV_Title.setText(title);
            TextView cancelButton = dialog.findViewById(R.id.bt_cancel);
            TextView confirmButton = dialog.findViewById(R.id.bt_ok);

            // The stored value is kept apart from the live one so applyFontSize can tell whether
            // anything changed.
            int saveFontSize = PreferenceUtils.getInt("key_font_size", 1);

            // A one-element array holds the current choice because the anonymous listener and the
            // confirm lambda can only capture effectively final locals; both share the same cell.
            final int[] fontSize = {saveFontSize};
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            seekBar.setProgress(saveFontSize);
            // Three steps, 0 to 2, matching the codes in updateFontSizeText.
            seekBar.setMax(2);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.thumb);
            seekBar.setThumb(drawable);
            // The track drawable is multiplied by transparent, which hides it and leaves only the
            // thumb visible.
            seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor
                    (this, android.R.color.transparent), PorterDuff.Mode.MULTIPLY);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Logs every progress change at error level with tag TAG.
                    Log.e("TAG", "onProgressChanged: " + progress);
                    fontSize[0] = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            confirmButton.setOnClickListener(v -> applyFontSize(saveFontSize, fontSize, dialog, actionCallback, v));
            cancelButton.setOnClickListener(v -> cancelFontSize(actionCallback, dialog, v));
            dialog.show();
        }
    }

    private void applyFontSize(int saveFontSize, int[] fontSize, Dialog dialog, ActionCallback
            actionCallback, View clickView) {
        // An unchanged value just closes the dialog. A changed one is stored, the theme applied
        // and committed, and action 3 recreates the screen: saved 1 moved to 2 applies size 2,
        // while moving back to 1 before confirming only dismisses.
        if (saveFontSize != fontSize[0]) {
            ThemeUtils.setFontSize(fontSize[0]);
            ThemeUtils.applyTheme();
            presenter.commit();
            actionCallback.onAction(3, null, null, dialog);
        } else {
            dialog.dismiss();
        }
    }

    static void cancelFontSize(ActionCallback actionCallback, Dialog dialog, View v) {
        actionCallback.onCancel(3, null, null, dialog);
    }

    /**
     * There is no confirm button: tapping a row writes the sort code at once and closes the
     * dialog.
     */
    private void openDefaultSortPopup(String title, ActionCallback actionCallback) {
        Dialog dialog = AnalyticsUtils
                .createDialog(this, R.layout.popup_default_sort);
        if (dialog != null) {
            TextView mTV_Title = dialog.findViewById(R.id.tv_title);
            mTV_Title.setText(title);

            TextView cancelButton = dialog.findViewById(R.id.bt_cancel);

            ImageView mSortByDate = dialog.findViewById(R.id.rbDate);
            ImageView mSortBySenderName = dialog.findViewById(R.id.rbSenderName);
            ImageView mSortBySize = dialog.findViewById(R.id.rbSize);
            ImageView mSortBySubject = dialog.findViewById(R.id.rbSubject);

            mSortByDate.setVisibility(View.GONE);
            mSortBySenderName.setVisibility(View.GONE);
            mSortBySize.setVisibility(View.GONE);
            mSortBySubject.setVisibility(View.GONE);

            // Shows the check for the stored code, using the same 800 to 803 mapping and 800
            // default as updateDefaultSortText.
            switch (PreferenceUtils.getInt("key_default_sort", 800)) {
                case 800:
                    mSortByDate.setVisibility(View.VISIBLE);
                    break;
                case 801:
                    mSortBySenderName.setVisibility(View.VISIBLE);
                    break;
                case 802:
                    mSortBySize.setVisibility(View.VISIBLE);
                    break;
                case 803:
                    mSortBySubject.setVisibility(View.VISIBLE);
                    break;
            }

            LinearLayout llDate = dialog.findViewById(R.id.llDate);
            LinearLayout llSenderName = dialog.findViewById(R.id.llSenderName);
            LinearLayout llSize = dialog.findViewById(R.id.llSize);
            LinearLayout llSubject = dialog.findViewById(R.id.llSubject);

            llDate.setOnClickListener(v -> saveSortByDate(dialog, actionCallback, v));
            llSenderName.setOnClickListener(v -> saveSortBySender(dialog, actionCallback, v));
            llSize.setOnClickListener(v -> saveSortBySize(dialog, actionCallback, v));
            llSubject.setOnClickListener(v -> saveSortBySubject(dialog, actionCallback, v));

            cancelButton.setOnClickListener(v -> cancelDefaultSort(actionCallback, dialog, v));
            dialog.show();
        }
    }

    /**
     * Each of the four sort helpers writes its code, dismisses, commits, then calls onAction(2),
     * which refreshes the label and commits again.
     */
    final void saveSortByDate(Dialog dialog, ActionCallback actionCallback, View clickView) {
        PreferenceUtils.saveInt("key_default_sort", 800);
        dialog.dismiss();
        presenter.commit();
        actionCallback.onAction(2, null, null, dialog);
    }

    final void saveSortBySender(Dialog dialog, ActionCallback actionCallback, View clickView) {
        PreferenceUtils.saveInt("key_default_sort", 801);
        dialog.dismiss();
        presenter.commit();
        actionCallback.onAction(2, null, null, dialog);
    }

    private void saveSortBySize(Dialog dialog, ActionCallback actionCallback, View clickView) {
        PreferenceUtils.saveInt("key_default_sort", 802);
        dialog.dismiss();
        presenter.commit();
        actionCallback.onAction(2, null, null, dialog);
    }

    private void saveSortBySubject(Dialog dialog, ActionCallback actionCallback, View clickView) {
        PreferenceUtils.saveInt("key_default_sort", 803);
        dialog.dismiss();
        presenter.commit();
        actionCallback.onAction(2, null, null, dialog);
    }

    static void cancelDefaultSort(ActionCallback actionCallback, Dialog dialog, View v) {
        actionCallback.onCancel(2, null, null, dialog);
    }

    @Override
    public void openReminderDialog(int actionId, int remindId) {
        // This activity is passed as the callback, so a chosen reminder comes back through
        // onAction under the 20020 or 20021 id.
        AnalyticsUtils.showReminderDialog(remindId, this, actionId, this);
    }

    @OnClick(R.id.rlSwipeActions)
    public void onClickSwipeActions() {
        presenter.openSwipeActions(this);
    }

    @OnCheckedChanged(R.id.cbEnableAutoBCC)
    public void onCheckChangedEnableAutoBCC(CompoundButton compoundButton, boolean isChecked) {
        presenter.setAutoBccEnabled(isChecked);
    }

    @OnClick(R.id.rlFontSize)
    public void onFontSize() {
        presenter.onFontSizeClicked();
    }

    @OnClick(R.id.rlDefaultSort)
    public void onDefaultSort() {
        presenter.onDefaultSortClicked();
    }

    @OnClick(R.id.rlRating)
    public void onClickRating() {
        presenter.rateApp();
    }

    @OnClick(R.id.rlFeedback)
    public void onClickFeedback() {
        presenter.sendFeedback();
    }

    @OnClick(R.id.rlTester)
    public void onTester() {
        presenter.joinTesting();
    }

    @OnClick(R.id.rlShare)
    public void onShare() {
        presenter.shareApp();
    }

    @OnClick(R.id.rlTOS)
    public void onClickTerm() {
        presenter.openTerms();
    }

    @OnClick(R.id.rlPolicy)
    public void onClickPolicy() {
        presenter.openPolicy();
    }

    @OnClick(R.id.rlOpenSource)
    public void onClickOpenSource() {
        OpenSourceActivity.start(this);
    }

    @OnClick(R.id.rlDefaultStartDay)
    public void onClickChangeStartDayWeek() {
        presenter.onStartDayClicked();
    }

    @OnClick(R.id.rlDefaultView)
    public void onChangeDefaultEventView() {
        presenter.onDefaultViewClicked();
    }

    @OnClick(R.id.rlDefaultsReminder)
    public void onClickDefaultsReminder() {
        ReminderEventActivity.start(this);
    }

    @OnClick(R.id.rlCreateReminder)
    public void onDefaultRemindCreate() {
        // 20020 is the reminder for new events, 20021 the one for all-day events, matching
        // updateDefaultRemindText.
        presenter.onDefaultReminderClicked(20020);
    }

    @OnClick(R.id.rlAllDayReminder)
    public void onDefaultRemindAllDay() {
        presenter.onDefaultReminderClicked(20021);
    }

    @OnClick(R.id.rlDownloadPath)
    public void onChangeDownloadPath() {
        presenter.onDownloadPathClicked();
    }

    @OnClick({R.id.tv_day_mode, R.id.tv_night_mode})
    public void changeStyleMode(View view) {
        // Tapping the mode already active does nothing. Switching stores the mode, applies the
        // theme and recreates the screen; the scroll offset survives through onSaveInstanceState.
        switch (view.getId()) {
            case R.id.tv_day_mode:
                if (ThemeUtils.getThemeMode() != 0) {
                    ThemeUtils.setThemeMode(0);
                    ThemeUtils.applyTheme();
                    recreate();
                }
                break;
            case R.id.tv_night_mode:
                if (ThemeUtils.getThemeMode() != 1) {
                    ThemeUtils.setThemeMode(1);
                    ThemeUtils.applyTheme();
                    recreate();
                }
                break;
        }
    }

    @OnClick(R.id.optimizeUsageOption)
    public void showOptimizeUsageOptions() {
        presenter.showOptimizeUsageOptions();
    }

    @OnCheckedChanged(R.id.cbFingerprint)
    public void onFingerprintChanged(CompoundButton button, boolean isChecked) {
        presenter.setFingerprintEnabled(isChecked);
    }

    @OnClick(R.id.rlAppLogin)
    public void setPassCode() {
        // Mode 1111 is sent when a passcode already exists and 1112 when not; both use request
        // 2005, so onActivityResult sets the lock state from the outcome.
        boolean hasPassCode = PreferenceUtils.getBoolean("key_has_pass_code", false);
        if (hasPassCode) {
            Bundle b = new Bundle();
            b.putInt("extras_mode", 1111);
            PassCodeActivity.start(this, b, 2005);
        } else {
            Bundle b = new Bundle();
            b.putInt("extras_mode", 1112);
            PassCodeActivity.start(this, b, 2005);
        }
    }

    @Override
    public void updateLockState(boolean isLocked, boolean isFingerPrintSupport, boolean hasFingerPrint,
                                boolean isActive) {
        // The listener is removed around setChecked so this call does not reach onCheckedChanged,
        // which would save the lock state again and could open the passcode screen.
        cbLock.setOnCheckedChangeListener(null);
        cbLock.setChecked(isLocked);
        cbLock.setOnCheckedChangeListener(this);
        // Unlocked: the description shows, with text that depends on fingerprint support, and the
        // lock options and fingerprint description are hidden.
        if (!isLocked) {
            //disable locking => no need show the fingerprint option
            int descriptionRes = isFingerPrintSupport ? R.string.setting_passcode_lock_description :
                    R.string.setting_passcode_lock_description_no_fingerprint;
            txtLockDescription.setText(descriptionRes);
            llLockDescription.setVisibility(View.VISIBLE);
            lnLockLayout.setVisibility(View.GONE);
            llFingerprintDescription.setVisibility(View.GONE);
        } else {
            //enable locking => show the lock options
            llLockDescription.setVisibility(View.GONE);
            lnLockLayout.setVisibility(View.VISIBLE);
            // Locked: without fingerprint support the whole fingerprint section is hidden. With
            // support, the checkbox shows only when a fingerprint is enrolled; otherwise the
            // fingerprint description shows instead.
            if (!isFingerPrintSupport) {
                fingerPrintLayout.setVisibility(View.GONE);
                llFingerprintDescription.setVisibility(View.GONE);
            } else {
                fingerPrintLayout.setVisibility(View.VISIBLE);
                if (hasFingerPrint) {
                    cbFingerprint.setVisibility(View.VISIBLE);
                    // Unlike cbLock, this box keeps its ButterKnife listener, so a state change
                    // here also reaches presenter.setFingerprintEnabled.
                    cbFingerprint.setChecked(isActive);
                    llFingerprintDescription.setVisibility(View.GONE);
                } else {
                    cbFingerprint.setVisibility(View.GONE);
                    llFingerprintDescription.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.setLockEnabled(isChecked);
        if (isChecked) {
            boolean hasPassCode = PreferenceUtils.getBoolean("key_has_pass_code", false);
            if (!hasPassCode) {
                setPassCode();
            }
        }
    }
}
