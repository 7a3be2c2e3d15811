/*
 * Shows two default reminder settings, one for created events and one for all-day events, and lets
 * the user change each through a picker. A tap on a row sends code 20020 or 20021 to the
 * presenter. showReminderDialog opens the picker with that code as its request code and this
 * activity as its ActionCallback. onAction then hands the chosen ReminderOption and the same code
 * to presenter.saveReminder. setReminderText turns a minute count into a label and writes it to
 * the row the code names. That one code ties the row click, the picker result and the shown text
 * together.
 */
package nl.branorio.checkforhotmail.module.setting.reminderevent;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;

/**
 * Description:
 * Activity to show reminder event settings
 * </p>
 */
public class ReminderEventActivity extends BaseActivity<ReminderEventPresenter> 
        implements ActionCallback<Object, ActionResultItem>, 
        ReminderEventContract.View<ReminderEventPresenter> {

    /**
     * The TextViews show each current value, and the LinearLayouts are the rows that take taps;
     * ReminderEventActivity_ViewBinding fills all five fields and routes the row clicks to
     * onClick.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.txtDefaultRemindCreate) TextView txtDefaultRemindCreate;
    @BindView(R.id.btnDefaultRemindCreate) LinearLayout btnDefaultRemindCreate;
    @BindView(R.id.txtDefaultRemindAllDay) TextView txtDefaultRemindAllDay;
    @BindView(R.id.btnDefaultRemindAllDay) LinearLayout btnDefaultRemindAllDay;

    @OnClick({R.id.btnDefaultRemindCreate, R.id.btnDefaultRemindAllDay})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnDefaultRemindCreate: {
                // 20020: default reminder for created events
                presenter.onReminderSettingClick(20020);
                break;
            }
            case R.id.btnDefaultRemindAllDay: {
                // 20021: default reminder for all-day events
                presenter.onReminderSettingClick(20021);
                break;
            }
            default:
                break;
        }
    }

    public static void start(final BaseActivity activity) {
        activity.start(ReminderEventActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_event);

        // Must come before setupActionBar, which reads getSupportActionBar and skips all its setup
        // when that is null.
        setSupportActionBar(toolbar);
        setupActionBar();

        presenter.start();
    }

    @Override
    protected void setupActionBar() {
        // With no support action bar, neither the up button nor the navigation icon is set.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }
    }

    @Override
    protected void injectDependencies() {
        ReminderEventComponent.builder()
                .appComponent(getAppComponent())
                .reminderEventModule(new ReminderEventModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showReminderDialog(int dialogId, int remindMinutes) {
        // dialogId is the request code the picker returns to onAction, where only 20020 and 20021
        // lead to a save.
        AnalyticsUtils.showPicker(remindMinutes, this, dialogId, this);
    }

    @Override
    public void setReminderText(int dialogId, int remindMinutes) {
        // Stays 0 when no option's minutes equal remindMinutes. Otherwise the first matching
        // option in declaration order gives the label resource.
        int remindTextResId = 0;
        for (ReminderOption reminderOption : ReminderOption.values()) {
            if (reminderOption.minutes == remindMinutes) {
                remindTextResId = reminderOption.labelResId;
                break;
            }
        }

        // Any code other than the two rows' codes leaves both labels unchanged.
        switch (dialogId) {
            case 20020:
                txtDefaultRemindCreate.setText(EventColors.getLabel(remindTextResId));
                break;
            case 20021:
                txtDefaultRemindAllDay.setText(EventColors.getLabel(remindTextResId));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for the up button; other ids take the superclass's answer.
        boolean handle = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }

    @Override
    public void onAction(int requestCode, ActionResultItem result, Object data, Dialog dialog) {
        switch (requestCode) {
            case 20020:
            case 20021:
                // result.result must be a ReminderOption for these codes, or the cast throws
                // before the dialog is dismissed.
                presenter.saveReminder(requestCode, (ReminderOption) result.result);
                break;
            default:
                break;
        }

        // Reached for every request code, so known and unknown codes alike close the picker.
        dialog.dismiss();
    }

    @Override
    public void onCancel(int requestCode, ActionResultItem result, Object data, Dialog dialog) {
        // Nothing is saved, so the shown reminder text stays as it was.
        dialog.dismiss();
    }
}
