/*
 * Shows one locally stored event and sends each button press to the presenter or to another
 * screen. onCreate binds the views, makes this activity the one click listener for six buttons,
 * then asks the presenter to load the id from the intent; the presenter answers through showEvent.
 * Answers, edits and deletes come back through onEventChanged and onEventDeleted, which set the
 * activity result. The edit screen's outcome returns through onActivityResult, which makes the
 * presenter reload.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.event.create.CreateEventActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.HtmlUtils;

/**
 * The phone's event screen: subject, time, place, organizer, attendees and description, with
 * answer (accept, tentative, decline), edit, delete and forward. Opened with "key_event_id" from
 * the calendar views, the contact's events, a reminder notification and the watch. A change
 * comes back as RESULT_OK with "result_extra_event_id" and "result_extra_type".
 */
public class EventDetailActivity extends BaseActivity<EventDetailPresenter>
        implements EventDetailContract.View<EventDetailPresenter>, View.OnClickListener {

    /**
     * Request code for the edit screen; onActivityResult handles only this code itself and passes
     * any other to the superclass.
     */
    private static final int REQUEST_EDIT = 12001;

    private TextView txtSubject;
    private TextView txtTime;
    private TextView txtLocation;
    private TextView txtOrganizer;
    private TextView txtAttendees;
    private TextView txtDescription;
    private View respondLayout;

    /**
     * Both start overloads taking a BaseActivity launch for a result with the caller's request
     * code, so the caller gets the change extras.
     */
    public static void start(BaseActivity activity, Bundle bundle, int requestCode) {
        activity.startForResult(EventDetailActivity.class, bundle, requestCode);
    }

    public static void startForResult(BaseActivity activity, Bundle bundle, int requestCode) {
        activity.startForResult(EventDetailActivity.class, bundle, requestCode);
    }

    /** From a service: a new task, no result. */
    public static void start(Context context, String eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("key_event_id", eventId);
        // Android needs a new task when an activity is started from a context that is not an
        // activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        // Closing keeps any result already set by onEventChanged, so the caller still learns of
        // earlier answers or edits.
        toolbar.setNavigationOnClickListener(v -> finish());
        txtSubject = (TextView) findViewById(R.id.txtEventSubject);
        txtTime = (TextView) findViewById(R.id.txtEventTime);
        txtLocation = (TextView) findViewById(R.id.txtEventLocation);
        txtOrganizer = (TextView) findViewById(R.id.txtEventOrganizer);
        txtAttendees = (TextView) findViewById(R.id.txtEventAttendees);
        txtDescription = (TextView) findViewById(R.id.txtEventDescription);
        respondLayout = findViewById(R.id.respondLayout);
        int[] buttons = {R.id.btnAccept, R.id.btnTentative, R.id.btnDecline, R.id.btnEdit, R.id.btnDelete, R.id.btnForward};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // The presenter reads the local store right away; an id with no stored event leaves the
        // views as the layout defines them.
        presenter.loadEvent(getIntent().getStringExtra("key_event_id"));
    }

    @Override
    protected void injectDependencies() {
        // Passes this activity as the view, and inject assigns a fresh presenter to the presenter
        // field.
        EventDetailComponent.builder().appComponent(getAppComponent()).eventDetailModule(new EventDetailModule(this)).build().inject(this);
    }

    @Override
    public void onClick(View v) {
        EventItem event = presenter.getEvent();
        // Presses before an event has loaded, or after a lookup that found nothing, do nothing.
        if (event == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnAccept:
                presenter.respond(OutlookField.Event.ResponseType.Accepted);
                break;
            case R.id.btnTentative:
                presenter.respond(OutlookField.Event.ResponseType.TentativelyAccepted);
                break;
            case R.id.btnDecline:
                presenter.respond(OutlookField.Event.ResponseType.Declined);
                break;
            case R.id.btnEdit:
                // The edit screen gets the same key, and its result returns under REQUEST_EDIT.
                Bundle bundle = new Bundle();
                bundle.putString("key_event_id", event.id);
                CreateEventActivity.start(this, bundle, REQUEST_EDIT);
                break;
            case R.id.btnDelete:
                // Deleting needs confirmation: only the positive button calls the presenter, and
                // the null negative listener just closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg_confirm_delete_event)
                        .setPositiveButton(R.string.text_delete, (dialog, which) -> presenter.deleteEvent())
                        .setNegativeButton(R.string.text_cancel, null)
                        .show();
                break;
            case R.id.btnForward:
                ComposingActivity.launchForEvent(this, event.accountId, event.id, event.subject);
                break;
            default:
                break;
        }
    }

    @Override
    public void showEvent(EventItem event) {
        txtSubject.setText(event.subject);
        // The time is set only when both ends exist; otherwise txtTime keeps whatever text it
        // already had. An all-day event shows a fixed label instead of a range.
        if (event.start != null && event.end != null) {
            txtTime.setText(event.isAllDay ? getString(R.string.text_all_day)
                    : DateUtils2.formatTimeRange(this, event.start.getTimeInSecond(), event.end.getTimeInSecond()));
        }
        showText(txtLocation, event.location == null ? null : event.location.displayName);
        showText(txtOrganizer, event.organizer == null ? null : event.organizer.getName());
        // Attendee names are joined with a comma and a space, so attendees named X and Y give "X,
        // Y"; with no attendees the text is empty and the row is hidden.
        List<String> names = new ArrayList<>();
        if (event.attendees != null) {
            for (AttendeeItem attendee : event.attendees) {
                names.add(attendee.getName());
            }
        }
        showText(txtAttendees, TextUtils.join(", ", names));
        // The body is stored as HTML and shown as plain text; a missing or empty body hides the
        // row.
        showText(txtDescription, event.body == null || TextUtils.isEmpty(event.body.content)
                ? null : HtmlUtils.htmlToText(event.body.content));
        // The organizer has nothing to answer, which matches the presenter's own guard in respond.
        respondLayout.setVisibility(event.isOrganizer ? View.GONE : View.VISIBLE);
    }

    /**
     * Null or empty text hides the row, so absent fields leave no blank gaps.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEventChanged(String eventId, int type) {
        // The activity stays open and each call replaces the previous result, so after an answer
        // followed by an edit the caller sees only the edit type.
        Intent data = new Intent();
        data.putExtra("result_extra_event_id", eventId);
        data.putExtra("result_extra_type", type);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onEventDeleted(String eventId) {
        // The result must be set before finish so that it is delivered with the closing activity.
        onEventChanged(eventId, EventDetailPresenter.TYPE_DELETE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            // A cancelled edit leaves the shown event unchanged and sets no result.
            if (resultCode == RESULT_OK) {
                presenter.onEventEdited();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
