/*
 * Holds one account's entry in the event widget's setup list: the account, one CalendarSelection
 * per calendar with its checked flag, and whether the entry is expanded. The config activity reads
 * the checked flags back through its adapter when saving.
 */
package nl.branorio.checkforhotmail.module.widget.event;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;

/**
 * One account of the event widget's setup, with its calendars and which of them the widget shows.
 */
public class AccountCalendarSelection extends BaseItem {
    public final AccountItem account;
    public final List<CalendarSelection> calendars = new ArrayList<>();
    /**
     * This flag is not set in the constructor, so every account starts collapsed.
     */
    public boolean expanded;

    public static class CalendarSelection {
        public final CalendarItem calendar;
        public boolean checked;

        public CalendarSelection(CalendarItem calendar, boolean checked) {
            this.calendar = calendar;
            this.checked = checked;
        }
    }

    public AccountCalendarSelection(AccountItem account, List<String> checkedIds) {
        this.account = account;
        if (account.getCalendars() != null) {
            for (CalendarItem calendar : account.getCalendars()) {
                // A null checkedIds marks every calendar checked. Otherwise a calendar is checked
                // only when its id is in the list. An account whose calendars are null gets an
                // empty list.
                calendars.add(new CalendarSelection(calendar, checkedIds == null || checkedIds.contains(calendar.id)));
            }
        }
    }
}
