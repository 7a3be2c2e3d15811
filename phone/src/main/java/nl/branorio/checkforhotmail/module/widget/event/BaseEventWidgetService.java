/*
 * Stores each widget's calendar choice in preferences as one comma-joined string, under a key that
 * ends with the widget id. getCalendarIds splits it back. When nothing is stored yet, it collects
 * every calendar id in the profile, so the result is never null.
 */
package nl.branorio.checkforhotmail.module.widget.event;

import android.text.TextUtils;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * Base of the event widgets' services: the calendars a widget shows, kept per widget id. Until a
 * choice is stored the widget shows every calendar of every account.
 */
public abstract class BaseEventWidgetService extends RemoteViewsService {
    /**
     * The widget id is appended to this prefix, so widget 12 uses "key_widget_event_calendars_12".
     */
    static final String KEY_CALENDARS = "key_widget_event_calendars_";

    public static void saveCalendarIds(int widgetId, List<String> calendarIds) {
        // Ids must not contain commas to read back intact. An empty list is stored as an empty
        // string.
        PreferenceUtils.saveString(KEY_CALENDARS + widgetId, TextUtils.join(",", calendarIds));
    }

    public static List<String> getCalendarIds(int widgetId) {
        String stored = PreferenceUtils.getString(KEY_CALENDARS + widgetId, null);
        if (stored != null) {
            // A stored empty string splits to no ids, so a saved empty choice shows no calendars
            // and does not fall back to all of them. The returned list has a fixed size.
            return Arrays.asList(TextUtils.split(stored, ","));
        }
        List<String> all = new ArrayList<>();
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null && profile.getAccounts() != null) {
            for (AccountItem account : profile.getAccounts()) {
                if (account.getCalendars() != null) {
                    for (CalendarItem calendar : account.getCalendars()) {
                        all.add(calendar.id);
                    }
                }
            }
        }
        return all;
    }
}
