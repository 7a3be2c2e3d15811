/*
 * Draws one calendar day: hour labels, hour lines, an all-day strip and timed event views placed
 * inside a vertical scroll view. The day's start and end seconds come from the "extras_time"
 * argument. The presenter loads events for that window and hands them to setEvents, which wraps
 * and sorts them, then lays them out in three passes over one shared list: all-day first, then
 * non-overlapping, then overlapping. The pixel top and bottom of each timed view are recorded, so
 * scroll changes can count the events hidden above and below the visible area. reloadEvents
 * repeats the load for the same window.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.viewpager;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import me.grantland.widget.AutofitTextView;

import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.mvp.MvpFragment;

public class DayFragment extends MvpFragment<EventViewActivity, DayPresenter>
        implements DayContract.View<DayPresenter> {
    /**
     * This page's pager index, from "extras_position"; DayEventFragment compares it with the
     * current position to choose which page reloads.
     */
    private int position;
    /**
     * startTime and endTime are the day's bounds in seconds; they clip events to the day and form
     * the load window.
     */
    private int startTime;
    private int endTime;
    /**
     * Screen width in pixels, the horizontal space that overlapping events share.
     */
    private int width;
    /**
     * Passed to EventColors.getColorKey for every view on this page. It is created only in
     * initFields, so its contents outlive each setEvents call.
     */
    private HashMap<String, String> colorMap;

    private LayoutInflater inflater;
    private Resources resources;

    /**
     * One entry per timed view, in pixels from the top of the event area; both lists are cleared
     * at the start of each setEvents.
     */
    private List<Float> topOffsets = new ArrayList<>();
    private List<Float> bottomOffsets = new ArrayList<>();

    /**
     * Insets in pixels that the top and bottom indicator thresholds subtract before counting
     * hidden events.
     */
    private float topMargin = AnalyticsUtils.dpToPx(10);
    private float bottomMargin = AnalyticsUtils.dpToPx(30);

    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.ll_bg_line)
    LinearLayout llBgLine;
    @BindView(R.id.nestedScroll_event)
    NestedScrollView nestedScrollView;
    @BindView(R.id.cl_event_view)
    RelativeLayout clEventView;
    @BindView(R.id.ll_event_all_day)
    LinearLayout llEventAllDay;
    @BindView(R.id.ll_parent_all_day)
    LinearLayout llParentAllDay;

    @BindView(R.id.moreEventLayoutTop)
    View moreEventLayoutTop;
    @BindView(R.id.txtMoreEventTop)
    TextView txtMoreEventTop;
    @BindView(R.id.moreEventLayoutBottom)
    View moreEventLayoutBottom;
    @BindView(R.id.txtMoreEventBottom)
    TextView txtMoreEventBottom;

    public static DayFragment newInstance(Bundle args) {
        DayFragment fragment = new DayFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_viewpager_dayview;
    }

    @Override
    public void onViewReady(View view) {
        // Must run first: the time labels need inflater, and loadEvents needs startTime and
        // endTime.
        initFields();

        CalendarLayoutUtils.addTimeLabels(activity, inflater, llTime, nestedScrollView);

        CalendarLayoutUtils.addHourLines(inflater, llBgLine);

        // Recounts the hidden events on every scroll step.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateTopIndicator(scrollY);
                updateBottomIndicator(scrollY);
            }
        });

        presenter.loadEvents(activity.getCalendarNames(), startTime, endTime);
    }

    private void initFields() {
        inflater = LayoutInflater.from(activity);
        resources = getResources();
        width = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH);

        Calendar c = Calendar.getInstance();
        // The argument is stored as int seconds; multiplying by 1000L makes the product a long, so
        // a value such as 1,500,000,000 s does not overflow int.
        c.setTimeInMillis(getArguments().getInt("extras_time") * 1000L);

        startTime = (int) DateUtils2.getStartOfDay(DateUtils2.toSeconds(c.getTimeInMillis()));

        endTime = (int) DateUtils2.getEndOfDay(DateUtils2.toSeconds(c.getTimeInMillis()));

        position = getArguments().getInt("extras_position");

        colorMap = new HashMap<>();
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void injectDependencies() {
        DayComponent
                .builder().appComponent(getAppComponent())
                .dayModule(new DayModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void setEvents(List<EventItem> timedEvents) {
        // The list also holds all-day events, because layoutAllDay picks them out later; the sort
        // order comes from EventLayoutItem's own comparison.
        List<EventLayoutItem> temps = new ArrayList<>();
        for (EventItem event : timedEvents) {
            temps.add(new EventLayoutItem(event, startTime, endTime));
        }
        // sort list
        Collections.sort(temps);

        // Old views and offsets are removed first, so a reload neither duplicates views nor
        // inflates the hidden counts.
        clEventView.removeAllViews();
        llEventAllDay.removeAllViews();
        topOffsets.clear();
        bottomOffsets.clear();

        // layout events
        layoutEvents(temps);

        // recheck scroll change
        nestedScrollView.post(this::updateIndicators);
    }

    final void updateIndicators() {
        // Guards the posted call against running when nestedScrollView is no longer bound.
        if (nestedScrollView != null) {
            final int scrollY = nestedScrollView.getScrollY();
            updateTopIndicator(scrollY);
            updateBottomIndicator(scrollY);
        }
    }

    private void updateTopIndicator(int scrollY) {
        // h is the scroll position less topMargin, and an event counts as hidden above when its
        // bottom edge lies above h. With scrollY 300 and a topMargin of 30, h is 270, so a bottom
        // of 250 is counted and a bottom of 280 is not.
        float h = scrollY - topMargin;
        if (h <= 0) {
            moreEventLayoutTop.setVisibility(View.GONE);
        } else {
            // count the events hidden above because of scroll
            int count = 0;
            for (float offset : bottomOffsets) {
                if (offset < h) {
                    count++;
                }
            }
            moreEventLayoutTop.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            String content = resources.getQuantityString(R.plurals.text_more_events, count,
                    count);
            txtMoreEventTop.setText(content);
            Log.e("Scroll T", position + " - " + count);
        }
    }

    private void updateBottomIndicator(int scrollY) {
        // h is the visible bottom edge in content pixels less bottomMargin, and an event counts
        // when its top edge lies below h. With a height of 1000, a scrollY of 200 and a
        // bottomMargin of 90, h is 1110, so a top of 1200 is counted.
        float h = nestedScrollView.getHeight() + scrollY - bottomMargin;
        if (h <= 0) {
            moreEventLayoutBottom.setVisibility(View.GONE);
        } else {
            // count the events hidden below because of scroll
            int count = 0;
            for (float offset : topOffsets) {
                if (offset > h) {
                    count++;
                }
            }
            moreEventLayoutBottom.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            String content = resources.getQuantityString(R.plurals.text_more_events, count,
                    count);
            txtMoreEventBottom.setText(content);
            Log.e("Scroll B", position + " - " + count);
        }
    }


    /**
     * The order matters: the first two passes remove the events they draw, so layoutOverlapping
     * sees only the remaining timed events.
     */
    private void layoutEvents(List<EventLayoutItem> timedEvents) {
        // layout allDay
        layoutAllDay(timedEvents);

        // layout not overlap
        layoutNonOverlapping(timedEvents);

        // lay out overlap
        layoutOverlapping(timedEvents);
    }

    /**
     * For each undrawn event, takes its overlap group and finds a free horizontal gap among the
     * members already drawn. It then splits that gap between the undrawn members from left to
     * right.
     */
    private void layoutOverlapping(List<EventLayoutItem> temps) {
        for (int i = 0; i < temps.size(); i++) {
            EventLayoutItem temp = temps.get(i);
            EventItem event = temp.event;

            // check this item is already drawn or not
            if (temp.drawn) {
                continue;
            }

            // get list overlap
            List<EventLayoutItem> list = CalendarLayoutUtils.getOverlappingEvents(event, temps);

            // An event with no overlaps in the remaining list is not drawn by this pass.
            if (list.size() <= 0) {
                continue;
            }

            // put this event first
            list.add(0, temp);

            // get all range already drawn
            HashMap<Integer, Integer> areaDraw = new HashMap<>();
            int alreadyDraw = 0;

            for (int x = 0; x < list.size(); x++) {
                if (list.get(x).drawn) {
                    int y = list.get(x).left;
                    int w = list.get(x).width;
                    areaDraw.put(y, w);
                    alreadyDraw++;
                }
            }

            // draw this overlapping to the empty space
            // default, draw whole row
            int startW = 0;
            int endW = width;

            if (areaDraw.size() > 0) {
                // sort keySet in increase order
                List<Integer> keyList = new ArrayList<>(areaDraw.keySet());
                Collections.sort(keyList);

                // find the first free 'x' after the drawn events starting at 0
                if (areaDraw.get(0) != null) {
                    int keyIndex = 0;
                    startW = 0;
                    while (areaDraw.get(startW) != null) {
                        startW += areaDraw.get(startW);
                        keyIndex++;
                    }

                    // find where the next drawn event starts
                    endW = startW;
                    // endW steps through the sorted keys past the blocks already walked, up to the
                    // next drawn left edge, or to the screen width if none is left. With keys 0,
                    // 200 and 600, the gap runs from 300 to 600.
                    while (areaDraw.get(endW) == null) {
                        if (keyIndex >= keyList.size()) {
                            endW = width;
                            break;
                        }
                        endW = keyList.get(keyIndex);
                        keyIndex++;
                    }
                } else {
                    // Nothing is drawn at 0, so the gap runs from 0 to the leftmost drawn edge.
                    endW = keyList.get(0);
                }
            }
            Log.e("TAG", "area draw: " + startW + " " + endW);

            // width of the free space
            int w = endW - startW;

            for (int x = 0; x < list.size(); x++) {
                // check already drawn
                if (list.get(x).drawn) {
                    continue;
                }
                EventItem eventItem = list.get(x).event;
                // convert eventItem to match in dayEvent
                int dayStart;
                // Clips the event to the day, so an event that starts before the day starts at
                // startTime.
                if (eventItem.start.getTimeInSecond() < startTime) {
                    dayStart = startTime;
                } else {
                    dayStart = eventItem.start.getTimeInSecond();
                }

                int dayEnd;
                if (eventItem.end.getTimeInSecond() > endTime) {
                    dayEnd = endTime;
                } else {
                    dayEnd = eventItem.end.getTimeInSecond();
                }
                // The event's length in slots of CalendarLayoutUtils.slotSeconds; createTimedView
                // picks the text layout from it.
                float height = (dayEnd - dayStart) / CalendarLayoutUtils.slotSeconds;

                final View view = createTimedView(inflater, clEventView, eventItem, height);
                view.setTranslationX(startW);

                // set margin y
                float y = (dayStart - startTime) / CalendarLayoutUtils.slotSeconds;
                // The slot index times the pixel height of one slot gives the top of the view.
                float offsetTop = y * resources.getDimension(R.dimen.item_time_view_height);
                view.setTranslationY(offsetTop);

                // set width and height
                RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The last member in the list takes the remainder, so integer division leaves no
                // gap. With a 100 px gap and three members, the widths are 33, 33 and 34.
                if (x == list.size() - 1) {
                    LayoutParams.width = endW - startW;
                } else {
                    LayoutParams.width = w / (list.size() - alreadyDraw);
                }
                LayoutParams.height = (int) ((dayEnd - dayStart) / CalendarLayoutUtils.slotSeconds * resources
                        .getDimension(R.dimen.item_time_view_height));

                topOffsets.add(offsetTop);
                bottomOffsets.add(offsetTop + LayoutParams.height);
                view.setLayoutParams(LayoutParams);
                clEventView.addView(view);

                // add to drawn list
                for (int j = 0; j < temps.size(); j++) {
                    if (eventItem.id.equals(temps.get(j).event.id)) {
                        temps.get(j).drawn = true;
                        temps.get(j).left = startW;
                        temps.get(j).width = LayoutParams.width;
                        temps.get(j).height = LayoutParams.height;
                        break;
                    }
                }
                // The next member starts where this one ends.
                startW += LayoutParams.width;
            }
        }
    }

    /**
     * Draws, at full width, each event that overlaps nothing left in the list, and removes it; the
     * i-- keeps the index on the element that moved into the removed slot.
     */
    private void layoutNonOverlapping(List<EventLayoutItem> temps) {
        for (int i = 0; i < temps.size(); i++) {
            EventLayoutItem temp = temps.get(i);
            EventItem eventItem = temp.event;

            // skip if this haveOverlap
            if (CalendarLayoutUtils.hasOverlap(eventItem, temps)) {
                continue;
            }

            // no overlap
            // convert eventItem to match in dayEvent
            int dayStart;
            if (eventItem.start.getTimeInSecond() < startTime) {
                dayStart = startTime;
            } else {
                dayStart = eventItem.start.getTimeInSecond();
            }

            int dayEnd;
            if (eventItem.end.getTimeInSecond() > endTime) {
                dayEnd = endTime;
            } else {
                dayEnd = eventItem.end.getTimeInSecond();
            }
            float height = (dayEnd - dayStart) / CalendarLayoutUtils.slotSeconds;

            final View view = createTimedView(inflater, clEventView, eventItem, height);
            view.setTranslationX(0);

            // set margin y
            float y = (dayStart - startTime) / CalendarLayoutUtils.slotSeconds;
            float offsetTop = y * resources.getDimension(R.dimen.item_time_view_height);
            view.setTranslationY(offsetTop);

            // set width and height
            RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Full width at x 0, since nothing shares this time range.
            LayoutParams.width = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH);
            LayoutParams.height = (int) ((dayEnd - dayStart) / CalendarLayoutUtils.slotSeconds * resources
                    .getDimension(R.dimen.item_time_view_height));

            topOffsets.add(offsetTop);
            bottomOffsets.add(offsetTop + LayoutParams.height);
            view.setLayoutParams(LayoutParams);
            clEventView.addView(view);

            // remove from list
            temps.remove(i);
            i--;
        }
    }

    private void layoutAllDay(List<EventLayoutItem> temps) {
        for (int i = 0; i < temps.size(); i++) {
            EventLayoutItem temp = temps.get(i);
            EventItem eventItem = temp.event;
            // Compares raw UTC offsets, so daylight saving is ignored. All-day events in a zone
            // with a different raw offset stay in the list and are drawn as timed blocks.
            boolean isSameTimeZone = TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone(temp.event.start.timeZone).getRawOffset();

            if (!eventItem.isAllDay || !isSameTimeZone) {
                continue;
            }
            final View view = createAllDayView(inflater, llEventAllDay, temp.event);
            llEventAllDay.addView(view);

            // remove from list
            temps.remove(i);
            i--;
        }
        // if has any allDay events, show it
        llParentAllDay.setVisibility(llEventAllDay.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private View createAllDayView(LayoutInflater inflater, ViewGroup container, EventItem event) {
        View view = inflater.inflate(R.layout.item_event_all_day_view, container, false);
        AutofitTextView tvSubject = (AutofitTextView) ButterKnife.findById(
                view, R.id.tv_subject);
        tvSubject.setGravity(Gravity.CENTER_VERTICAL);
        // Equal minimum and maximum sizes fix the text at 11sp.
        tvSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvSubject.setText(event.subject);

        String colorKey = EventColors.getColorKey(event, colorMap);
        view.setBackgroundResource(EventColors.getBackgroundRes(colorKey));
        view.getBackground().setAlpha(ThemeUtils.getEventAlpha());

        view.setOnClickListener(v -> openAllDayEvent(event, v));

        return view;
    }

    private void openAllDayEvent(EventItem event, View view) {
        Bundle b = new Bundle();
        b.putString("key_event_id", event.id);
        // The detail screen's result returns to the activity under request code 11001.
        EventDetailActivity.startForResult(activity, b, 11001);
    }

    private View createTimedView(LayoutInflater inflater, ViewGroup container, EventItem event, float height) {
        View view = inflater.inflate(R.layout.item_event_view_in_day, container, false);
        AutofitTextView tvSubject = (AutofitTextView) ButterKnife.findById(
                view, R.id.tv_subject);
        AutofitTextView tvTime = (AutofitTextView) ButterKnife.findById(
                view, R.id.tv_time);
        // The height in slots picks the text layout. At 1 slot or more, up to floor(height) lines
        // at 8 to 12sp, with the time shown; for example, 2.5 slots allows 2 lines. At 0.5 slot or
        // less, one line at a fixed 9sp. Between the two, one line at 8 to 11sp. In both shorter
        // cases the time is hidden.
        if (height >= 1) {
            tvSubject.setMaxLines((int) height);
            tvTime.setMaxLines((int) height);

            tvSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            tvTime.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvTime.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else if (height <= 0.5) {
            tvSubject.setMaxLines(1);
            tvSubject.setGravity(Gravity.CENTER_VERTICAL);
            tvSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            tvSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

            tvTime.setVisibility(View.GONE);
        } else if (height < 1) {
            tvSubject.setMaxLines(1);
            tvSubject.setGravity(Gravity.CENTER_VERTICAL);
            tvSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tvSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            tvTime.setVisibility(View.GONE);
        }
        tvSubject.setText(event.subject);

        String time = DateUtils2.formatTimeRange(activity, event.start.getTimeInSecond(), event.end.getTimeInSecond());
        tvTime.setText(time);

        String colorKey = EventColors.getColorKey(event, colorMap);
        // The time text colour follows the event's colour key, the same key that picks the
        // background.
        tvTime.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, EventColors.getTextColorRes(colorKey)));

        view.setBackgroundResource(EventColors.getBackgroundRes(colorKey));
        view.getBackground().setAlpha(ThemeUtils.getEventAlpha());

        view.setOnClickListener(v -> openTimedEvent(event, v));

        return view;
    }

    private void openTimedEvent(EventItem eventItem, View view) {
        Bundle b = new Bundle();
        b.putString("key_event_id", eventItem.id);
        EventDetailActivity.startForResult(activity, b, 11001);
    }

    public void reloadEvents() {
        // Uses the same window as the first load; the results come back through setEvents, which
        // rebuilds the page.
        presenter.loadEvents(activity.getCalendarNames(), startTime, endTime);
    }
}
