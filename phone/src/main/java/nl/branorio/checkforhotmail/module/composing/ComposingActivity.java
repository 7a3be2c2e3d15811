/*
 * Runs the screen for writing an email, a reply or forward, a feedback message, or a forwarded
 * event invitation, and forwards nearly every user action to ComposingPresenter. The presenter
 * calls back through the view methods here to fill recipients, subject, body, signature,
 * attachments, quoted text and event times. onCreate sets up the rich-text editor first and then
 * reads the launch Intent or the saved state, which picks the mode and starts the presenter's
 * loading. Bound views, feedbackMode, the account popup, a small thumbnail cache and the event
 * adapter are shared across handlers. Results from pickers, the camera and signature settings come
 * back through onActivityResult and are routed by request code.
 */
package nl.branorio.checkforhotmail.module.composing;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alphamailapps.connectmailforoutlook.R;
import com.onegravity.rteditor.RTEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.AccountSwitchAdapter;
import nl.branorio.checkforhotmail.adapter.EventAvailabilityAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.custom.AutoFixWebView;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.module.event.EventPopupCallbacks;
import nl.branorio.checkforhotmail.module.event.PopupChangeTimeEvent;
import nl.branorio.checkforhotmail.module.file.recent.RecentFileActivity;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.module.setting.signature.account.SignatureActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.HtmlUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.UriUtils;

public class ComposingActivity extends BaseActivity<ComposingPresenter> implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener,ActionCallback<Object, ActionResultItem>, ComposingContract.PresenterOwner<ComposingPresenter>, EventPopupCallbacks.EventTimeChangeListener {
    /**
     * Adapter for the account switcher popup. It is created only in initAccountPopup, so it stays
     * null when the presenter reports no accounts.
     */
    private AccountSwitchAdapter accountAdapter;
    /**
     * Backing list handed to the adapter at construction; updateAccountList later replaces the
     * adapter's rows through clear and addAll.
     */
    private List<AccountListItem> accountList;
    /**
     * Modal dropdown anchored to the action bar row. It lists accounts and reports picks to
     * onItemClick.
     */
    private ListPopupWindow accountPopup;

    @BindView(R.id.toComplete)
    EmailCompleteView toComplete;
    @BindView(R.id.rlActionBar)
    View rlActionBar;

    @BindView(R.id.ccComplete)
    EmailCompleteView ccComplete;

    @OnClick(R.id.changeStartTime)
    public void changeEventTimeStart() {
        presenter.showStartTimePicker();
    }

    @OnClick(R.id.changeEndTime)
    public void changeEventTimeEnd() {
        // Opens the end-time picker. The presenter answers through showEndTimePicker.
        presenter.showEndTimePicker();
    }

    @Override
    public void lockAccount() {
        // Hiding the switch button is the only lock applied here, since the account popup opens
        // only from its click.
        btnSwitchAccount.setVisibility(View.GONE);
    }

    @Override
    public void showForwardInvitation() {
        // Hiding the style button here keeps the formatting toolbar from being opened for an
        // invitation forward.
        btnStyle.setVisibility(View.GONE);
    }

    @Override
    public void hideCcBccButton() {
        btnCcBcc.setVisibility(View.GONE);
        // When editSubject is not focusable in touch mode, a tap fires its click handler right
        // away instead of first taking focus, so onClickSubjectPopup gets the tap.
        editSubject.setFocusableInTouchMode(false);
    }

    @Override
    public void showNewMessageLayout() {
        // Turns the form into the feedback layout: the To, Cc and Bcc rows are hidden, the
        // feedback block and the subject menu button appear, and the subject becomes tap-to-pick.
        editSubject.setHint(R.string.hint_subject_choose);
        toLayout.setVisibility(View.GONE);
        ccLayout.setVisibility(View.GONE);
        bccLayout.setVisibility(View.GONE);
        feedLayout.setVisibility(View.VISIBLE);
        btnSubjectPopup.setVisibility(View.VISIBLE);
        hideCcBccButton();
    }

    @Override
    public void setSending(boolean visible) {
        // true shows the soft keyboard and false hides it, both through AnalyticsUtils.
        if (visible) {
            AnalyticsUtils.showKeyboard(this);
        } else {
            AnalyticsUtils.hideKeyboard(this);
        }
    }

    @Override
    public void prepareForwardInvitation() {
        // Disables the action-bar row that anchors the account popup.
        rlActionBar.setEnabled(false);
    }

    @Override
    public void showImportancePicker(OutlookField.Message.Importance importance, rx.functions.Action1<OutlookField.Message.Importance> priorityCallback) {
        // Builds a one-off dialog from the priority layout and pre-checks the button that matches
        // the current importance.
        View layout = View.inflate(this, R.layout.popup_set_priority, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();

        final RadioButton cbHigh = (RadioButton) ButterKnife.findById(layout, R.id.cbHighPriority);
        cbHigh.setChecked(importance == OutlookField.Message.Importance.High);
        final RadioButton cbLow = (RadioButton) ButterKnife.findById(layout, R.id.cbLowPriority);
        cbLow.setChecked(importance == OutlookField.Message.Importance.Low);
        final RadioButton cbNormal = (RadioButton) ButterKnife.findById(layout, R.id.cbNoPriority);
        cbNormal.setChecked(importance == OutlookField.Message.Importance.Normal);

        // One shared listener lets uncheckOthers keep at most one of the three buttons checked.
        CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> uncheckOthers(cbHigh, cbLow, cbNormal, buttonView, isChecked);
        cbHigh.setOnCheckedChangeListener(changeListener);
        cbLow.setOnCheckedChangeListener(changeListener);
        cbNormal.setOnCheckedChangeListener(changeListener);

        ButterKnife.findById(layout, R.id.txtCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        // Save reads the buttons in the order High, Low, then Normal and passes the result to the
        // presenter's callback.
        ButterKnife.findById(layout, R.id.txtSave).setOnClickListener(v -> savePriority(dialog, cbHigh, priorityCallback, cbLow, v));
        dialog.show();
    }

    // Keeps the three priority buttons mutually exclusive
    private static void uncheckOthers(RadioButton cbHigh, RadioButton cbLow, RadioButton cbNormal, CompoundButton buttonView, boolean isChecked) {
        // Only a check event acts. Unchecking the other buttons fires this listener again with
        // isChecked false, which does nothing, so the calls do not recurse.
        if (isChecked) {
            if (cbHigh != buttonView) cbHigh.setChecked(false);
            if (cbLow != buttonView) cbLow.setChecked(false);
            if (cbNormal != buttonView) cbNormal.setChecked(false);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void savePriority(AlertDialog dialog, RadioButton cbHigh, rx.functions.Action1 priorityCallback, RadioButton cbLow, View v) {
        dialog.dismiss();
        // High wins over Low if both were somehow checked. When neither is checked, Normal is
        // reported, including the case where every button is clear.
        if (cbHigh.isChecked()) {
            priorityCallback.call(OutlookField.Message.Importance.High);
        } else if (cbLow.isChecked()) {
            priorityCallback.call(OutlookField.Message.Importance.Low);
        } else {
            priorityCallback.call(OutlookField.Message.Importance.Normal);
        }
    }

    @BindView(R.id.ccLayout)
    View ccLayout;

    @BindView(R.id.bccComplete)
    EmailCompleteView bccComplete;

    @BindView(R.id.bccLayout)
    View bccLayout;

    @BindView(R.id.toLayout)
    View toLayout;

    @BindView(R.id.rte_toolbar)
    com.onegravity.rteditor.RTToolbar rtToolbar;

    @BindView(R.id.rte_toolbar_container)
    ViewGroup toolbarContainer;

    @BindView(R.id.edtContent)
    RTEditText edtContent;

    @BindView(R.id.vImportance)
    ImageView vImportance;

    @BindView(R.id.titleActionBar)
    TextView titleActionBar;

    @BindView(R.id.subtitleActionBar)
    TextView subTitleActionBar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public boolean isCcBccShown() {
        // true once btnCcBcc is hidden. Both showCcBcc and hideCcBccButton hide it, so after
        // hideCcBccButton the Cc and Bcc rows can no longer be expanded.
        return btnCcBcc.getVisibility() != View.VISIBLE;
    }

    @OnClick(R.id.btnSwitchAccount)
    public void onClickSwitchAccount(View v) {
        presenter.showAccountPicker(v);
    }

    @BindView(R.id.btnSwitchAccount)
    View btnSwitchAccount;

    @BindView(R.id.editSubject)
    EditText editSubject;

    @BindView(R.id.txtTypeSubject)
    TextView txtTypeSubject;

    @BindView(R.id.btnCcBcc)
    View btnCcBcc;

    @OnClick({R.id.txtTypeTo, R.id.txtTypeCc, R.id.txtTypeBcc, R.id.txtTypeSubject})
    public void onClickTypeTo(View view) {
        // Tapping a field label moves focus into the matching input. Ids not listed here fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.txtTypeTo:
                toComplete.requestFocus();
                break;
            case R.id.txtTypeCc:
                ccComplete.requestFocus();
                break;
            case R.id.txtTypeBcc:
                bccComplete.requestFocus();
                break;
            case R.id.txtTypeSubject:
                editSubject.requestFocus();
                break;
        }
    }

    @OnCheckedChanged(R.id.cbIncludeQuotedText)
    public void onIncludeQuotedTextChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox state itself is not passed on; the presenter flips its own flag.
        // showQuotedText therefore changes the checkbox only when it differs, which avoids a
        // second toggle.
        presenter.toggleQuotedText();
    }

    @BindView(R.id.cbIncludeQuotedText)
    CheckBox cbIncludeQuotedText;

    /**
     * Forwards each finished DownloadManager download id to the presenter. It is registered in
     * onResume and unregistered in onPause, so downloads that finish while the screen is paused
     * are not seen here.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A missing id arrives as 0, which the presenter receives like any other id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                presenter.onDownloadComplete(downloadId);
            }
        }
    };

    /**
     * Opens a new message with one preset To recipient. initAccountPopup adds it and marks a file
     * selection as pending.
     */
    public static void startWithRecipient(BaseActivity activity, String accountId, RecipientItem recipientItem) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_account_id", accountId);
        bundle.putParcelable("extra_to_email", recipientItem);
        activity.start(ComposingActivity.class, bundle);
    }

    /**
     * Opens a reply, forward or other ComposeType for an existing message. initAccountPopup loads
     * the message only when both extra_type and extra_message_id are present.
     */
    public static void startWithMessage(MvpFragment fragment, String accountId, String messageId, ComposeType type, int requestMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_type", type);
        bundle.putSerializable("extra_account_id", accountId);
        bundle.putSerializable("extra_message_id", messageId);
        fragment.startForResult(ComposingActivity.class, bundle, requestMode);
    }

    /**
     * No type or message id is passed, so initAccountPopup calls loadMessage with nulls, and
     * feedbackMode stays 0.
     */
    public static void startNewForResult(MvpFragment fragment, String accountId, int requestMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_account_id", accountId);
        fragment.startForResult(ComposingActivity.class, bundle, requestMode);
    }

    public static void launchCompose(BaseActivity activity, String accountId, int requestMode) {
        // Same as launchComposeWithMode in the choose-category feedback mode, which shows the
        // feedback layout and the subject category menu.
        launchComposeWithMode(activity, accountId, requestMode, ComposingPresenter.FEEDBACK_MODE_CHOOSE_CATEGORY);
    }

    public static void launchComposeWithMode(BaseActivity activity, String accountId, int requestMode, int feedbackMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_account_id", accountId);
        bundle.putInt("extra_mode", feedbackMode);
        activity.startForResult(ComposingActivity.class, bundle, requestMode);
    }

    /**
     * Mode 9002 makes initAccountPopup hide the Cc/Bcc button. The event extras make it call
     * openForwardInvitation instead of loadMessage.
     */
    public static void launchForEvent(BaseActivity c, String accountId, String eventId, String eventTitle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_account_id", accountId);
        bundle.putSerializable("extra_event_id", eventId);
        bundle.putSerializable("extra_event_title", eventTitle);
        bundle.putInt("extra_mode", 9002);
        c.start(ComposingActivity.class, bundle);
    }

    /**
     * Passed as a Serializable extra and cast back in initAccountPopup.
     */
    public enum ComposeType {COMPOSE, REPLY, REPLY_ALL, FORWARD, FORWARD_INVITATION}

    @BindView(R.id.attachmentLayout)
    View attachmentLayout;

    @BindView(R.id.rlCompressInfo)
    View rlCompressInfo;

    @BindView(R.id.signatureLayout)
    View signatureLayout;

    @BindView(R.id.txtSignature)
    TextView txtSignature;

    @BindView(R.id.lnAttachments)
    LinearLayout lnAttachments;

    @BindView(R.id.txtCompressCount)
    TextView txtCompressCount;

    @BindView(R.id.txtChangeSize)
    TextView txtChangeSize;

    @BindView(R.id.btnSubjectPopup)
    ImageView btnSubjectPopup;

    @BindView(R.id.feedbackLayout)
    View feedLayout;

    @OnClick(R.id.rlCompressInfo)
    public void showCompressInfo() {
        // The compress info row is visible only when showAttachments reported at least one
        // compressible image.
        presenter.showCompressOptions();
    }

    @BindView(R.id.btnStyle)
    View btnStyle;

    @BindView(R.id.wbQuotedText)
    AutoFixWebView wbQuotedText;

    @Override
    @OnClick(R.id.btnCcBcc)
    public void showCcBcc() {
        // Runs at most once: after the button is hidden, isCcBccShown returns true and later calls
        // are ignored.
        if (!isCcBccShown()) {
            btnCcBcc.setVisibility(View.GONE);
            ccLayout.setVisibility(View.VISIBLE);
            bccLayout.setVisibility(View.VISIBLE);
            // Posted to bccComplete's queue, so the presenter's self-recipient step runs on a
            // later main-loop pass, after the rows above are made visible.
            bccComplete.post(this::addSelfRecipient);
        }
    }

    final void addSelfRecipient() {
        presenter.addSelfRecipient();
    }

    @OnClick({R.id.btnSubjectPopup, R.id.editSubject})
    public void onClickSubjectPopup() {
        // Tapping the subject or its button opens the category menu only in choose-category mode.
        // In any other mode both taps do nothing here.
        if (feedbackMode == ComposingPresenter.FEEDBACK_MODE_CHOOSE_CATEGORY) {
            presenter.showCategoryPicker();
        }
    }

    @OnClick(R.id.btnStyle)
    public void onStyleClick() {
        // Swaps the style button for the rich-text toolbar. onCloseClick swaps them back.
        btnStyle.setVisibility(View.GONE);
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_close)
    public void onCloseClick() {
        // During an invitation forward the toolbar state is left unchanged, and the style button
        // was already hidden by showForwardInvitation.
        if (!presenter.isForwardInvitation()) {
            btnStyle.setVisibility(View.VISIBLE);
            toolbarContainer.setVisibility(View.GONE);
        }
    }


    @BindView(R.id.btnHideSignature)
    View btnHideSignature;

    @BindView(R.id.btnIncludeSignature)
    View btnIncludeSignature;

    @BindView(R.id.txtSignatureHide)
    TextView txtSignatureHide;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // screen is in the foreground.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rich-text editor is set up before initFromIntent, so edtContent is already
        // registered with rtManager when the presenter starts loading content.
        setContentView(R.layout.activity_composing);
        AnalyticsUtils.logScreen(this, "Email_compose");
        initRichTextEditor(savedInstanceState);
        initFromIntent(getIntent(), savedInstanceState);
    }

    private void initFromIntent(Intent intent, Bundle savedInstanceState) {
        // A non-null bundle means the screen is being recreated, so mode and account come from the
        // saved state and the one-time launch actions in initAccountPopup are skipped.
        boolean isRestoring = savedInstanceState != null;
        String accountId = null;

        WebSettings settings = wbQuotedText.getSettings();
        // Scripts in the loaded quoted HTML are turned off, and the theme background color is
        // applied so the page matches the screen around it.
        settings.setJavaScriptEnabled(false);
        wbQuotedText.resetScale();
        wbQuotedText.setBackgroundColor(ThemeUtils.getAttrColor(this, R.attr.popupBackground));
        // Script bridge of the quoted-text page; on its call the page HTML is read back into the presenter
        wbQuotedText.addJavascriptInterface(new rx.functions.Action1<String>() {
            @Override
            @JavascriptInterface
            public void call(String s) {
                // Methods marked @JavascriptInterface run on a WebView background thread, so the
                // HTML read is posted back to the WebView's own thread.
                wbQuotedText.post(() -> fetchHtml());
            }

            final void fetchHtml() {
                HtmlUtils.getHtml(wbQuotedText, this::setQuotedHtml);
            }

            final void setQuotedHtml(String s) {
                presenter.setQuotedText(s);
            }
        }, "JavaCallback");

        setSupportActionBar(toolbar);
        if (isRestoring) {
            // Reads back the values that onSaveInstanceState handed to presenter.saveState, under
            // key_feedback_mode and key_account_id.
            feedbackMode = savedInstanceState.getInt("key_feedback_mode");
            presenter.restoreState(savedInstanceState);
            accountId = savedInstanceState.getString("key_account_id");
        } else {
            accountId = intent != null ? intent.getStringExtra("extra_account_id") : null;
            // A missing extra_mode gives 0, the plain compose mode. Only choose-category mode
            // changes the subject hint at this point.
            feedbackMode = intent != null ? intent.getIntExtra("extra_mode", 0) : 0;
            if (feedbackMode == ComposingPresenter.FEEDBACK_MODE_CHOOSE_CATEGORY) {
                editSubject.setHint(R.string.hint_subject_choose);
            }
        }
        // Without accounts, no account is set and the popup and adapter are never created, so any
        // later code that needs them depends on accounts existing.
        if (presenter.hasAccounts()) {
            presenter.setAccount(accountId, isRestoring);
            initAccountPopup(intent, isRestoring);
        }
    }

    private void initAccountPopup(Intent intent, boolean isRestoring) {
        accountList = new ArrayList<>();
        accountPopup = new ListPopupWindow(this);
        accountAdapter = new AccountSwitchAdapter(this, R.layout.item_switch_account, accountList, false);
        accountPopup.setAdapter(accountAdapter);
        accountPopup.setAnchorView(findViewById(R.id.rlActionBar));
        accountPopup.setModal(true);
        accountPopup.setOnItemClickListener(this);
        // Contact suggestions are requested on every creation, including restores, while the
        // launch actions below run only on a fresh start.
        presenter.loadRecipientSuggestions();
        if (!isRestoring) {
            Log.i("ComposingActivity", presenter == null ? "null" : "presenter initial");
            checkNotificationIntent();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }

        if (!isRestoring) {
            // An event id takes priority over a message id. A launch that carries neither opens a
            // blank draft through loadMessage(null, null).
            if (intent != null && intent.hasExtra("extra_event_id")) {
                String eventId = intent.getStringExtra("extra_event_id");
                String eventTitle = intent.getStringExtra("extra_event_title");
                presenter.openForwardInvitation(eventId, eventTitle);
            } else if (intent != null && intent.hasExtra("extra_type") &&
                    intent.hasExtra("extra_message_id")) {
                ComposeType type = (ComposeType) intent.getSerializableExtra("extra_type");
                String messageId = intent.getStringExtra("extra_message_id");
                presenter.loadMessage(messageId, type);
            } else {
                presenter.loadMessage(null, null);
            }

            if (intent != null && intent.hasExtra("extra_to_email")) {
                RecipientItem recipientItem = intent.getParcelableExtra("extra_to_email");
                // The To row is filled directly from the Intent before the presenter learns of it
                // through markFileSelectPending.
                setToRecipients(Arrays.asList(recipientItem));
                presenter.markFileSelectPending();
            }

            // Mode 9002 is the value set by launchForEvent. Any mode besides the two listed leaves
            // the full compose layout unchanged.
            switch (feedbackMode) {
                case ComposingPresenter.FEEDBACK_MODE_CHOOSE_CATEGORY:
                    showNewMessageLayout();
                    break;
                case 9002:
                    hideCcBccButton();
                    break;
            }

            txtStartBox.setBackgroundResource(R.drawable.border_e0_2_selecter);
            txtEndBox.setBackgroundResource(R.drawable.border_e0_2_selecter);
            if (intent != null) {
                // Shared content becomes attachments in two cases: a single data Uri without a
                // customExtras flag set to true, or a non-empty ClipData. An empty ClipData is
                // ignored.
                if (intent.getClipData() == null) {
                    if (intent.getData() != null) {
                        if (!intent.hasExtra("customExtras") || !intent.getBooleanExtra("customExtras", false)) {
                            presenter.requestPickFile(intent);
                        }
                    }
                } else if (intent.getClipData().getItemCount() != 0) {
                    presenter.requestPickFile(intent);
                }
            }
        }
    }

    @Override
    public void finishWithCode(int mode) {
        // Any code other than RESULT_OK is shown as a message before the screen closes. RESULT_OK
        // closes without a message.
        if (mode != RESULT_OK) {
            showMessage(mode);
        }
        finish();
    }


    @BindView(R.id.txtStartDate)
    TextView txtStartDate;

    @BindView(R.id.txtStartTime)
    TextView txtStartTime;

    @BindView(R.id.txtEndDate)
    TextView txtEndDate;

    @BindView(R.id.txtEndTime)
    TextView txtEndTime;

    @BindView(R.id.txtStartBox)
    View txtStartBox;

    @BindView(R.id.txtEndBox)
    View txtEndBox;

    @BindView(R.id.eventTimeBox)
    View eventTimeBox;


    @Override
    public void setTimeRange(int startTime, int endTime) {
        // Both times are formatted with the same date-time pattern and split at every dash. The
        // first piece goes into the date view and the second into the time view, so the formatted
        // text must contain a dash, or reading strings[1] fails.
        String start = DateUtils2.formatTime(startTime, DateUtils2.getDateTimePattern(this));
        String[] strings = start.split("-");
        txtStartDate.setText(strings[0]);
        txtStartTime.setText(strings[1]);
        String end = DateUtils2.formatTime(endTime, DateUtils2.getDateTimePattern(this));
        strings = end.split("-");
        txtEndDate.setText(strings[0]);
        txtEndTime.setText(strings[1]);
    }

    /**
     * Created in showSchedule and shared with both time pickers and showTimeEvents, so those
     * depend on showSchedule having run first.
     */
    private EventAvailabilityAdapter eventAdapter;

    @OnFocusChange(2131820797)
    public void onFocusChanged(boolean hasFocus) {
        // Losing focus hides both the toolbar and the style button. Gaining focus goes through
        // onCloseClick, which brings back the style button except during an invitation forward.
        if (!hasFocus) {
            toolbarContainer.setVisibility(View.GONE);
            btnStyle.setVisibility(View.GONE);
        } else {
            onCloseClick();
        }
    }

    private com.onegravity.rteditor.RTMediaFactoryImpl rtEditor;
    private com.onegravity.rteditor.RTManager rtManager;

    private void initRichTextEditor(Bundle savedInstanceState) {
        // Media factory handed to RTApi. The field keeps the reference alive for the life of the
        // screen.
        rtEditor = new com.onegravity.rteditor.RTMediaFactoryImpl(this, true);
        com.onegravity.rteditor.api.RTApi context = new com.onegravity.rteditor.api.RTApi(this,
                new com.onegravity.rteditor.api.RTProxyImpl(this), rtEditor);
        // RTManager restores its own state from the saved bundle, and onSaveInstanceState writes
        // that state back.
        rtManager = new com.onegravity.rteditor.RTManager(context, savedInstanceState);
        if (rtToolbar != null) {
            rtManager.registerToolbar(toolbarContainer, rtToolbar);
        }
        rtManager.registerEditor(edtContent, true);
        // The toolbar starts hidden. It is shown only through the style button, which makes its
        // container visible.
        rtManager.setToolbarVisibility(com.onegravity.rteditor.RTManager.ToolbarVisibility.HIDE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rtManager != null) {
            rtManager.onDestroy(true);
        }
        // onPause has normally unregistered the receiver already, so a second unregister throws
        // IllegalArgumentException, which is caught and logged.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException iaex) {
            Log.e("Composing", "onDestroy without unregisterReceiver");
        }
        Log.e("Composing", "onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter stores its state along with feedbackMode, and initFromIntent reads both
        // back on recreation.
        presenter.saveState(outState, feedbackMode);
        if (rtManager != null) {
            rtManager.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private void checkNotificationIntent() {
        Intent intent = getIntent();
        // The notification is cancelled only when both the id and account extras are present. A
        // missing id in getIntExtra falls back to -1.
        if (intent != null && intent.hasExtra("notification_Id") && intent.hasExtra("notification_account")) {
            presenter.markFileSelectPending();
            NotificationHelper.cancelNotification(this, intent.getStringExtra("notification_account"), intent.getIntExtra("notification_Id", -1));
        }
    }

    @Override
    public void setToRecipients(List<RecipientItem> list) {
        toComplete.addRecipients(list);
    }

    @Override
    public void setCcBccRecipients(List<RecipientItem> ccList, List<RecipientItem> bccList) {
        // Both adds run before the check so neither list is skipped. The rows expand when either
        // call reports that it added recipients.
        boolean isAddedCc = ccComplete.addRecipients(ccList);
        boolean isAddBcc = bccComplete.addRecipients(bccList);
        if (isAddedCc || isAddBcc) {
            showCcBcc();
        }
    }

    @Override
    public void setSubject(String subject) {
        editSubject.setText(subject);
    }

    @Override
    public void focusRecipients() {
        toComplete.requestFocus();
    }

    @Override
    public void focusBody() {
        edtContent.requestFocus();
        // Puts the caret at the start of a non-empty body, above any text the presenter has placed
        // there.
        if (edtContent.getText().length() != 0)
            edtContent.setSelection(0);
    }

    @Override
    public void pickImage(int request) {
        // Request 203 (the OneDrive menu item) opens the recent-file screen, which returns with
        // code 1004. Every other request goes to FileUtils.pickAttachment and returns with code
        // 1001.
        if (request == 203) {
            RecentFileActivity.startForResult(this, 1004);
        } else {
            FileUtils.pickAttachment(this, 1001, request);
        }
    }

    @Override
    public void capturePhoto(File file) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no file, or with no app that can take a picture, this does nothing and no result
        // ever arrives.
        if (file != null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(this, file));
            startActivityForResult(takePictureIntent, 1003);
        }
    }

    @Override
    public void setAccounts(int position, List<AccountItem> data) {
        // The title and subtitle come from the account at the given index of data, and only while
        // a support action bar is present.
        if (getSupportActionBar() != null) {
            titleActionBar.setText(data.get(position).getName());
            subTitleActionBar.setText(data.get(position).getEmail());
        }
    }

    @Override
    public void setContacts(List<RecipientItem> data) {
        // The same suggestion list feeds the To, Cc and Bcc fields.
        toComplete.setData(data);
        ccComplete.setData(data);
        bccComplete.setData(data);
    }

    @Override
    public void setSignature(String data, boolean isEnabled) {
        // Exactly one of btnHideSignature and btnIncludeSignature is shown. The signature text and
        // the hidden notice also swap, matching hideSignature and includeSignature.
        txtSignature.setText(data);
        txtSignature.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        txtSignature.requestLayout();
        btnHideSignature.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        btnIncludeSignature.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        txtSignatureHide.setVisibility(!isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openSignatureSettings(String accountId) {
        SignatureActivity.start(this, accountId, 1002);
    }

    @Override
    @OnClick(R.id.btnHideSignature)
    public void hideSignature() {
        // The presenter is updated first and then the same four views are toggled as setSignature
        // does for a disabled signature.
        presenter.disableSignature();
        txtSignature.setVisibility(View.GONE);
        btnHideSignature.setVisibility(View.GONE);
        btnIncludeSignature.setVisibility(View.VISIBLE);
        txtSignatureHide.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btnChangeSignature)
    public void editSignature() {
        presenter.openSignatureSettings();
    }

    @OnClick(R.id.btnIncludeSignature)
    public void includeSignature() {
        presenter.enableSignature();
        txtSignature.setVisibility(View.VISIBLE);
        btnHideSignature.setVisibility(View.VISIBLE);
        btnIncludeSignature.setVisibility(View.GONE);
        txtSignatureHide.setVisibility(View.GONE);
    }

    @Override
    public void setImportance(OutlookField.Message.Importance importance) {
        // Any importance other than Normal counts here, Low included, so the icon from
        // importance.icon is shown for both High and Low.
        boolean isHigh = importance != OutlookField.Message.Importance.Normal;
        vImportance.setVisibility(isHigh ? View.VISIBLE : View.GONE);
        if (isHigh) {
            vImportance.setImageResource(importance.icon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_composing, menu);
        // Attach, save draft, importance and discard are hidden for an invitation forward, leaving
        // send and the up button.
        if (presenter.isForwardInvitation()) {
            menu.findItem(R.id.actionAttach).setVisible(false);
            menu.findItem(R.id.actionSaveDraft).setVisible(false);
            menu.findItem(R.id.actionSetImportance).setVisible(false);
            menu.findItem(R.id.actionDiscard).setVisible(false);
        }
        AnalyticsUtils.styleMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean success = false;
        // With no current account the result is false, so the menu is not shown. Otherwise the
        // importance item is visible only for Outlook accounts.
        if (presenter.getCurrentAccount() != null) {
            boolean isOutlook = presenter.getCurrentAccount().accountType == AccountType.OUTLOOK;
            menu.findItem(R.id.actionSetImportance).setVisible(isOutlook);
            success = super.onPrepareOptionsMenu(menu);
        }
        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button and onBackPressed both go through the presenter's discard
                // confirmation instead of closing directly.
                presenter.confirmDiscard();
                break;
            case R.id.actionAttach:
                // The attach popup anchors on the action item's view. Its picks arrive in
                // onMenuItemClick.
                showPopupMenuFromInflater(findViewById(R.id.actionAttach), R.menu.menu_composing_attach);
                break;
            case R.id.actionSend:
                presenter.onSendClick();
                break;
            case R.id.actionSaveDraft:
                presenter.onCloseRequested();
                break;
            case R.id.actionSetImportance:
                presenter.showImportancePicker();
                break;
            case R.id.actionDiscard:
                presenter.discardDraft();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    protected void injectDependencies() {
        ComposingComponent.builder().appComponent(getAppComponent()).composingModule(new ComposingModule(this)).build().inject(this);
    }

    @Override
    public List<RecipientItem> getToRecipients() {
        return toComplete.getObjects();
    }

    @Override
    public List<RecipientItem> getCcRecipients() {
        return ccComplete.getObjects();
    }

    @Override
    public List<RecipientItem> getBccRecipients() {
        return bccComplete.getObjects();
    }

    @Override
    public List<RecipientItem> getFeedbackRecipients() {
        // Feedback always goes to a single recipient taken from the feedback_email string
        // resource.
        String feedbackEmail = getString(R.string.feedback_email);
        return Arrays.asList(new RecipientItem(feedbackEmail));
    }

    @Override
    public int getFeedbackMode() {
        return feedbackMode;
    }

    @Override
    public String getSubjectText() {
        return editSubject.getText().toString();
    }

    /**
     * 0 means ordinary compose. Set from the Intent's extra_mode or from saved state, and read by
     * the presenter through getFeedbackMode.
     */
    public int feedbackMode = 0;

    @Override
    public com.onegravity.rteditor.api.format.RTText getEditor(com.onegravity.rteditor.api.format.RTFormat style) {
        return edtContent.getRichText(style);
    }

    @Override
    public void showAttachments(List<UriUtils.ResourceInfo> infoList, int compressCount, int compressLevel, long totalCompressedSize) {
        // The attachment area is cleared and rebuilt on every call, so stale rows never stay when
        // the list shrinks.
        boolean hasAttachments = !infoList.isEmpty();
        attachmentLayout.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
        rlCompressInfo.setVisibility(hasAttachments && (compressCount > 0) ? View.VISIBLE : View.GONE);
        lnAttachments.removeAllViews();
        if (hasAttachments) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int numberColumn = getResources().getInteger(R.integer.number_of_column_attachments);
            int globalPos = 0;
            // Attachments are laid out in rows of number_of_column_attachments. With 5 items and 2
            // columns, the loop builds 2 full rows (indexes 0 to 3) and the remainder block below
            // adds a last row holding index 4.
            for (int k = 0; k < infoList.size() / numberColumn; k++) {
                ViewGroup horizontal = (ViewGroup) inflater.inflate(R.layout.item_linearlayout_horizontal_attachments, lnAttachments, false);
                for (int i = 0; i < numberColumn; i++) {
                    View view = createAttachmentView(inflater, horizontal, infoList.get(globalPos), globalPos++);
                    horizontal.addView(view);
                }
                lnAttachments.addView(horizontal);
            }
            if ((infoList.size() % numberColumn) != 0) {
                ViewGroup horizontal = (ViewGroup) inflater.inflate(R.layout.item_linearlayout_horizontal_attachments, lnAttachments, false);
                for (int i = 0; i < infoList.size() % numberColumn; i++) {
                    View view = createAttachmentView(inflater, horizontal, infoList.get(globalPos), globalPos++);
                    horizontal.addView(view);
                }
                lnAttachments.addView(horizontal);
            }
            // compressLevel 0 shows a count of images that could be compressed. Any other level
            // shows the count, that level's label from composing_compress_levels, and the
            // formatted total compressed size.
            if (compressCount != 0) {
                Resources resources = getResources();
                if (compressLevel == 0) {
                    txtChangeSize.setText(R.string.compress_images);
                    txtCompressCount.setText(resources.getQuantityString(R.plurals.images_that_can_be_optimized, compressCount, compressCount));
                } else {
                    txtChangeSize.setText(R.string.change_size);
                    String level = resources.getStringArray(R.array.composing_compress_levels)[compressLevel];
                    String compressSize = FileUtils.formatSize(totalCompressedSize);
                    txtCompressCount.setText(resources.getQuantityString(R.plurals.images_has_been_optimized, compressCount, compressCount, level, compressSize));
                }
            }
        }
    }

    private View createAttachmentView(LayoutInflater inflater, ViewGroup parent, UriUtils.ResourceInfo info, int position) {
        View view = inflater.inflate(R.layout.item_composing_attachment, parent, false);
        ((ImageView) ButterKnife.findById(view, R.id.imageClose)).setOnClickListener(v -> removeAttachment(info, v));
        ((TextView) ButterKnife.findById(view, R.id.txtName)).setText(info.name);
        ((TextView) ButterKnife.findById(view, R.id.txtSize)).setText(FileUtils.formatSize(info.size));
        loadThumbnail(info, ButterKnife.findById(view, com.alphamailapps.connectmailforoutlook.R.id.image));
        View progressBarLayout = ButterKnife.findById(view, R.id.progressBarLayout);
        // For a Uri that still needs downloading, a progress overlay is shown and the presenter's
        // download queue maps the file's lastModified value to the overlay's view id.
        if (AnalyticsUtils.needsDownload(info.uri)) {
            progressBarLayout.setVisibility(View.VISIBLE);
            presenter.getDownloadQueue().put(info.lastModified, progressBarLayout.getId());
        }
        return view;
    }

    private void removeAttachment(UriUtils.ResourceInfo info, View child) {
        presenter.removeAttachment(info);
    }

    private void loadThumbnail(UriUtils.ResourceInfo info, ImageView imageView) {
        // A thumbnail already on the info is used first. Image Uris then try the cache and then a
        // fresh decode, and anything else falls back to a MIME-type icon, or to a fixed drawable
        // when the type is unknown.
        if (info.thumbnail != null) {
            imageView.setImageBitmap(info.thumbnail);
        } else {
            if (info.isImage() && (info.uri != null)) {
                Bitmap bitmap = bitmapCache.get(info.uri);
                // A recycled cached bitmap counts as a miss and is decoded again.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = decodeThumbnail(info);
                }
                if (bitmap != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (info.mimeType == null) {
                imageView.setImageResource(R.drawable.btn_bg_blue_border_blue);
            } else {
                imageView.setImageResource(FileUtils.getMimeTypeIcon(info.mimeType));
            }
        }
    }

    /**
     * LruCache counts entries by default, so it holds at most 10 decoded thumbnails keyed by Uri,
     * evicting the least recently used.
     */
    private LruCache<Uri, Bitmap> bitmapCache = new LruCache<>(10);

    private Bitmap decodeThumbnail(UriUtils.ResourceInfo info) {
        Bitmap bitmap = FileUtils.decodeBitmap(getContentResolver(), info.uri);
        if (bitmap == null) {
            return null;
        }
        int rotationDegrees = FileUtils.getRotation(this, info.uri);
        // The decoded bitmap is rotated to match the rotation FileUtils reports. createBitmap may
        // return the same object when nothing changes, so the source is recycled only when a new
        // bitmap was made.
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            Bitmap normalizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (normalizedBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = normalizedBitmap;
        }
        // The rotated bitmap is cached, so later rebuilds of the attachment rows skip both the
        // decode and the rotation.
        bitmapCache.put(info.uri, bitmap);
        return bitmap;
    }

    @Override
    public boolean hasContent() {
        // Returns true when any recipient or the subject is set. If all four are empty, the result
        // depends on the body: non-empty body text gives true, unless the screen is in
        // choose-category mode and the text is the presenter's default. If the body counts as
        // empty, the result is whether the quoted text view is visible.
        boolean isEmpty = true;
        if (getToRecipients().isEmpty() && getCcRecipients().isEmpty() && getBccRecipients().isEmpty() && getSubjectText().isEmpty()) {
            String emailText = edtContent.getRichText(com.onegravity.rteditor.api.format.RTFormat.HTML).getText().toString();
            if (emailText.isEmpty() || (feedbackMode == ComposingPresenter.FEEDBACK_MODE_CHOOSE_CATEGORY && presenter.isDefaultText(emailText))) {
                isEmpty = wbQuotedText.getVisibility() == View.VISIBLE;
            }
        }
        return isEmpty;
    }

    @Override
    public void closeWithConversation(String newEmailId) {
        Intent intent = new Intent();
        intent.putExtra("result_discard_id", newEmailId);
        // Uses result code 5 with the id in result_discard_id, which differs from closeComposer's
        // RESULT_OK.
        setResult(5, intent);
        finish();
    }

    @Override
    public void showQuotedText(boolean isVisible) {
        // Visibility is set before setQuotedText, because that method loads HTML only into a
        // visible view.
        wbQuotedText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setQuotedText(presenter.getQuotedText(), null);
        // The checkbox changes only when it differs, since setChecked fires
        // onIncludeQuotedTextChanged and would toggle the presenter again.
        if (cbIncludeQuotedText.isChecked() != isVisible) {
            cbIncludeQuotedText.setChecked(isVisible);
        }
    }

    @Override
    public void setQuotedText(String data, List<AttachmentItem> attachmentItemList) {
        // Null data leaves the view alone. When the view is hidden, attachments are still updated
        // but no HTML is loaded until it is shown again.
        if (data != null) {
            wbQuotedText.setAttachments(attachmentItemList);
            if (wbQuotedText.getVisibility() == View.VISIBLE) {
                data = ThemeUtils.applyThemeToHtml(this, data, false);
                wbQuotedText.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "UTF-8", null);
            }
        }
    }

    @Override
    public void requestQuotedHtml(ValueCallback<String> htmlConsumer) {
        // The consumer is called in both branches. A hidden quoted view reports an empty string
        // instead of reading the page.
        if (wbQuotedText.getVisibility() == View.VISIBLE) {
            HtmlUtils.getHtml(wbQuotedText, htmlConsumer);
        } else {
            htmlConsumer.onReceiveValue("");
        }
    }

    final void showSubjectMenu() {
        showPopupMenu(editSubject, R.menu.menu_subject);
    }

    @Override
    public void showCategoryPicker() {
        // Posted to editSubject's queue, so the popup is shown on a later main-loop pass rather
        // than inside the caller.
        editSubject.post(this::showSubjectMenu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.actionCapture:
                presenter.requestCameraCapture();
                handled = true;
                break;
            case R.id.actionSelectMedia:
                // The codes 201, 202 and 203 go back into pickImage through the presenter. Only
                // 203 takes the recent-file route.
                presenter.requestPickImage(201);
                handled = true;
                break;
            case R.id.actionSelectFiles:
                presenter.requestPickImage(202);
                handled = true;
                break;
            case R.id.actionSelectOneDrive:
                presenter.requestPickImage(203);
                handled = true;
                break;
            case R.id.subReport:
            case R.id.subPropose:
            case R.id.subShowLove:
            case R.id.subOther:
                // A category pick writes the menu item's title into the subject field.
                editSubject.setText(item.getTitle());
                handled = true;
                break;

        }
        return handled;
    }

    private void showPopupMenu(View anchor, int menu) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(menu);
        AnalyticsUtils.stylePopupMenu(popup);
        popup.show();
    }

    @Override
    public void showAccountPicker(View view, List<AccountItem> accountItems) {
        // The rows are rebuilt from the given accounts just before showing, so the current-account
        // flag matches the presenter at that moment.
        updateAccountList(accountItems);
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.show();
    }

    public void updateAccountList(List<AccountItem> data) {
        String currentId = presenter.getCurrentAccount().getId();
        List<AccountListItem> accountRows = new ArrayList<>();
        // Each pair of neighbouring accounts gets a row built from AccountItem(2) between them.
        // Three accounts give five rows: account, filler, account, filler, account.
        for (int i = 0; i < data.size(); i++) {
            accountRows.add(new AccountListItem(TextUtils.equals(data.get(i).getId(), currentId), data.get(i)));
            if (i != data.size() - 1) {
                accountRows.add(new AccountListItem(false, new AccountItem(2)));
            }
        }
        accountAdapter.clear();
        accountAdapter.addAll(accountRows);
        accountAdapter.notifyDataSetChanged();
    }

    public int findAccountPosition(String currentId) {
        int currentPos = 0;
        if (currentId != null) {
            int size = accountAdapter.getCount();
            for (int i = 0; i < size; i++) {
                AccountListItem item = accountAdapter.getItem(i);
                AccountItem accountItem = item.getAccount();
                // Scans every row and keeps the last index whose item has viewType 1 and the given
                // id. The result is 0 when the id is null or nothing matches.
                currentPos = accountItem.viewType == 1 && TextUtils.equals(accountItem.getId(), currentId) ? i : currentPos;
            }
        }
        return currentPos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The account is taken from the clicked row's AccountListItem. The presenter and the
        // header are both updated before the popup closes.
        AccountItem item = accountAdapter.getItem(position).getAccount();
        presenter.setCurrentAccount(item);
        titleActionBar.setText(item.getName());
        subTitleActionBar.setText(item.getEmail());
        accountPopup.dismiss();
        Log.i("TAG", "showPopUpAccount: " + item.getEmail());
    }


    private void showPopupMenuFromInflater(View anchor, int menu) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(menu, popup.getMenu());
        AnalyticsUtils.stylePopupMenu(popup);
        popup.show();
    }

    @Override
    public void closeComposer(String emailId, String destFolderId, boolean isDraft) {
        // RESULT_OK with the new email id, destination folder and draft flag is set only when
        // emailId is non-null. Otherwise no result is set here before finishing.
        if (emailId != null) {
            Intent data = new Intent();
            data.putExtra("result_new_email_id", emailId);
            data.putExtra("result_dest_folder_id", destFolderId);
            data.putExtra("result_is_draft", isDraft);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void setBodyText(String htmlValue) {
        edtContent.setRichTextEditing(true, htmlValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the attachment picker, 1002 signature settings, 1003 the camera and 1004 the
        // recent-file screen. Each acts only on RESULT_OK, and other codes go to the superclass.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    handleAttachmentIntent(data);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    presenter.onSignatureResult(data);
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK) {
                    presenter.onCameraCaptured();
                }
                break;
            case 1004:
                if (resultCode == RESULT_OK) {
                    presenter.onAttachmentIntent(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleAttachmentIntent(Intent data) {
        // A single pick arrives as the data Uri and multiple picks arrive as ClipData. Null items
        // and null Uris are skipped, and an empty ClipData adds nothing.
        if (data.getClipData() == null) {
            Uri fileUri = data.getData();
            if (fileUri != null) {
                presenter.addAttachment(fileUri);
            }
        } else {
            ClipData clipData = data.getClipData();
            int count = clipData.getItemCount();
            if (count != 0) {
                List<Uri> resList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item != null) {
                        Uri uri = item.getUri();
                        if (uri != null) {
                            resList.add(uri);
                        }
                    }
                }
                // All Uris from a multi-pick are handed over in one call instead of one per file.
                presenter.addAttachmentUris(resList);
            }
        }
    }


    @Override
    public void onBackPressed() {
        presenter.confirmDiscard();
    }

    @Override
    public int getSettingsMessage() {
        // String resource id returned for the permission-settings prompt about adding attachments.
        return R.string.need_grant_permission_to_add_attachment;
    }

    @Override
    public void setQuoteToggleVisible(boolean isVisible) {
        cbIncludeQuotedText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubjectPrefix(String text) {
        txtTypeSubject.setText(text);
    }

    @Override
    public void onAttachmentsLoaded(List<AttachmentItem> data) {
        wbQuotedText.setAttachments(data);
    }

    @Override
    public void onAction(int requestCode, ActionResultItem result, Object object, Dialog dialog) {
        // Codes 0 and 1 match the values passed to PopupChangeTimeEvent by the start and end
        // pickers. If the presenter rejects the range, the dialog stays open. Any other code
        // leaves isValid true and just dismisses.
        boolean isValid = true;
        switch (requestCode) {
            case 0:
            case 1: {
                // Expects the result to be an int array whose first element is the start time and
                // second element is the end time.
                int[] timeRange = (int[]) result.getResult();
                isValid = presenter.setTimeRange(timeRange[0], timeRange[1]);
                break;
            }
        }
        if (isValid && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(int request, ActionResultItem actionResultItem, Object data, Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onTimeChanged(List<String> emails, int startTime, int endTime, TextView emptyView, ProgressBar progressBar) {
        // Availability for the listed emails is reloaded for the new range. The popup's
        // empty-label and progress views are passed along for the presenter to update.
        presenter.loadTimeEvents(emails, startTime, endTime, null, emptyView, progressBar);
    }

    @Override
    public void showTimeEvents(List<EventItem> events, TextView lbAvailability) {
        // An empty result clears the adapter and shows the availability label. A non-empty result
        // adds the events and hides the label.
        if (events.isEmpty()) {
            eventAdapter.clear();
            lbAvailability.setVisibility(View.VISIBLE);
        } else {
            eventAdapter.addAllItems(events);
            lbAvailability.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(ProgressBar progressBar, boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSchedule(MessageItem item) {
        eventTimeBox.setVisibility(View.VISIBLE);
        // A fresh adapter is created for each shown schedule. The event's start and end seconds go
        // to both the presenter and the date and time views.
        eventAdapter = new EventAvailabilityAdapter();
        presenter.setTimeRange(item.event.start.getTimeInSecond(), item.event.end.getTimeInSecond());
        setTimeRange(item.event.start.getTimeInSecond(), item.event.end.getTimeInSecond());

    }

    @Override
    public void showStartTimePicker(MessageItem item) {
        // Both pickers start from the presenter's current start and end times and report to this
        // activity, as time listener and as result listener. The shared adapter is attached after
        // show.
        PopupChangeTimeEvent change = new PopupChangeTimeEvent(this, 0);
        change.setTimes(presenter.startTime, presenter.endTime);
        change.setListener(this);
        change.setResultListener(this);
        change.show();
        change.setEventAdapter(eventAdapter);
    }

    @Override
    public void showEndTimePicker(MessageItem item) {
        PopupChangeTimeEvent changedEnd = new PopupChangeTimeEvent(this, 1);
        changedEnd.setTimes(presenter.startTime, presenter.endTime);
        changedEnd.setListener(this);
        changedEnd.setResultListener(this);
        changedEnd.show();
        changedEnd.setEventAdapter(eventAdapter);
    }

    @Override
    public void openRemoteItem(String data, String strUrl) {
        // Replaces the current selection with data, selects the inserted text and applies the link
        // effect with strUrl. With the caret at 5 and data "file", the text lands at 5 and the
        // range 5 to 9 becomes the link.
        com.onegravity.rteditor.utils.Selection editRange = new com.onegravity.rteditor.utils.Selection(edtContent);
        edtContent.getText().replace(editRange.start(), editRange.end(), data);
        edtContent.setSelection(editRange.start(), editRange.start() + data.length());
        edtContent.applyEffect(com.onegravity.rteditor.effects.Effects.LINK, strUrl);
    }

    @Override
    public void hideViewById(Integer id) {
        // Ids not found in the layout are ignored.
        View view = findViewById(id);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    public void onNoAccount() {
        OnBoardingActivity.start(this);
    }

}
