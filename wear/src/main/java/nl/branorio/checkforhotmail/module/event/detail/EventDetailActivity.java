/*
 * Shows one calendar event on the watch. openActivity packs the event into a Serializable extra,
 * and onCreate reads it back, gives it to the presenter and fills the bound views from it. A tap
 * on the open-on-phone control is forwarded to the presenter, which needs the event set in
 * onCreate. The view fields are assigned by EventDetailActivity_ViewBinding.
 */
package nl.branorio.checkforhotmail.module.event.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.utils.DateUtils;
import nl.branorio.checkforhotmail.utils.StringUtils;

public class EventDetailActivity extends BaseActivity<EventDetailPresenter> implements EventDetailContract.View<EventDetailPresenter> {

    public static final String EXTRA_DATA_EVENT = "extra_data_event";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.tv_date_from)
    TextView tvDateFrom;
    @BindView(R.id.tv_time_from)
    TextView tvTimeFrom;
    @BindView(R.id.tv_date_to)
    TextView tvDateTo;
    @BindView(R.id.tv_time_to)
    TextView tvTimeTo;
    @BindView(R.id.rl_location_section)
    View rlLocationSection;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.ll_attendees)
    LinearLayout llAttendees;
    @BindView(R.id.tv_reminder)
    TextView tvReminder;
    @BindView(R.id.rl_description_section)
    View rlDescriptionSection;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.ll_action)
    View llAction;

    /**
     * Only the open-on-phone id is handled; any other id that reaches this method does nothing.
     */
    @OnClick({R.id.ll_open_phone})
    public void action(View view) {
        switch (view.getId()) {
            case R.id.ll_open_phone:
                mPresenterAction.invokeActionOpenOnPhone();
                break;
        }
    }

    /**
     * EventItem must be Serializable for putSerializable to accept it, and onCreate reads it back
     * under the same key.
     */
    public static void openActivity(BaseActivity activity, EventItem data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA_EVENT, data);
        activity.goNextScreen(EventDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the extras are read, because setData on it is called
        // below.
        mPresenterAction = new EventDetailPresenter(this);

        setContentView(R.layout.activity_event_detail);

        Bundle extraData = getIntent().getExtras();
        // With no extras or no event key, the layout stays unfilled and the presenter holds no
        // event.
        if (extraData != null) {
            if (extraData.containsKey(EXTRA_DATA_EVENT)) {
                EventItem data = (EventItem) extraData.getSerializable(EXTRA_DATA_EVENT);
                mPresenterAction.setData(data);
                initialView(data, savedInstanceState);
            }
        }
    }

    private void initialView(EventItem data, Bundle savedInstanceState) {
        // The action area is stretched to the full screen height so it takes a whole screen below
        // the event details; the cast requires its parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llAction.getLayoutParams();
        params.height = getResources().getDisplayMetrics().heightPixels;
        llAction.setLayoutParams(params);

        tvTitle.setText(data.getSubject());

        tvSubTitle.setVisibility(View.GONE);

        // The formatted text is split on "-" with the date at index 0 and the time at index 1, so
        // the format must yield at least one "-".
        String[] timeStart = DateUtils.formatDateTime(data.getTimeStartInSecond(), DateUtils.formatTimeEventStartEnd(this)).split("-");
        tvDateFrom.setText(timeStart[0]);
        tvTimeFrom.setText(timeStart[1]);

        // All-day events are shown ending one day before their stored end time
        int timeEnd = data.isAllDay() ? data.getTimeEndInSecond() - 24 * 3600 : data.getTimeEndInSecond();
        String[] times = DateUtils.formatDateTime(timeEnd, DateUtils.formatTimeEventStartEnd(this)).split("-");
        tvDateTo.setText(times[0]);
        tvTimeTo.setText(times[1]);

        // For all-day events the time texts from the split are replaced after the fact, so only
        // the dates from the split stay visible.
        if (data.isAllDay()) {
            tvTimeFrom.setText(getString(R.string.text_all_day));
            tvTimeTo.setText(getString(R.string.text_all_day));
        }

        if (data.getAddress() != null && !TextUtils.isEmpty(data.getAddress())) {
            rlLocationSection.setVisibility(View.VISIBLE);
            tvLocation.setText(data.getAddress());
        } else {
            rlLocationSection.setVisibility(View.GONE);
        }

        // The minute count is turned into reminder text by StringUtils; otherwise a fixed
        // no-reminder string is shown.
        if (data.isReminderOn()) {
            tvReminder.setText(StringUtils.getTextRemindBeforeEventStart(data.getTimeReminderInMinute()));
        } else {
            tvReminder.setText(R.string.text_no_reminder);
        }

        if (data.getDescription() != null && !TextUtils.isEmpty(data.getDescription())) {
            rlDescriptionSection.setVisibility(View.VISIBLE);
            tvDescription.setText(data.getDescription());
        } else {
            rlDescriptionSection.setVisibility(View.GONE);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Attendee rows are appended to whatever the container already holds, one row per attendee
        // email, in list order.
        for (String email : data.getAttendees()) {
            llAttendees.addView(inflaterAttendeeView(layoutInflater, llAttendees, email));
        }
    }

    private View inflaterAttendeeView(LayoutInflater layoutInflater, ViewGroup parent, String email) {
        // Inflated with attachToRoot false so the parent's layout params apply, and the caller
        // adds the view itself.
        View view = layoutInflater.inflate(R.layout.item_attendee, parent, false);

        TextView tvEmail = ButterKnife.findById(view, R.id.tv_email);
        tvEmail.setText(email);

        return view;
    }

}
