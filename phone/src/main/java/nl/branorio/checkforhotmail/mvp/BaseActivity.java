/*
 * Base screen for the MVP activities. It puts each subclass layout inside a shared frame, binds
 * views and holds one Realm whose changes refresh the presenter and notify the conversation
 * listeners. It also routes local broadcasts to handleBroadcast and tracks one permission request
 * at a time. Call order matters: setPresenter must run before onResume, and setContentView must
 * run before onDestroy, because both use the presenter and the view unbinder without null checks.
 * Passcode locking is checked on each resume, and HockeyApp is registered and unregistered across
 * the lifecycle.
 */
package nl.branorio.checkforhotmail.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.RealmChangeListener;
import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.listener.ConversationListener;
import nl.branorio.checkforhotmail.module.setting.passcode.unlock.UnLockPassCodeActivity;
import nl.branorio.checkforhotmail.module.splash.SplashActivity;
import nl.branorio.checkforhotmail.receiver.ScreenStateReceiver;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView<P>, PermissionUtils.FileActionListener {

    /**
     * At most one dialog at a time: showProgress dismisses any showing dialog before making a new
     * one, and hideProgress sets this back to null.
     */
    protected ProgressDialog progressDialog;
    /**
     * The fl_main container from activity_base; setContentView inflates each subclass layout into
     * it.
     */
    protected FrameLayout contentFrame;

    /**
     * Name of the one outstanding request sent with code 11. It is stored with permissionCallback
     * so onRequestPermissionsResult can match the answer to the request.
     */
    private String pendingPermission;
    private PermissionUtils.PermissionCallback permissionCallback;

    /**
     * Set through setPresenter. onResume, onStop and onDestroy call it without a null check.
     */
    public P presenter;
    /**
     * Bound as optional, so this stays null when the bound layout has no adBannerView.
     */
    @BindView(R.id.adBannerView)
    protected LinearLayout moPubView;
    private Unbinder unbinder;
    /**
     * The same action that createBroadcastIntent uses, so intents built there reach
     * actionReceiver.
     */
    private IntentFilter actionFilter = new IntentFilter("com.alphamailapps.connectmailforoutlook.broadcase.filter");
    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the action extra are dropped, so handleBroadcast always receives one
            // that has it.
            if (intent != null && intent.hasExtra("broadcase_action"))
                handleBroadcast(intent);
        }
    };
    /**
     * Starts with SCREEN_ON only; SCREEN_OFF is added before each registration of screenReceiver.
     */
    private IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    protected BroadcastReceiver screenReceiver = new ScreenStateReceiver();
    /**
     * A HashSet, so adding the same listener twice keeps one entry. It is created in onCreate, so
     * addListener before onCreate fails.
     */
    protected Set<ConversationListener> listeners;
    private Realm realm;
    RealmChangeListener<Realm> realmListener = new RealmChangeListener<Realm>() {
        @Override
        public void onChange(Realm realm) {
            // Each Realm change first refreshes (only if shouldRefresh allows it), then tells
            // every listener about action 101 with no item.
            refreshData();
            notifyListeners(101, null);
        }
    };

    /**
     * Sent through LocalBroadcastManager, the intent reaches each BaseActivity whose
     * actionReceiver is registered: from onCreate or onResume until onPause.
     */
    public static Intent createBroadcastIntent(String action) {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHockeyApp();
        // The default Realm is opened here and closed in onDestroy. The change listener is
        // attached to this same instance.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.addChangeListener(realmListener);
        listeners = new HashSet<>();
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, actionFilter);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The platform screen receiver stays registered until onDestroy; onResume swaps it out and
        // in again.
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The theme is set before super.setContentView so the inflated views resolve its
        // attributes.
        setTheme(ThemeUtils.getThemeResId());
        super.setContentView(R.layout.activity_base);
        contentFrame = (FrameLayout) findViewById(R.id.fl_main);
        // Inflating with a root attaches the layout to contentFrame and returns that root.
        // ButterKnife then looks up bound views under contentFrame.
        View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, contentFrame);
        unbinder = ButterKnife.bind(this, layout);
        // Runs after binding, so subclass injection can already use bound views.
        injectDependencies();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets inflated text views take the configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void setTransparentStatusBar() {
        // Applies only on API 21 and up: the status bar is made translucent, the window draws the
        // system bar backgrounds, and the bar is tinted with colorPrimaryDark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(AnalyticsUtils.getColor(R.color.colorPrimaryDark));
        }
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmosApplication.getInstance().attachAdsView(moPubView);
        // This registers the HockeyApp crash manager with crash upload on each resume; it does not
        // check for updates.
        checkForUpdates();
        // Unregistering first means a second registration never happens, since onCreate has
        // already registered the receiver before the first resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, actionFilter);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The screen receiver is always registered at this point, from onCreate or an earlier
        // resume, so unregisterReceiver does not throw.
        unregisterReceiver(screenReceiver);
        registerReceiver(screenReceiver, screenFilter);
        checkPassCodeLock();
        // The passcode check runs first, so the unlock screen may already be started before the
        // presenter resumes.
        presenter.resume();
    }

    /**
     * Acts only when the passcode setting is on. The unlock screen itself is skipped so it cannot
     * launch itself. The splash screen sets the locked flag, and any other screen opens the unlock
     * screen while that flag is true.
     */
    private void checkPassCodeLock() {
        if(PreferenceUtils.getBoolean("setting_use_passcode_lock", false)) {
            if(!(this instanceof UnLockPassCodeActivity)) {
                if (this instanceof SplashActivity) {
                    PreferenceUtils.saveBoolean(Constant.getPassCodeLockedKey(), true);
                } else {
                    boolean canResume = PreferenceUtils.getBoolean(Constant.getPassCodeLockedKey(), false);
                    if (canResume) {
                        UnLockPassCodeActivity.start(this);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Removed on pause, so local broadcasts are handled only while the screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onPause();
        unregisterHockeyApp();
        AppWidgetUtil.updateWidgets(this);
    }

    /**
     * Subclasses return false to keep presenter subscriptions through onStop; onDestroy still
     * unsubscribes.
     */
    protected boolean isBackAllowed() {
        return true;
    }

    @Override
    protected void onStop() {
        if (isBackAllowed()) {
            presenter.unsubscribe();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Order: unsubscribe, unbind views, detach the view, then release Realm. The unbinder
        // exists only if setContentView ran.
        presenter.unsubscribe();
        unbinder.unbind();
        presenter.detachView();
        realm.removeChangeListener(realmListener);
        if (realm != null) {
            realm.close();
            realm = null;
        }
        if (moPubView != null) moPubView.removeAllViews();
        // Matches the registration made in onCreate.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
        unregisterHockeyApp();
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProcessingProgress(boolean isCancellable) {
        showProgress(R.string.text_processing, isCancellable);
    }

    @Override
    public void showLoadingProgress(boolean isCancellable) {
        showProgress(R.string.text_loading, isCancellable);
    }

    @Override
    public void showProgress(int message, boolean isCancellable) {
        showProgress(getString(message), isCancellable);

    }

    /**
     * Does nothing while the activity is finishing. The dialog is indeterminate with an empty
     * title; touching outside never cancels it, and back cancels it only when isCancellable is
     * true.
     */
    public void showProgress(String message, boolean isCancellable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgress();
        }

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", message, true, isCancellable);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog is held.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * No-op by default; subclasses override it. offline is the inverse of the flag carried by the
     * network-change broadcast.
     */
    @Override
    public void onNetworkStateChanged(boolean offline) {
    }


    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
    }

    public void focusView(View view) {
        view.requestFocus();
    }

    @Override
    public void showAlert(int message) {
        // The one-argument forms pass the text as the title with no message, so the alert shows it
        // as a title.
        showAlert(getString(message), null);
    }

    @Override
    public void showAlert(String message) {
        showAlert(message, null);
    }

    public void showAlert(String title, String message) {
        // The single OK button has no click listener, and the alert can be cancelled.
        showAlert(title, message, null, getString(R.string.text_ok), true);
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener onPositiveClick, String positiveText, boolean isCancellable) {
        showAlert(title, message, onPositiveClick, positiveText, null, null, isCancellable);
    }

    public void showAlert(String title, String message, OnClickListener onPositiveClick, String positiveText, OnClickListener onNegativeClick, String negativeText, boolean isCancellable) {
        Builder dialogBuilder;
        // Theme type 0 picks the day dialog style; any other value picks the night style.
        if(ThemeUtils.getThemeType() == 0) {
            dialogBuilder = new Builder(this, R.style.AlertDialogCustom);
        } else {
            dialogBuilder = new Builder(this, R.style.AlertDialogNightCustom);
        }
        dialogBuilder.setTitle(title)
                .setCancelable(isCancellable)
                .setPositiveButton(positiveText, onPositiveClick);
        // The message and the negative button are added only when their text is non-empty; the
        // positive button is always added.
        if (!TextUtils.isEmpty(message)) {
            dialogBuilder.setMessage(message);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            dialogBuilder.setNegativeButton(negativeText, onNegativeClick);
        }

        // Buttons exist only once the dialog is shown, so they are made all-caps after show().
        AlertDialog dialog = dialogBuilder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        if (!TextUtils.isEmpty(negativeText)) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        }
    }

    public <T extends Activity> void start(Class<T> clazz) {
        start(clazz, null, false);
    }

    public <T extends Activity> void start(Class<T> clazz, Bundle extras) {
        start(clazz, extras, false);
    }

    public <T extends Activity> void start(Class<T> clazz, boolean isFinish) {
        start(clazz, null, isFinish);
    }

    public <T extends Activity> void start(Class<T> clazz, Bundle extras, boolean isFinish) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (isFinish) {
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, so the started screen is left on its own.
            finishAffinity();
        }
    }

    public <T extends Activity> void startForResult(Class<T> clazz, int requestCode) {
        startForResult(clazz, null, requestCode);
    }

    public <T extends Activity> void startForResult(Class<T> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    public AppComponent getAppComponent() {
        return ((AmosApplication) getApplication()).getComponent();
    }

    /**
     * Empty hook, called at the end of setContentView.
     */
    protected void injectDependencies() {

    }

    private void clearPermissionRequest() {
        pendingPermission = null;
        permissionCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                // Only code 11 is handled here. A result with no pending request, or whose first
                // permission differs from the pending one, is cleared with no callback.
                if (permissionCallback == null || pendingPermission == null) {
                    clearPermissionRequest();
                    break;
                }
                boolean granted = permissions.length > 0 && permissions[0].equals(pendingPermission);
                if (!granted) {
                    clearPermissionRequest();
                    break;
                }
                // After a callback the pending values stay until the next requestPermission
                // replaces them. Example: a pending CAMERA request answered as denied, with no
                // rationale to show, opens the settings dialog and then calls onDenied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onGranted();
                } else {
                    if (!PermissionUtils.shouldShowRationale(this, permissions[0])) {
                        showOpenSettingsDialog();
                    }
                    permissionCallback.onDenied();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void requestPermission(String permission, PermissionUtils.PermissionCallback callback) {
        this.pendingPermission = permission;
        this.permissionCallback = callback;
        // Code 11 links this request to the case handled in onRequestPermissionsResult.
        PermissionUtils.requestPermission(this, permission, 11, callback);
    }

    public int getSettingsMessage() {
        // -1 means no settings dialog; subclasses return a string resource to enable it.
        return -1;
    }

    public void showOpenSettingsDialog() {
        int settingMessages = getSettingsMessage();
        if(settingMessages != -1) {
            Builder dialogBuilder;
            if (ThemeUtils.getThemeType() == 0) {
                dialogBuilder = new Builder(this, R.style.AlertDialogCustom);
            } else {
                dialogBuilder = new Builder(this, R.style.AlertDialogNightCustom);
            }

            dialogBuilder.setMessage(settingMessages)
                    .setPositiveButton(R.string.open_settings, (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton(R.string.text_close, null);

            AlertDialog dialog = dialogBuilder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's name opens its details page in system Settings.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    protected void handleBroadcast(Intent intent) {
        String action = intent.getStringExtra("broadcase_action");
        // Unknown actions are ignored. For a network change, a missing state extra reads as false,
        // so onNetworkStateChanged(true) reports offline.
        switch (action) {
            case "com.alphamailapps.connectmailforoutlook.network.change":
                boolean isOnline = intent.getBooleanExtra(Constant.getNetworkStateKey(), false);
                onNetworkStateChanged(!isOnline);
                break;
            case "com.alphamailapps.connectmailforoutlook.not.found.item":
                showToast(R.string.warn_item_has_been_removed);
                break;
            case "com.alphamailapps.connectmailforoutlook.need.verity.account.to.send.email":
                showAlert(R.string.message_need_verify_account_to_send_email);
                break;
            default:
                break;
        }
    }

    private void checkForUpdates() {
        net.hockeyapp.android.CrashManager.register(this, getString(R.string.hockey_app_id), new net.hockeyapp.android.CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    private void initHockeyApp() {
        // Called from onCreate; unregisterHockeyApp removes the registration from onPause and
        // onDestroy.
        net.hockeyapp.android.UpdateManager.register(this, getString(R.string.hockey_app_id));
    }

    private void unregisterHockeyApp() {
        net.hockeyapp.android.UpdateManager.unregister();
    }

    protected boolean shouldRefresh() {
        // With the default false, a Realm change only notifies listeners and never refreshes the
        // presenter.
        return false;
    }

    public void refreshData() {
        if (shouldRefresh()) {
            presenter.refresh();
        }
    }

    public void addListener(ConversationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConversationListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(int action, BaseItem item) {
        // Listeners must not add or remove listeners inside onItemAction, since this HashSet is
        // being iterated.
        for (ConversationListener listener : listeners) {
            listener.onItemAction(action, item);
        }
    }

    @Override
    public void showMessage(int message) {
        showToast(message);
    }

    protected void hideKeyboard() {
        View focused = getCurrentFocus();
        // Does nothing when no view has focus.
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The same day or night dialog style that showAlert picks.
     */
    protected Context getDialogContext() {
        return new ContextThemeWrapper(this, ThemeUtils.getThemeType() == 0 ? R.style.AlertDialogCustom : R.style.AlertDialogNightCustom);
    }

    /**
     * Hands a result this screen got on to its fragments, as if it were theirs.
     */
    protected void dispatchResult(int requestCode, Intent data) {
        // The result code passed on is always RESULT_OK, whatever the real one was; a null
        // fragment list or null entries are skipped.
        if (getSupportFragmentManager().getFragments() == null) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, RESULT_OK, data);
            }
        }
    }
}
