/*
 * Shows and edits the quiet-time setting: an on/off checkbox plus a from and a to time, each kept
 * in preferences as minutes since midnight. onCreate reads the stored values and renders them. The
 * checkbox, the two time buttons and the up and back actions go through the presenter, which calls
 * back into setDisturbEnabled, showTimePickerDialog and finishWithResult. Picked times arrive in
 * onAction, which updates the label, saves the minutes and calls WearService.syncNotifyConfig, as
 * the checkbox handler also does.
 */
package nl.branorio.checkforhotmail.module.setting.disturb;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.Calendar;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.DateTimeItem;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class DisturbSettingActivity extends BaseActivity<DisturbPresenter> implements ActionCallback, DisturbContract.View<DisturbPresenter> {

    /**
     * Request codes that tell the from picker apart from the to picker; showTimePickerDialog and
     * onAction compare against them.
     */
    private static int requestFrom = 1001;
    private static int requestTo = 1002;
    @BindView(R.id.txtDisturbFrom)
    TextView txtDisturbFrom;
    @BindView(R.id.txtDisturbTo)
    TextView txtDisturbTo;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cbDontDisturb)
    CheckBox cbDontDisturb;
    @BindView(R.id.sectionQuietTime)
    LinearLayout sectionQuietTime;

    @OnCheckedChanged(R.id.cbDontDisturb)
    public void onCheckChangedDisturb(CompoundButton button, boolean checked) {
        presenter.saveDisturbEnabled(checked);
        WearService.syncNotifyConfig(this);
    }

    @OnClick(R.id.btnDisturbFrom)
    public void onClickFrom() {
        presenter.openTimePicker(requestFrom);
    }

    @OnClick(R.id.btnDisturbTo)
    public void onClickTo() {
        presenter.openTimePicker(requestTo);
    }

    public static void start(BaseActivity activity, int requestCode) {
        activity.startForResult(DisturbSettingActivity.class, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disturb_setting);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(R.string.setting_dont_disturb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }

        boolean isOn = PreferenceUtils.getBoolean("key_disturb_on_off", false);
        setDisturbEnabled(isOn);

        // Times are stored as minutes since midnight
        if (isOn) {
            // When enabled, each key gets its current value or its default written back. The
            // defaults are 1380 (1380 / 60 = 23, 1380 % 60 = 0, so 23:00) and 420 (07:00).
            PreferenceUtils.saveInt("key_disturb_time_from", PreferenceUtils.getInt("key_disturb_time_from", 1380));
            PreferenceUtils.saveInt("key_disturb_time_to", PreferenceUtils.getInt("key_disturb_time_to", 420));
        }
        // Reads use the same defaults, so the labels match even when nothing was written.
        int timeFrom = PreferenceUtils.getInt("key_disturb_time_from", 1380);
        int timeTo = PreferenceUtils.getInt("key_disturb_time_to", 420);

        Calendar calendarDisturbFrom = Calendar.getInstance();
        DateTimeItem item = new DateTimeItem(calendarDisturbFrom);
        // Calendar.set takes the date fields from item and replaces hour and minute with the
        // stored minutes split by 60; seconds keep their current value.
        calendarDisturbFrom.set(item.getYear(), item.getMonth(), item.getDay(), timeFrom / 60, timeFrom % 60);
        txtDisturbFrom.setText(DateUtils2.formatTime(calendarDisturbFrom.getTime(), DateUtils2.getTimeFormat()).toUpperCase());

        // Reuses the same Calendar for the to time; only hour and minute change.
        calendarDisturbFrom.set(item.getYear(), item.getMonth(), item.getDay(), timeTo / 60, timeTo % 60);
        txtDisturbTo.setText(DateUtils2.formatTime(calendarDisturbFrom.getTime(), DateUtils2.getTimeFormat()).toUpperCase());
    }

    @Override
    public void setDisturbEnabled(boolean enabled) {
        // Ticks the box and shows or hides the time section together, so the times are visible
        // only while the setting is on.
        cbDontDisturb.setChecked(enabled);
        sectionQuietTime.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTimePickerDialog(int requestCode) {
        // Opens the picker on the stored minutes for the requested end, with the same defaults as
        // onCreate, and passes this activity as the ActionCallback that receives the outcome.
        AnalyticsUtils.showTimePicker(this, requestCode, requestCode == requestFrom ? PreferenceUtils.getInt("key_disturb_time_from", 1380) : PreferenceUtils.getInt("key_disturb_time_to", 420), this);
    }

    @Override
    protected void injectDependencies() {
        DisturbComponent.builder().appComponent(getAppComponent()).disturbSettingModule(new DisturbSettingModule(this)).build().inject(this);
    }

    @Override
    public void onAction(int requestCode, Object value, Object extra, Dialog dialog) {
        Calendar calendarDisturbFrom = Calendar.getInstance();
        DateTimeItem item = new DateTimeItem(calendarDisturbFrom);
        // value is the picked time as minutes since midnight: 450 becomes hour 7 and minute 30.
        // The cast fails if value is not an Integer.
        calendarDisturbFrom.set(item.getYear(), item.getMonth(), item.getDay(), (Integer) value / 60, (Integer) value % 60);
        // Only a known request code updates the label, the preference and the sync; any other code
        // just dismisses the dialog. Each branch saves before calling syncNotifyConfig.
        if (requestCode == requestFrom) {
            txtDisturbFrom.setText(DateUtils2.formatTime(calendarDisturbFrom.getTime(), DateUtils2.getTimeFormat()).toUpperCase());
            PreferenceUtils.saveInt("key_disturb_time_from", (Integer) value);
            WearService.syncNotifyConfig(this);
        }
        if (requestCode == requestTo) {
            txtDisturbTo.setText(DateUtils2.formatTime(calendarDisturbFrom.getTime(), DateUtils2.getTimeFormat()).toUpperCase());
            PreferenceUtils.saveInt("key_disturb_time_to", (Integer) value);
            WearService.syncNotifyConfig(this);
        }
        dialog.dismiss();
    }

    @Override
    public void onCancel(int requestCode, Object value, Object extra, Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back key, through presenter.onBack.
        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.onBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finishWithResult(int resultCode) {
        // Sets result code 909090 only when resultCode is RESULT_OK and presenter.isChanged() is
        // true; otherwise finish runs with no setResult call here.
        if (resultCode == Activity.RESULT_OK) {
            if (presenter.isChanged()) {
                setResult(909090);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The presenter sees the back press before the default handling finishes the activity.
        presenter.onBack();
        super.onBackPressed();
    }
}
