package nl.branorio.checkforhotmail.module.event.eventview;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * The calendar screen: the view mode shown, and the calendars whose events the fragments show.
 * The calendars are those of the signed-in accounts; each calendar's
 * ticked state is kept by CalendarLayoutUtils (shown unless unticked). The fragments load the
 * events of the ticked calendars by name (getCalendarNames); toCalendarIds turns those names back
 * into the ids the events are stored under.
 */
public class EventViewPresenter extends BasePresenter<EventViewContract.View> {

    static final String KEY_TIME_ZONE = "key_event_view_time_zone";
    static final String KEY_TIME_ZONE_NEVER_SHOW = "key_event_view_time_zone_never_show";

    private CalendarLayoutUtils.CalendarViewMode viewMode;
    private List<String> calendarNames = new ArrayList<>();
    private List<CalendarSelectorAdapter.CalendarEntry> calendarEntries = new ArrayList<>();

    public EventViewPresenter(EventViewContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
        viewMode = getDefaultViewMode();
    }

    /** The view of the user's settings ("default event view"), else the list. */
    private static CalendarLayoutUtils.CalendarViewMode getDefaultViewMode() {
        UserVO user = PreferenceUtils.fromJson(PreferenceUtils.getString(Constant.getUserSettingsKey(), ""), UserVO.class);
        if (user != null && user.settings != null) {
            for (CalendarLayoutUtils.CalendarViewMode mode : CalendarLayoutUtils.CalendarViewMode.values()) {
                if (mode.value == user.getDefaultCalendarView()) {
                    return mode;
                }
            }
        }
        return CalendarLayoutUtils.CalendarViewMode.LIST;
    }

    /**
     * Reads the calendars and, when the device's time zone is not the one of the last visit,
     * tells the user once (unless asked never to).
     */
    public void init(Bundle savedInstanceState) {
        setCalendarEntries(loadCalendarEntries());
        setCalendarNames(AnalyticsUtils.toNames(calendarEntries));

        String zone = TimeZone.getDefault().getID();
        String lastZone = PreferenceUtils.getString(KEY_TIME_ZONE, null);
        PreferenceUtils.saveString(KEY_TIME_ZONE, zone);
        if (lastZone != null && !lastZone.equals(zone) && !PreferenceUtils.getBoolean(KEY_TIME_ZONE_NEVER_SHOW, false)) {
            mvpView.showTimeZoneChangeDialog((dialog, which) -> PreferenceUtils.saveBoolean(KEY_TIME_ZONE_NEVER_SHOW, true));
        }
    }

    /** The calendars of every account, each with its ticked state. */
    static List<CalendarSelectorAdapter.CalendarEntry> loadCalendarEntries() {
        List<CalendarSelectorAdapter.CalendarEntry> entries = new ArrayList<>();
        for (AccountItem account : getAccounts()) {
            if (account.getCalendars() != null) {
                for (CalendarItem calendar : account.getCalendars()) {
                    entries.add(new CalendarSelectorAdapter.CalendarEntry(account.getId(), calendar,
                            CalendarLayoutUtils.isCalendarVisible(calendar.id)));
                }
            }
        }
        return entries;
    }

    private static List<AccountItem> getAccounts() {
        ProfileItem profile = AccountUtil.getProfile();
        return profile == null ? new ArrayList<>() : profile.getAccounts();
    }

    /** The ids of the accounts' calendars that carry one of these names. */
    public static List<String> toCalendarIds(List<String> calendarNames) {
        List<String> ids = new ArrayList<>();
        if (calendarNames == null) {
            return ids;
        }
        for (AccountItem account : getAccounts()) {
            if (account.getCalendars() == null) {
                continue;
            }
            for (CalendarItem calendar : account.getCalendars()) {
                if (calendarNames.contains(calendar.name)) {
                    ids.add(calendar.id);
                }
            }
        }
        return ids;
    }

    public void setViewMode(CalendarLayoutUtils.CalendarViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public CalendarLayoutUtils.CalendarViewMode getViewMode() {
        return viewMode;
    }

    /** The selector gets copies, so a cancelled dialog leaves the choice as it was. */
    public void onFilterClick() {
        List<CalendarSelectorAdapter.CalendarEntry> copies = new ArrayList<>();
        for (CalendarSelectorAdapter.CalendarEntry entry : calendarEntries) {
            copies.add(entry.copy());
        }
        mvpView.showCalendarSelector(copies);
    }

    /** Syncs the events of every account; the update-UI broadcast reloads the view. */
    public void onRefreshClick() {
        SyncDataService.syncEvents(context, null, false);
        mvpView.scrollToToday(viewMode);
    }

    public void onChangeViewClick(View anchor) {
        mvpView.showViewModeMenu(anchor, viewMode);
    }

    public List<String> getCalendarNames() {
        return calendarNames;
    }

    public void setCalendarNames(List<String> calendarNames) {
        this.calendarNames = calendarNames;
    }

    public void setCalendarEntries(List<CalendarSelectorAdapter.CalendarEntry> calendarEntries) {
        this.calendarEntries = calendarEntries;
    }
}
