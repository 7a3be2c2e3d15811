/*
 * Realm record of one calendar, copied from a CalendarItem's public fields.
 */
package nl.branorio.checkforhotmail.db.account;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.CalendarItem;

/**
 * A stored calendar of an account.
 */
public class CalendarRealm extends RealmObject {

    /**
     * This is not a primary key, so the same calendar id can be stored more than once, for
     * instance in the lists of different accounts.
     */
    private String id;

    private String name;

    private String color;

    private boolean isEnable;

    private boolean isDefaultCalendar;

    private boolean canEdit;

    public CalendarRealm() {
    }

    /**
     * The three flags have no setters, so outside Realm they keep the values copied here.
     */
    public CalendarRealm(CalendarItem item) {
        this.id = item.id;
        this.name = item.name;
        this.color = item.color;
        this.isEnable = item.isEnable;
        this.isDefaultCalendar = item.isDefaultCalendar;
        this.canEdit = item.canEdit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isDefaultCalendar() {
        return isDefaultCalendar;
    }

    public boolean canEdit() {
        return canEdit;
    }
}
