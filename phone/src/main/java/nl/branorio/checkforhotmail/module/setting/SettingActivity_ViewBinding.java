/*
 * Wires the settings screen's layout to its activity. The constructor finds each view by id in the
 * inflated layout and stores it in a field of the activity. It also attaches listeners that pass
 * check-box changes and clicks on to the activity's handler methods. Each view that gets a
 * listener is also kept in a private field here, so that unbind() can detach the listener later.
 * unbind() must run after the constructor and only once: it clears the activity's view fields,
 * then removes every listener it set and forgets the matching view.
 */
package nl.branorio.checkforhotmail.module.setting;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

/**
 * The type parameter T lets this binding serve SettingActivity or a subclass of it. T is passed on
 * to BaseActivity_ViewBinding so that both layers bind the same target object.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * This field and every other private View field below hold a view that had a listener attached
   * in the constructor. They are the only route unbind() has to reach those views again, because
   * several of them are never stored in a field of the activity.
   */
  private View viewCbShowRelatedEmail;

  private View viewCbShowFocusedOther;

  private View viewCbShowUnreadIcon;

  private View viewCbNotification;

  private View viewRlAccountNotify;

  private View viewRlAlertTypes;

  private View viewRlDoNotDisturb;

  private View viewCbEnableAutoBCC;

  private View viewCbFingerprint;

  private View viewRlSound;

  /**
   * Both the day-mode and night-mode views route to the same activity method, so each needs its
   * own field for unbind().
   */
  private View viewTvDayMode;

  private View viewTvNightMode;

  private View viewBtnUsageStorage;

  private View viewRlActionWhenSwipe;

  private View viewBtnFontSize;

  private View viewBtnDefaultSort;

  private View viewTxtRating;

  private View viewTxtFeedback;

  private View viewTxtTester;

  private View viewTxtShare;

  private View viewTxtTerm;

  private View viewTxtPolicy;

  private View viewTxtOpenSource;

  private View viewBtnDefaultStartDay;

  private View viewBtnDefaultView;

  private View viewBtnDefaultRemind;

  private View viewBtnDefaultRemindCreate;

  private View viewBtnDefaultRemindAllDay;

  private View viewBtnDownloadPath;

  private View viewBtnPassCode;

  /**
   * super(target, source) runs first, so the base class binds its own views before this class
   * binds the settings-specific ones. After that, views are bound in the order written. The first
   * required id missing from source aborts construction, leaving later fields unbound.
   */
  public SettingActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // This single local is reused for each view that needs both a field and a listener, or only a
    // listener. It is then copied into the matching private field before being overwritten.
    View view;
    // findRequiredViewAsType looks the id up under source and checks that the result has the given
    // class. The quoted text names the activity member, so a failure message points at the binding
    // that broke.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.accountLayout = Utils.findRequiredViewAsType(source, R.id.accountLayout, "field 'accountLayout'", LinearLayout.class);
    target.accountStorageLayout = Utils.findRequiredViewAsType(source, R.id.accountStorageLayout, "field 'accountStorageLayout'", LinearLayout.class);
    // The description names both the field and the handler method, because one view serves both. A
    // missing id fails here, before any cast or listener setup.
    view = Utils.findRequiredView(source, R.id.cbShowRelatedEmail, "field 'cbShowRelatedEmail' and method 'onCheckedChangedShowRelatedEmail'");
    // castView checks the view found above against CheckBox. That check is what makes the later
    // CompoundButton casts in the constructor and in unbind() succeed, because CheckBox is a
    // CompoundButton.
    target.cbShowRelatedEmail = Utils.castView(view, R.id.cbShowRelatedEmail, "field 'cbShowRelatedEmail'", CheckBox.class);
    viewCbShowRelatedEmail = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Android calls this both for user taps and for setChecked calls that change the state.
        // Activity code that sets the box programmatically will therefore also trigger the
        // handler.
        target.onCheckedChangedShowRelatedEmail(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cbShowFocusedOther, "field 'cbShowFocusedOther' and method 'onCheckedChangedShowFocusedOther'");
    target.cbShowFocusedOther = Utils.castView(view, R.id.cbShowFocusedOther, "field 'cbShowFocusedOther'", CheckBox.class);
    viewCbShowFocusedOther = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangedShowFocusedOther(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cbShowUnreadIcon, "field 'cbShowUnreadIcon' and method 'onCheckChangedShowUnreadIcon'");
    target.cbShowUnreadIcon = Utils.castView(view, R.id.cbShowUnreadIcon, "field 'cbShowUnreadIcon'", CheckBox.class);
    viewCbShowUnreadIcon = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedShowUnreadIcon(buttonView, isChecked);
      }
    });
    // The notification check box feeds the activity's handler. llNotifyDescription is bound right
    // after it and has no listener of its own.
    view = Utils.findRequiredView(source, R.id.cbNotification, "field 'cbNotification' and method 'onCheckChangeNotification'");
    target.cbNotification = Utils.castView(view, R.id.cbNotification, "field 'cbNotification'", CheckBox.class);
    viewCbNotification = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangeNotification(buttonView, isChecked);
      }
    });
    target.llNotifyDescription = Utils.findRequiredViewAsType(source, R.id.llNotifyDescription, "field 'llNotifyDescription'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlAccountNotify, "field 'rlAccountNotify' and method 'onAccountNotify'");
    target.rlAccountNotify = Utils.castView(view, R.id.rlAccountNotify, "field 'rlAccountNotify'", LinearLayout.class);
    viewRlAccountNotify = view;
    // DebouncingOnClickListener is ButterKnife's click listener that suppresses rapid repeat
    // clicks. The activity's method receives no arguments, so it cannot tell which view was
    // clicked and relies on this wiring alone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccountNotify();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAlertTypes, "field 'rlAlertTypes' and method 'onAlertTypes'");
    target.rlAlertTypes = Utils.castView(view, R.id.rlAlertTypes, "field 'rlAlertTypes'", LinearLayout.class);
    viewRlAlertTypes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlertTypes();
      }
    });
    target.txtSound = Utils.findRequiredViewAsType(source, R.id.txtSound, "field 'txtSound'", TextView.class);
    // The id is rlDoNotDisturb, but the activity field is cbDoNotDisturb and has type
    // LinearLayout, not CheckBox. This row is therefore handled through clicks, not checked-change
    // events.
    view = Utils.findRequiredView(source, R.id.rlDoNotDisturb, "field 'cbDoNotDisturb' and method 'onClickDoNotDisturb'");
    target.cbDoNotDisturb = Utils.castView(view, R.id.rlDoNotDisturb, "field 'cbDoNotDisturb'", LinearLayout.class);
    viewRlDoNotDisturb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDoNotDisturb();
      }
    });
    // Auto-BCC is a check box like the ones above. Its state reaches the activity through
    // onCheckChangedEnableAutoBCC with the button and new value.
    view = Utils.findRequiredView(source, R.id.cbEnableAutoBCC, "field 'cbEnableAutoBCC' and method 'onCheckChangedEnableAutoBCC'");
    target.cbEnableAutoBCC = Utils.castView(view, R.id.cbEnableAutoBCC, "field 'cbEnableAutoBCC'", CheckBox.class);
    viewCbEnableAutoBCC = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedEnableAutoBCC(buttonView, isChecked);
      }
    });
    target.txtDoNotDisturb = Utils.findRequiredViewAsType(source, R.id.txtDoNotDisturb, "field 'txtDoNotDisturb'", TextView.class);
    target.txtAlertTypes = Utils.findRequiredViewAsType(source, R.id.txtAlertTypes, "field 'txtAlertTypes'", TextView.class);
    target.txtAccountNotify = Utils.findRequiredViewAsType(source, R.id.txtAccountNotify, "field 'txtAccountNotify'", TextView.class);
    target.txtDefaultSort = Utils.findRequiredViewAsType(source, R.id.txtDefaultSort, "field 'txtDefaultSort'", TextView.class);
    // The layout id txtVersionCode binds to the activity field txtVersion. Renaming either one
    // means updating this line.
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txtVersionCode, "field 'txtVersion'", TextView.class);
    target.txtFontSize = Utils.findRequiredViewAsType(source, R.id.txtFontSize, "field 'txtFontSize'", TextView.class);
    target.txtDefaultRemindCreate = Utils.findRequiredViewAsType(source, R.id.txtDefaultRemindCreate, "field 'txtDefaultRemindCreate'", TextView.class);
    target.txtDefaultRemindAllDay = Utils.findRequiredViewAsType(source, R.id.txtDefaultRemindAllDay, "field 'txtDefaultRemindAllDay'", TextView.class);
    target.txtDefaultStartDay = Utils.findRequiredViewAsType(source, R.id.txtDefaultStartDay, "field 'txtDefaultStartDay'", TextView.class);
    target.txtDefaultView = Utils.findRequiredViewAsType(source, R.id.txtDefaultView, "field 'txtDefaultView'", TextView.class);
    // cbLock is bound as a CheckBox but gets no listener here. Any reaction to its state must be
    // wired elsewhere in the activity.
    target.cbLock = Utils.findRequiredViewAsType(source, R.id.cbLock, "field 'cbLock'", CheckBox.class);
    target.llLockDescription = Utils.findRequiredViewAsType(source, R.id.llLockDescription, "field 'llLockDescription'", LinearLayout.class);
    target.txtLockDescription = Utils.findRequiredViewAsType(source, R.id.txtLockDescription, "field 'txtLockDescription'", TextView.class);
    // Unlike the neighbouring lines, this lookup does no type check. The activity field receives a
    // plain View, as fingerPrintLayout on the next line does too.
    target.lnLockLayout = Utils.findRequiredView(source, R.id.lnLockLayout, "field 'lnLockLayout'");
    target.fingerPrintLayout = Utils.findRequiredView(source, R.id.fingerPrintLayout, "field 'fingerPrintLayout'");
    // The fingerprint check box sits inside the views bound just above. Its changes go to
    // onFingerprintChanged with the button and the new state.
    view = Utils.findRequiredView(source, R.id.cbFingerprint, "field 'cbFingerprint' and method 'onFingerprintChanged'");
    target.cbFingerprint = Utils.castView(view, R.id.cbFingerprint, "field 'cbFingerprint'", CheckBox.class);
    viewCbFingerprint = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onFingerprintChanged(buttonView, isChecked);
      }
    });
    target.llFingerprintDescription = Utils.findRequiredViewAsType(source, R.id.llFingerprintDescription, "field 'llFingerprintDescription'", LinearLayout.class);
    target.txtDownloadPath = Utils.findRequiredViewAsType(source, R.id.txtDownloadPath, "field 'txtDownloadPath'", TextView.class);
    target.txtStorageUsage = Utils.findRequiredViewAsType(source, R.id.txtStorageUsage, "field 'txtStorageUsage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlSound, "field 'rlSound' and method 'changeSound'");
    // rlSound is assigned without castView. Under Java typing, the activity field must therefore
    // be declared as View or a supertype for this line to compile.
    target.rlSound = view;
    viewRlSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeSound();
      }
    });
    target.txtSoundTitle = Utils.findRequiredViewAsType(source, R.id.txtSoundTitle, "field 'txtSoundTitle'", TextView.class);
    // The layout id uses underscores (tv_day_mode) while the field is camel-case (tvDayMode). The
    // mapping is fixed only by this line.
    view = Utils.findRequiredView(source, R.id.tv_day_mode, "field 'tvDayMode' and method 'changeStyleMode'");
    target.tvDayMode = Utils.castView(view, R.id.tv_day_mode, "field 'tvDayMode'", TextView.class);
    viewTvDayMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through so the shared changeStyleMode handler can tell
        // whether day mode or night mode was tapped.
        target.changeStyleMode(v);
      }
    });
    // Night mode repeats the day-mode wiring on a second view, with the same handler.
    view = Utils.findRequiredView(source, R.id.tv_night_mode, "field 'tvNightMode' and method 'changeStyleMode'");
    target.tvNightMode = Utils.castView(view, R.id.tv_night_mode, "field 'tvNightMode'", TextView.class);
    viewTvNightMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeStyleMode(v);
      }
    });
    // The scroll container is bound only as a field, with no listener, so nothing about it needs
    // undoing in unbind() beyond clearing the field.
    target.nsvSetting = Utils.findRequiredViewAsType(source, R.id.nsv_setting, "field 'nsvSetting'", NestedScrollView.class);
    // From here to the end of the constructor, each view is looked up only to attach a click
    // listener. The activity has no field for it, so the private field is the only reference.
    view = Utils.findRequiredView(source, R.id.btnUsageStorage, "method 'showOptimizeUsageOptions'");
    viewBtnUsageStorage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOptimizeUsageOptions();
      }
    });
    // Swipe-action settings open through this row. As before, only the listener and the private
    // reference are kept.
    view = Utils.findRequiredView(source, R.id.rlActionWhenSwipe, "method 'onClickSwipeActions'");
    viewRlActionWhenSwipe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSwipeActions();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFontSize, "method 'onFontSize'");
    viewBtnFontSize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFontSize();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDefaultSort, "method 'onDefaultSort'");
    viewBtnDefaultSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDefaultSort();
      }
    });
    // The rating, feedback, tester, share, term, policy and open-source entries that follow each
    // map one view to one no-argument activity method.
    view = Utils.findRequiredView(source, R.id.txtRating, "method 'onClickRating'");
    viewTxtRating = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRating();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFeedback, "method 'onClickFeedback'");
    viewTxtFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtTester, "method 'onTester'");
    viewTxtTester = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTester();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtShare, "method 'onShare'");
    viewTxtShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtTerm, "method 'onClickTerm'");
    viewTxtTerm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTerm();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtPolicy, "method 'onClickPolicy'");
    viewTxtPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtOpenSource, "method 'onClickOpenSource'");
    viewTxtOpenSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOpenSource();
      }
    });
    // The calendar defaults (start day, default view and the three reminder buttons) follow the
    // same one-view-to-one-method pattern.
    view = Utils.findRequiredView(source, R.id.btnDefaultStartDay, "method 'onClickChangeStartDayWeek'");
    viewBtnDefaultStartDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChangeStartDayWeek();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDefaultView, "method 'onChangeDefaultEventView'");
    viewBtnDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeDefaultEventView();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDefaultRemind, "method 'onClickDefaultsReminder'");
    viewBtnDefaultRemind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDefaultsReminder();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDefaultRemindCreate, "method 'onDefaultRemindCreate'");
    viewBtnDefaultRemindCreate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDefaultRemindCreate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDefaultRemindAllDay, "method 'onDefaultRemindAllDay'");
    viewBtnDefaultRemindAllDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDefaultRemindAllDay();
      }
    });
    // The download path button opens the activity's path chooser. The chosen value is shown in
    // txtDownloadPath, which was bound earlier.
    view = Utils.findRequiredView(source, R.id.btnDownloadPath, "method 'onChangeDownloadPath'");
    viewBtnDownloadPath = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeDownloadPath();
      }
    });
    // setPassCode is the last binding. Since this method only runs after every lookup above has
    // succeeded, all the private fields are non-null once construction finishes.
    view = Utils.findRequiredView(source, R.id.btnPassCode, "method 'setPassCode'");
    viewBtnPassCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPassCode();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before super.unbind(). The rest of this method then uses the
    // same object whatever the base class teardown does with the inherited field.
    T target = this.target;
    // The base binding is torn down first. After that, this class clears its own fields on the
    // activity.
    super.unbind();

    // Nulling these fields releases the activity's references to the view tree. Any activity code
    // that reads them after unbind() will see null.
    target.toolbar = null;
    target.accountLayout = null;
    target.accountStorageLayout = null;
    target.cbShowRelatedEmail = null;
    target.cbShowFocusedOther = null;
    target.cbShowUnreadIcon = null;
    target.cbNotification = null;
    target.llNotifyDescription = null;
    target.rlAccountNotify = null;
    target.rlAlertTypes = null;
    target.txtSound = null;
    target.cbDoNotDisturb = null;
    target.cbEnableAutoBCC = null;
    target.txtDoNotDisturb = null;
    target.txtAlertTypes = null;
    target.txtAccountNotify = null;
    target.txtDefaultSort = null;
    target.txtVersion = null;
    target.txtFontSize = null;
    target.txtDefaultRemindCreate = null;
    target.txtDefaultRemindAllDay = null;
    target.txtDefaultStartDay = null;
    target.txtDefaultView = null;
    target.cbLock = null;
    target.llLockDescription = null;
    target.txtLockDescription = null;
    target.lnLockLayout = null;
    target.fingerPrintLayout = null;
    target.cbFingerprint = null;
    target.llFingerprintDescription = null;
    target.txtDownloadPath = null;
    target.txtStorageUsage = null;
    target.rlSound = null;
    target.txtSoundTitle = null;
    target.tvDayMode = null;
    target.tvNightMode = null;
    target.nsvSetting = null;

    ((CompoundButton) viewCbShowRelatedEmail).setOnCheckedChangeListener(null);
    viewCbShowRelatedEmail = null;
    ((CompoundButton) viewCbShowFocusedOther).setOnCheckedChangeListener(null);
    viewCbShowFocusedOther = null;
    ((CompoundButton) viewCbShowUnreadIcon).setOnCheckedChangeListener(null);
    viewCbShowUnreadIcon = null;
    ((CompoundButton) viewCbNotification).setOnCheckedChangeListener(null);
    viewCbNotification = null;
    // Click listeners are cleared with setOnClickListener(null), and each private reference is
    // then dropped. This way, neither the views nor the anonymous listeners keep the target
    // reachable.
    viewRlAccountNotify.setOnClickListener(null);
    viewRlAccountNotify = null;
    viewRlAlertTypes.setOnClickListener(null);
    viewRlAlertTypes = null;
    viewRlDoNotDisturb.setOnClickListener(null);
    viewRlDoNotDisturb = null;
    ((CompoundButton) viewCbEnableAutoBCC).setOnCheckedChangeListener(null);
    viewCbEnableAutoBCC = null;
    ((CompoundButton) viewCbFingerprint).setOnCheckedChangeListener(null);
    viewCbFingerprint = null;
    viewRlSound.setOnClickListener(null);
    viewRlSound = null;
    // Both style-mode views had separate listener instances, so each is cleared on its own even
    // though they forwarded to one method.
    viewTvDayMode.setOnClickListener(null);
    viewTvDayMode = null;
    viewTvNightMode.setOnClickListener(null);
    viewTvNightMode = null;
    viewBtnUsageStorage.setOnClickListener(null);
    viewBtnUsageStorage = null;
    viewRlActionWhenSwipe.setOnClickListener(null);
    viewRlActionWhenSwipe = null;
    viewBtnFontSize.setOnClickListener(null);
    viewBtnFontSize = null;
    viewBtnDefaultSort.setOnClickListener(null);
    viewBtnDefaultSort = null;
    viewTxtRating.setOnClickListener(null);
    viewTxtRating = null;
    viewTxtFeedback.setOnClickListener(null);
    viewTxtFeedback = null;
    viewTxtTester.setOnClickListener(null);
    viewTxtTester = null;
    viewTxtShare.setOnClickListener(null);
    viewTxtShare = null;
    viewTxtTerm.setOnClickListener(null);
    viewTxtTerm = null;
    viewTxtPolicy.setOnClickListener(null);
    viewTxtPolicy = null;
    viewTxtOpenSource.setOnClickListener(null);
    viewTxtOpenSource = null;
    viewBtnDefaultStartDay.setOnClickListener(null);
    viewBtnDefaultStartDay = null;
    viewBtnDefaultView.setOnClickListener(null);
    viewBtnDefaultView = null;
    viewBtnDefaultRemind.setOnClickListener(null);
    viewBtnDefaultRemind = null;
    viewBtnDefaultRemindCreate.setOnClickListener(null);
    viewBtnDefaultRemindCreate = null;
    viewBtnDefaultRemindAllDay.setOnClickListener(null);
    viewBtnDefaultRemindAllDay = null;
    viewBtnDownloadPath.setOnClickListener(null);
    viewBtnDownloadPath = null;
    // This is the last listener removed. After this line, every private view field set in the
    // constructor is null.
    viewBtnPassCode.setOnClickListener(null);
    viewBtnPassCode = null;
  }
}
