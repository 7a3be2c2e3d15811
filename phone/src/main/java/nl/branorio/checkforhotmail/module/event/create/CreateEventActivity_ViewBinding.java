/*
 * Binds CreateEventActivity's views and clicks in the ButterKnife generated style. The constructor
 * looks up each view by id, casts it and stores it in the matching activity field, and for six
 * views also installs a DebouncingOnClickListener that calls the activity's @OnClick method.
 * References to those clickable views are kept in private fields so unbind can detach their
 * listeners after clearing the activity's fields.
 */
package nl.branorio.checkforhotmail.module.event.create;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class CreateEventActivity_ViewBinding<T extends CreateEventActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * These six fields are kept only so unbind can remove the click listeners later.
   */
  private View viewReminderSection;

  private View viewCalendarSection;

  private View viewStartBox;

  private View viewEndBox;

  private View viewMoreDetail;

  private View viewHideDetail;

  /**
   * Every lookup is required: ButterKnife's Utils throws IllegalStateException quoting the
   * description string when an id is absent, and findRequiredViewAsType also fails when the view
   * is of another type.
   */
  public CreateEventActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtEventName = Utils.findRequiredViewAsType(source, R.id.edtEventName, "field 'edtEventName'", EditText.class);
    target.attendeeComplete = Utils.findRequiredViewAsType(source, R.id.attendeeComplete, "field 'attendeeComplete'", EmailCompleteView.class);
    target.imgAttendees = Utils.findRequiredViewAsType(source, R.id.imgAttendees, "field 'imgAttendees'", ImageView.class);
    target.cbAllDay = Utils.findRequiredViewAsType(source, R.id.cbAllDay, "field 'cbAllDay'", CheckBox.class);
    target.edtLocation = Utils.findRequiredViewAsType(source, R.id.edtLocation, "field 'edtLocation'", EditText.class);
    target.txtReminder = Utils.findRequiredViewAsType(source, R.id.txtReminder, "field 'txtReminder'", TextView.class);
    target.imgAccountColor = Utils.findRequiredViewAsType(source, R.id.imgAccountColor, "field 'imgAccountColor'", ImageView.class);
    // rightArrow, detailLayout and the clickable views are stored as plain View, so no cast is
    // made for them.
    target.rightArrow = Utils.findRequiredView(source, R.id.rightArrow, "field 'rightArrow'");
    target.txtAccount = Utils.findRequiredViewAsType(source, R.id.txtAccount, "field 'txtAccount'", TextView.class);
    target.txtCalendarName = Utils.findRequiredViewAsType(source, R.id.txtCalendarName, "field 'txtCalendarName'", TextView.class);
    target.txtStartDate = Utils.findRequiredViewAsType(source, R.id.txtStartDate, "field 'txtStartDate'", TextView.class);
    target.txtStartTime = Utils.findRequiredViewAsType(source, R.id.txtStartTime, "field 'txtStartTime'", TextView.class);
    target.txtEndDate = Utils.findRequiredViewAsType(source, R.id.txtEndDate, "field 'txtEndDate'", TextView.class);
    target.txtEndTime = Utils.findRequiredViewAsType(source, R.id.txtEndTime, "field 'txtEndTime'", TextView.class);
    target.edtDescription = Utils.findRequiredViewAsType(source, R.id.edtDescription, "field 'edtDescription'", EditText.class);
    target.detailLayout = Utils.findRequiredView(source, R.id.detailLayout, "field 'detailLayout'");
    // The description names both the field and the click method because the same view is used for
    // both.
    view = Utils.findRequiredView(source, R.id.txtMoreDetail, "field 'txtMoreDetail' and method 'showDetailLayout'");
    target.txtMoreDetail = view;
    viewMoreDetail = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
    // handling the previous accepted one, across all listeners of that kind, so a double tap does
    // not fire a method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDetailLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtHideDetail, "field 'txtHideDetail' and method 'hideDetailLayout'");
    target.txtHideDetail = view;
    viewHideDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideDetailLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtStartBox, "field 'txtStartBox' and method 'changeEventTimeStart'");
    target.txtStartBox = view;
    viewStartBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeEventTimeStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtEndBox, "field 'txtEndBox' and method 'changeEventTimeEnd'");
    target.txtEndBox = view;
    viewEndBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeEventTimeEnd();
      }
    });
    // The reminder and calendar sections are looked up only to attach listeners; the activity has
    // no field for them.
    view = Utils.findRequiredView(source, R.id.section_remainder, "method 'changeReminder'");
    viewReminderSection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeReminder();
      }
    });
    view = Utils.findRequiredView(source, R.id.section_calender, "method 'changeAccount'");
    viewCalendarSection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeAccount();
      }
    });
  }

  /**
   * target is copied to a local before super.unbind so the nulling below acts on the same activity
   * whatever the parent does to this.target.
   */
  @Override
  public void unbind() {
    CreateEventActivity target = this.target;
    super.unbind();

    // After unbind the activity's view fields are null, so any later access to them throws
    // NullPointerException.
    target.toolbar = null;
    target.edtEventName = null;
    target.attendeeComplete = null;
    target.imgAttendees = null;
    target.cbAllDay = null;
    target.edtLocation = null;
    target.txtReminder = null;
    target.imgAccountColor = null;
    target.rightArrow = null;
    target.txtAccount = null;
    target.txtCalendarName = null;
    target.txtStartDate = null;
    target.txtStartTime = null;
    target.txtEndDate = null;
    target.txtEndTime = null;
    target.edtDescription = null;
    target.detailLayout = null;
    target.txtMoreDetail = null;
    target.txtHideDetail = null;
    target.txtStartBox = null;
    target.txtEndBox = null;

    // Removing each listener drops the view's reference back to the activity; unbind must run only
    // once, since these fields are null afterwards.
    viewMoreDetail.setOnClickListener(null);
    viewMoreDetail = null;
    viewHideDetail.setOnClickListener(null);
    viewHideDetail = null;
    viewStartBox.setOnClickListener(null);
    viewStartBox = null;
    viewEndBox.setOnClickListener(null);
    viewEndBox = null;
    viewReminderSection.setOnClickListener(null);
    viewReminderSection = null;
    viewCalendarSection.setOnClickListener(null);
    viewCalendarSection = null;
  }
}
