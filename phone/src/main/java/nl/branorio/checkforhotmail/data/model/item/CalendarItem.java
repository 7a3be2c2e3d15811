/*
 * Calendar model for an account. It is built from the server value object or a stored realm
 * record, or created locally from an id and a display name. Only id, name and color are marked
 * with Expose, so Gson with Expose filtering drops the three flags.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.account.CalendarRealm;
import nl.branorio.checkforhotmail.data.model.vo.CalendarVO;

public class CalendarItem extends BaseItem {
    @Expose
    public String  id;
    @Expose
    public String  name;
    @Expose
    public String  color;
    public boolean isEnable;
    public boolean isDefaultCalendar;
    public boolean canEdit;


    /**
     * Local calendar: enabled, editable and never the default. color stays null.
     */
    public CalendarItem(String calendarId, String displayName) {
        this.id = calendarId;
        this.name = displayName;
        this.isEnable = true;
        this.isDefaultCalendar = false;
        this.canEdit = true;
    }

    public CalendarItem(CalendarVO calendarVO) {
        this.id = calendarVO.id;
        this.name = calendarVO.name;
        this.color = calendarVO.color;
        // Calendars from the server always start enabled. The realm constructor keeps the stored
        // choice instead.
        this.isEnable = true;
        // AccountItem.getDefaultCalendar returns the first calendar with this flag set.
        this.isDefaultCalendar = calendarVO.isDefaultCalendar;
        this.canEdit = calendarVO.canEdit;
    }

    public CalendarItem(CalendarRealm realm) {
        this.id = realm.getId();
        this.name = realm.getName();
        this.color = realm.getColor();
        this.isEnable = realm.isEnable();
        this.isDefaultCalendar = realm.isDefaultCalendar();
        // All three flags are restored from the stored record, so local changes to isEnable
        // survive a reload.
        this.canEdit = realm.canEdit();
    }

    /**
     * A null list gives an empty list, and the order is kept.
     */
    public static List<CalendarItem> from(RealmList<CalendarRealm> calendarVOList) {
        List<CalendarItem> list = new ArrayList<>();
        if (calendarVOList != null) {
            for (CalendarRealm calendar : calendarVOList) {
                list.add(new CalendarItem(calendar));
            }
        }
        return list;
    }
}
