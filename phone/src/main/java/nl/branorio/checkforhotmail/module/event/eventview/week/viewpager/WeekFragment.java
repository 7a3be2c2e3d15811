/*
 * Shows one page of a week calendar pager: seven day columns of timed events in a scrolling grid,
 * plus a strip of all-day and multi-day events above it. onViewReady must run first: initFields
 * reads the page index from the arguments, takes days 7×index onward from the parent fragment's
 * day list to set weekStart and weekEnd in seconds, and then the presenter is asked for that
 * range. showEvents rebuilds every event view and fills eventTops and eventBottoms with the pixel
 * extent of each timed event. The scroll listener reads those two lists to count events above or
 * below the viewport and shows the "more events" bars.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.viewpager;

import android.content.Context;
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

import me.grantland.widget.AutofitTextView;

import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.model.EventLayoutItem;
import nl.branorio.checkforhotmail.module.event.eventview.week.fragment.WeekEventFragment;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;

/**
 * The generic arguments tie the fragment to EventViewActivity as its activity and WeekPresenter as
 * its presenter, and the fragment serves as the contract's week view.
 */
public class WeekFragment
        extends MvpFragment<EventViewActivity, WeekPresenter>
        implements WeekContract.WeekView<WeekPresenter> {

    @BindView(R.id.rv_day_view_header)
    LinearLayout rvHeaderDay;
    @BindView(R.id.ll_bg_line_horizontal)
    LinearLayout llBgLineHorizontal;
    @BindView(R.id.ll_bg_line_vertical)
    LinearLayout llBgLineVertical;
    @BindView(R.id.ll_time)
    LinearLayout llTime;

    @BindView(R.id.cl_event_view)
    RelativeLayout clEventView;
    @BindView(R.id.rl_event_over_day)
    RelativeLayout rlEventOverDay;
    @BindView(R.id.ll_parent_all_day)
    LinearLayout llParentAllDay;
    @BindView(R.id.rl_bg_all_day)
    RelativeLayout rlBgAllDay;
    @BindView(R.id.nestedScroll_event)
    NestedScrollView nestedScrollView ;
    @BindView(R.id.moreEventLayoutTop)
    View moreEventLayoutTop;
    @BindView(R.id.txtMoreEventTop)
    TextView txtMoreEventTop;
    @BindView(R.id.moreEventLayoutBottom)
    View moreEventLayoutBottom;
    @BindView(R.id.txtMoreEventBottom)
    TextView txtMoreEventBottom;

    /**
     * Seconds since the epoch: the start of the page's first day and the end of its seventh day.
     * They are both the presenter's query range and the clamp for events that reach outside the
     * week.
     */
    private int weekStart;
    private int weekEnd;
    //position of this fragment
    private int pagePosition;
    /**
     * inflater, resources and screenWidth are cached by initFields and used by every layout method
     * after it.
     */
    private LayoutInflater inflater;
    private Resources resources;
    private int screenWidth;
    /**
     * Shared by every EventColors.getColorIndex call on this page, and replaced with an empty map
     * on each initFields.
     */
    private HashMap<String, String> colors;

    /**
     * Pixel tops and bottoms of the timed event views, measured from the top of the grid, one
     * entry per view. showEvents clears both before relayout so that counts don't pile up over
     * reloads.
     */
    private List<Float> eventTops = new ArrayList<>();
    private List<Float> eventBottoms = new ArrayList<>();
    /**
     * Margins for the indicators: an event counts as above only once its bottom is more than
     * topThreshold above the scroll offset, and as below only once its top is past the viewport
     * bottom less bottomThreshold.
     */
    private float topThreshold = AnalyticsUtils.dpToPx(10);
    private float bottomThreshold = AnalyticsUtils.dpToPx(30);


    /**
     * args must hold the int "position_fragment", which initFields reads as the page index.
     */
    public static WeekFragment newInstance(Bundle args) {
        WeekFragment fragment = new WeekFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_viewpager_weekview;
    }

    /**
     * Order matters: fields and the week range must exist before headers are drawn and before
     * loadEvents uses weekStart and weekEnd.
     */
    @Override
    public void onViewReady(View v) {
        initFields();
        initDayHeaders();
        CalendarLayoutUtils.drawHorizontalLines(inflater, llBgLineHorizontal);
        CalendarLayoutUtils.drawVerticalLines(inflater, llBgLineVertical);
        CalendarLayoutUtils.drawTimeColumn(activity, inflater, llTime, nestedScrollView);
        // Both indicators are recomputed on every scroll step from the current scrollY.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                 updateTopMoreIndicator(scrollY);
                 updateBottomMoreIndicator(scrollY);
            }
        });
        // The list is laid out by showEvents, the contract method that takes the events to draw.
        presenter.loadEvents(activity.getCalendarNames(), weekStart, weekEnd);

    }

    /**
     * Page N takes days 7N to 7N+6 from the parent; for example, page 2 starts at day index 14.
     */
    private void initFields() {
        inflater = LayoutInflater.from(activity);
        resources = getResources();
        screenWidth = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH);
        Calendar calendar = Calendar.getInstance();
        pagePosition = getArguments().getInt("position_fragment");
        // The multiplication by 1000L is done in long, so seconds become milliseconds without int
        // overflow.
        calendar.setTimeInMillis(((WeekEventFragment) getParentFragment())
                .getDays().get(7 * pagePosition).getTimeInSeconds() * 1000L);
        weekStart = (int) DateUtils2.getStartOfDay(DateUtils2.toSeconds(calendar.getTimeInMillis()));
        //add 6 days to get end of week
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        weekEnd = (int) DateUtils2.getEndOfDay(DateUtils2.toSeconds(calendar.getTimeInMillis()));
        colors = new HashMap<>();
    }

    public int getPagePosition() {
        return pagePosition;
    }

    /**
     * Events that start and end on the same calendar day are built with that day's bounds; all
     * others are built with the week's bounds. layoutEventsByDay tells the two kinds apart through
     * dayStart and rangeStart.
     */
    @Override
    public void showEvents(List<EventItem> eventItems) {

        List<EventLayoutItem> layoutItems = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart * 1000L);
        for (EventItem eventItem : eventItems) {
            if (DateUtils2.getStartOfDay(eventItem.start.getTimeInSecond())
                    == DateUtils2.getStartOfDay(eventItem.end.getTimeInSecond())) {
                int startTime = (int) DateUtils2.getStartOfDay(eventItem.start.getTimeInSecond()),
                        endTime = (int) DateUtils2.getEndOfDay(eventItem.start.getTimeInSecond());
                layoutItems.add(new EventLayoutItem(eventItem, startTime, endTime));
            } else {
                layoutItems.add(new EventLayoutItem(weekStart, weekEnd, eventItem));
            }
        }
        // Old views and stored positions are removed first; otherwise a reload would draw the same
        // events twice and inflate the indicator counts.
        clEventView.removeAllViews();
        rlEventOverDay.removeAllViews();
        eventBottoms.clear();
        eventTops.clear();
        layoutEventsByDay(layoutItems);

        // Posted so that it runs after layout, when nestedScrollView has a real height for the
        // bottom indicator.
        nestedScrollView.post(() -> updateMoreIndicators());
    }

    /**
     * The null check covers a posted call that runs after the view binding has been cleared, since
     * unbind sets these fields to null.
     */
    void updateMoreIndicators() {
        if (nestedScrollView != null) {
            int scrollY = nestedScrollView.getScrollY();
            updateTopMoreIndicator(scrollY);
            updateBottomMoreIndicator(scrollY);
        }
    }

    /**
     * Counts events whose bottom edge lies above scrollY minus topThreshold. For example, with a
     * 30 px threshold and scrollY 500, the cut is at 470, so an event ending at 400 counts and one
     * ending at 480 does not. At the top of the scroll the bar is hidden outright.
     */
    private void updateTopMoreIndicator(int scrollY) {
        float currentY = scrollY - topThreshold;
        if (currentY <= 0) {
            moreEventLayoutTop.setVisibility(View.GONE);
        } else {
            int moreEvents = 0;
            for (Float eventBottom : eventBottoms) {
               if (eventBottom < currentY) {
                   moreEvents ++;
               }
            }
            moreEventLayoutTop.setVisibility(moreEvents > 0 ? View.VISIBLE : View.GONE);
            // The plural string is formatted with the count; the text is also set while the bar is
            // hidden.
            String numberEvents = resources.getQuantityString(R.plurals.text_more_events, moreEvents, moreEvents);
            txtMoreEventTop.setText(numberEvents);
            Log.e("Scroll T", String.valueOf(moreEvents));
        }
    }

    /**
     * The cut is the viewport's bottom edge less bottomThreshold. For example, with scrollY 200, a
     * height of 1000 and a 90 px threshold it is 1110, so an event whose top is at 1200 counts as
     * below.
     */
    private void updateBottomMoreIndicator(int scrollY) {
        float currentY = scrollY + nestedScrollView.getHeight() -
                bottomThreshold;
        if (currentY <= 0) {
            moreEventLayoutBottom.setVisibility(View.GONE);
        } else {
            int moreEvents = 0;
            for (Float eventTop : eventTops) {
                if (eventTop > currentY) {
                    moreEvents ++;
                }
            }
            moreEventLayoutBottom.setVisibility(moreEvents > 0 ? View.VISIBLE : View.GONE);
            String numberEvents = resources.getQuantityString(R.plurals.text_more_events, moreEvents, moreEvents);
            txtMoreEventBottom.setText(numberEvents);
            Log.e("Scroll B", String.valueOf(moreEvents));
        }
    }

    /**
     * Builds the week component from the app component and a module holding this view, then
     * injects into this fragment.
     */
    @Override
    protected void injectDependencies() {
        WeekComponent.builder()
                .appComponent(getAppComponent())
                .weekModule(new WeekModule(this))
                .build()
                .inject(this);
    }

    /**
     * For each of the seven days, collects the events whose start (clamped to weekStart) falls on
     * that day. Days are matched only by day of month, which is distinct for seven days in a row.
     * Single-day timed events go to the grid, and the rest go to a per-day list for the all-day
     * strip.
     */
    private void layoutEventsByDay(List<EventLayoutItem> eventLayoutItems) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart * 1000L);
        List<List<EventLayoutItem>> sortedEventList = new ArrayList<>();
        for (int currentDay = 0; currentDay < 7; currentDay++) {
            List<EventLayoutItem> currentDayAllDayEvents = new ArrayList<>(),
                    currentDaySingleEvent = new ArrayList<>();
            for (int i = 0; i < eventLayoutItems.size(); i++) {
                EventLayoutItem eventLayoutItem = eventLayoutItems.get(i);
                Calendar currentCalendar = Calendar.getInstance();
                // An event that began before this week is clamped to weekStart, so it is placed on
                // day 0.
                currentCalendar.setTimeInMillis((eventLayoutItem.event.start.getTimeInSecond() < weekStart ? weekStart : eventLayoutItem.event.start.getTimeInSecond()) * 1000L);
                if (calendar.get(Calendar.DAY_OF_MONTH)
                        == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
                    // Only items built with one day's bounds and not flagged all-day are drawn in
                    // the timed grid; everything else goes to the strip.
                    if (eventLayoutItem.dayStart != 0 && !eventLayoutItem.event.isAllDay &&
                            eventLayoutItem.rangeStart == 0) {
                        currentDaySingleEvent.add(eventLayoutItem);
                    } else {
                        currentDayAllDayEvents.add(eventLayoutItem);
                    }
                }
            }
            if (!currentDaySingleEvent.isEmpty()) {
                // layoutSingleEvents must come first: it removes the events that overlap nothing,
                // so layoutOverlappingEvents gets only the ones that need to share width.
                layoutSingleEvents(currentDaySingleEvent, clEventView, currentDay);
                layoutOverlappingEvents(currentDaySingleEvent, clEventView, currentDay);
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // Each day's strip events are kept in EventLayoutItem's natural order;
            // layoutAllDayEvents always takes the first item of a day.
            Collections.sort(currentDayAllDayEvents);
            sortedEventList.add(currentDayAllDayEvents);
        }
        layoutAllDayEvents(sortedEventList);
    }

    /**
     * Packs strip events into rows greedily. Scanning days 0 to 6, it places the first pending
     * event of a day, then jumps past the days that event covers so the same row can hold later
     * events. Once past day 6, it starts a new row if anything is left. The loop ends when every
     * day's list is empty.
     */
    private void layoutAllDayEvents(List<List<EventLayoutItem>> sortedEventList) {
        boolean isAllDone = false;
        int currentDay = 0;
        int row = 0;
        do {
            if (sortedEventList.get(currentDay).size() > 0) {
                int eventStart = (int) DateUtils2.getStartOfDay(sortedEventList.get(currentDay).get(0).event.start.getTimeInSecond());
                if (eventStart < weekStart) {
                    eventStart = weekStart;
                }
                // One second is subtracted so that an event ending exactly at midnight does not
                // claim the following day.
                int eventEnd = (int) DateUtils2.getEndOfDay(sortedEventList.get(currentDay).get(0).event.end.getTimeInSecond() - 1);
                if (eventEnd > weekEnd) {
                    eventEnd = weekEnd;
                }
                //number of days the event spans
                int multiplyFactor = Math.round((eventEnd - eventStart) / CalendarLayoutUtils.SECONDS_PER_HOUR / 24f);
                View view = createAllDayView(inflater, rlEventOverDay, sortedEventList.get(currentDay).get(0).event);
                // Column width uses integer division; for example, 1080/7 gives 154 px, so day 3
                // starts at 462.
                view.setTranslationX(screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK * currentDay);
                view.setTranslationY(row * resources.getDimension(R.dimen.item_event_all_day_view_height));
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = screenWidth * multiplyFactor / CalendarLayoutUtils.DAYS_PER_WEEK;
                view.setLayoutParams(layoutParams);
                rlEventOverDay.addView(view);
                // The event is removed once placed, so isAllEmpty eventually becomes true and the
                // do-while stops.
                sortedEventList.get(currentDay).remove(0);
                currentDay += multiplyFactor;
                if (currentDay > 6) {
                    isAllDone = isAllEmpty(sortedEventList);
                    if (!isAllDone) {
                        currentDay = 0;
                        row++;
                    }
                }
            } else if (currentDay < 6) {
                currentDay++;
            }else {
                isAllDone = isAllEmpty(sortedEventList);
                if (!isAllDone) {
                    row++;
                    currentDay = 0;
                }
            }
        } while (!isAllDone);
        ViewGroup.LayoutParams layoutParams = rlEventOverDay.getLayoutParams();
        // The height fits row + 1 rows, and the same params are applied to the background view so
        // that it matches the strip.
        layoutParams.height = (int) ((row + 1) * resources.getDimension(R.dimen.item_event_all_day_view_height));
        rlEventOverDay.setLayoutParams(layoutParams);
        rlBgAllDay.setLayoutParams(layoutParams);
        // The strip is shown only when it holds events.
        if (rlEventOverDay.getChildCount() > 0) {
            llParentAllDay.setVisibility(View.VISIBLE);
        } else {
            llParentAllDay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when every day's list is empty, and also when the outer list itself is empty.
     */
    private boolean isAllEmpty(List<List<EventLayoutItem>> sortedEventList) {
        boolean isAllEmpty = true;
        for (int i = 0; i < sortedEventList.size(); i++) {
            if (sortedEventList.get(i).size() > 0) {
                isAllEmpty = false;
                break;
            }
        }
        return isAllEmpty;
    }

    /**
     * Shares a day column among events that overlap in time. For each event not yet drawn, it
     * takes its overlap group, finds the free horizontal span left by members already drawn, and
     * splits that span among the undrawn members. Drawn items get their left, width and height
     * stored so that later groups place themselves around them.
     */
    private void layoutOverlappingEvents(List<EventLayoutItem> currentDaySingleEvent,
                                         RelativeLayout cl,
                                         int dayPosition) {
        for (int i = 0; i < currentDaySingleEvent.size(); i++) {
            EventLayoutItem eventLayoutItem = currentDaySingleEvent.get(i);
            EventItem currentEvent = eventLayoutItem.event;
            if (eventLayoutItem.drawn) continue;
            List<EventLayoutItem> events = CalendarLayoutUtils.getOverlappingEvents(currentEvent,
                    currentDaySingleEvent);
            if (events.size() > 0) {
                events.add(0, eventLayoutItem);
                // Maps the left x of each drawn group member to its width.
                HashMap<Integer, Integer> viewArea = new HashMap<>();
                int drawn = 0;
                for (int j = 0; j < events.size(); j++) {
                    if (events.get(j).drawn) {
                        viewArea
                                .put(events.get(j).left, events.get(j).width);
                        drawn++;
                    }
                }

                // The free span starts as the whole column, from the left edge of this day to the
                // left edge of the next day.
                int startX = screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK * dayPosition,
                        endX = screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK * (dayPosition + 1);
                if (viewArea.size() > 0) {
                    List<Integer> keys = new ArrayList<>(viewArea.keySet());
                    Collections.sort(keys);
                    // If the column's left edge is taken, startX steps right through adjoining
                    // drawn blocks to the first free x. endX is then the next drawn left edge from
                    // the sorted keys, or the column's right edge if none remains. If the left
                    // edge is free, endX is the leftmost drawn block.
                    if (viewArea.get(startX) != null) {
                        int k = 0;
                        while (viewArea.get(startX) != null) {
                            startX += viewArea.get(startX);
                            k++;
                        }
                        endX = startX;
                        while (viewArea.get(endX) == null) {
                            if (k < keys.size()) {
                                endX = keys.get(k);
                                k++;
                            } else {
                                endX = screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK * (dayPosition + 1);
                                break;
                            }
                        }
                    } else {
                        endX = keys.get(0);
                    }
                }
                Log.e("TAG", "area draw: " + startX + " " + endX);
                // Worked example: a 150 px column with one drawn event at 0 and 50 px wide gives
                // startX 50 and endX 150. Two undrawn members then get 100/2 = 50 px each; the
                // last member takes endX minus the current startX, which absorbs any rounding
                // remainder.
                int area = endX - startX;
                Collections.sort(events);
                for (int j = 0; j < events.size(); j++) {
                    if (events.get(j).drawn) continue;
                    EventItem event = events.get(j).event;
                    int startTime = event.start.getTimeInSecond(),
                            endTime = event.end.getTimeInSecond();
                    View view = createTimedEventView(inflater, cl, event, (float) (endTime - startTime) /
                            CalendarLayoutUtils.SECONDS_PER_HOUR);
                    view.setTranslationX(startX);
                    // Hours since the start of the day times one hour row's height gives the top;
                    // for example, a 9:30 start sits 9.5 rows down.
                    float deltaTime = (float) (startTime - DateUtils2.getStartOfDay(startTime)) / CalendarLayoutUtils.SECONDS_PER_HOUR;
                    float y = deltaTime * resources.getDimension(R.dimen.item_time_view_height);
                    view.setTranslationY(y);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (j == events.size() - 1) {
                        layoutParams.width = endX - startX;
                    } else {
                        layoutParams.width = area / (events.size() - drawn);
                    }
                    // Height is the duration in hours times the hour row height, so a 90-minute
                    // event is 1.5 rows tall.
                    int height = (int) (((float) (endTime - startTime) / CalendarLayoutUtils.SECONDS_PER_HOUR)
                            * resources.getDimension(R.dimen.item_time_view_height));
                    layoutParams.height = height;
                    eventTops.add(y);
                    eventBottoms.add(y + layoutParams.height);
                    view.setLayoutParams(layoutParams);
                    cl.addView(view);
                    // The drawn state is written back by id into the day list, which is the list
                    // the outer loop and later overlap groups read.
                    for (int k = 0; k < currentDaySingleEvent.size(); k++) {
                        if (event.id
                                .equals(currentDaySingleEvent.get(k).event.id)) {
                            currentDaySingleEvent.get(k).drawn = true;
                            currentDaySingleEvent.get(k).left = startX;
                            currentDaySingleEvent.get(k).width = layoutParams.width;
                            currentDaySingleEvent.get(k).height = layoutParams.height;
                            break;
                        }
                    }
                    // Moves right so that the next member starts where this one ends.
                    startX += layoutParams.width;
                }
            }
        }
    }

    /**
     * Draws each event that overlaps nothing at the full column width and removes it from the
     * list, so only overlapping events stay behind.
     */
    private void layoutSingleEvents(List<EventLayoutItem> currentDayTimedEvents,
                                    RelativeLayout relativeLayout,
                                    int dayPos) {
        for (int i = 0; i < currentDayTimedEvents.size(); i++) {
            EventItem event = currentDayTimedEvents.get(i).event;
            //single events not overlap with others
            if (!CalendarLayoutUtils.isOverlapping(event, currentDayTimedEvents)) {
                int startTime = event.start.getTimeInSecond(),
                        endTime = event.end.getTimeInSecond();
                View view = createTimedEventView(inflater, relativeLayout, event, (float) (endTime - startTime) /
                        CalendarLayoutUtils.SECONDS_PER_HOUR);
                view.setTranslationX((screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK) * dayPos);
                float deltaTime = (float) (startTime - DateUtils2.getStartOfDay(startTime))
                        / CalendarLayoutUtils.SECONDS_PER_HOUR;
                float y = deltaTime * resources.getDimension(R.dimen.item_time_view_height);

                view.setTranslationY(y);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = screenWidth / CalendarLayoutUtils.DAYS_PER_WEEK;
                int height = (int) (((float) (endTime - startTime) / CalendarLayoutUtils.SECONDS_PER_HOUR)
                        * resources.getDimension(R.dimen.item_time_view_height));
                layoutParams.height = height;
                eventTops.add(y);
                eventBottoms.add(y + layoutParams.height);
                view.setLayoutParams(layoutParams);
                relativeLayout.addView(view);
                currentDayTimedEvents.remove(i);
                // Steps back after the removal so that the element that moved into index i is not
                // skipped.
                i--;
            }
        }
    }

    /**
     * The view is inflated without being attached, so the caller can set its position and width
     * before adding it. Text is fixed at 11 sp, and the background colour comes from the event and
     * the shared colors map.
     */
    private View createAllDayView(LayoutInflater inflater, ViewGroup parent, final EventItem event) {
        View allDayView = inflater.inflate(R.layout.item_event_all_day_view, parent, false);
        AutofitTextView textView = ButterKnife.findById(allDayView, R.id.tv_subject);

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setText(event.subject);

        int colorIndex = EventColors.getColorIndex(event, colors);
        allDayView.setBackgroundResource(EventColors.getBackgroundResource(colorIndex));
        allDayView.getBackground().setAlpha(ThemeUtils.getBackgroundAlpha());

        allDayView.setOnClickListener(view -> openAllDayEventDetail(event, view));
        return allDayView;
    }

    /**
     * Opens the event's detail screen by id with the same request code that timed events use.
     */
    private void openAllDayEventDetail(EventItem event, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("key_event_id", event.id);
        EventDetailActivity.startForResult(activity, bundle, 21001);
    }

    /**
     * duration is in hours. Events longer than an hour get one text line per whole hour (2.5 hours
     * gives 2 lines) and text that fits between 12 and 8 sp; shorter events get one line at 8 sp.
     * The time label is always hidden.
     */
    private View createTimedEventView(LayoutInflater inflater,
                                      ViewGroup parent,
                                      final EventItem event,
                                      float duration) {
        final View eventView = inflater.inflate(R.layout.item_event_view_in_day, parent, false);
        AutofitTextView textViewSubject = ButterKnife.findById(eventView, R.id.tv_subject);
        TextView textViewTime = ButterKnife.findById(eventView, R.id.tv_time);
        textViewSubject.setText(event.subject);
        if (duration > 1) {
            textViewSubject.setMaxLines((int) duration);
            textViewSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textViewSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            textViewSubject.setMaxLines(1);
            textViewSubject.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            textViewSubject.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        }
        textViewTime.setVisibility(View.GONE);
        int colorIndex = EventColors.getColorIndex(event, colors);
        eventView.setBackgroundResource(EventColors.getBackgroundResource(colorIndex));
        eventView.getBackground().setAlpha(ThemeUtils.getBackgroundAlpha());
        eventView.setOnClickListener(view -> openTimedEventDetail(event, view));
        return eventView;
    }

    private void openTimedEventDetail(EventItem event, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("key_event_id", event.id);
        EventDetailActivity.startForResult(activity, bundle, 21001);
    }

    /**
     * Adds the seven headers for this page's days, each one seventh of the screen width, matching
     * the event columns.
     */
    private void initDayHeaders() {
        List<DayItem> eventDateItems = ((WeekEventFragment) getParentFragment()).getDays();
        for (int i = pagePosition * 7; i < pagePosition * 7 + 7; i++) {
            View view = createDayHeaderView(activity, inflater, rvHeaderDay, eventDateItems.get(i));
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = CalendarLayoutUtils.getScreenSize(activity, CalendarLayoutUtils.Dimension.WIDTH) / 7;

            view.setLayoutParams(layoutParams);
            rvHeaderDay.addView(view);
        }
    }

    /**
     * Today's date gets an oval outline and the highlight typeface; other days keep the default
     * look.
     */
    private View createDayHeaderView(Context context,
                                     LayoutInflater inflater,
                                     ViewGroup parent,
                                     DayItem eventDateItem
    ) {
        View view = inflater.inflate(R.layout.item_day_of_month_header, parent, false);
        TextView textViewNumDay = ButterKnife.findById(view, R.id.tv_name_day);
        TextView textViewDayOfMonth = ButterKnife.findById(view, R.id.tv_day_of_month);
        textViewNumDay.setText(eventDateItem.getDayName());
        textViewDayOfMonth.setText(eventDateItem.getDayOfMonth());
        textViewDayOfMonth.setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.black_white));
        if (eventDateItem.isToday()) {
            textViewDayOfMonth.setBackgroundResource(R.drawable.oval_stroke);
            textViewDayOfMonth.setTypeface(ThemeUtils.getHighlightTypeface(context));
        }
        return view;
    }

    /**
     * Queries the same week range again with the activity's current calendar names.
     */
    public void reloadEvents() {
        presenter.loadEvents(activity.getCalendarNames(), weekStart, weekEnd);
    }
}
