/*
 * Maps a calendar's JSON id, name, color, edit permission and default-calendar flag onto public
 * fields through Gson names.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

public class CalendarVO {
    @SerializedName("CanEdit")
    public boolean canEdit;
    @SerializedName("Color")
    public String color;
    @SerializedName("Id")
    public String id;
    @SerializedName("IsDefaultCalendar")
    public boolean isDefaultCalendar;
    @SerializedName("Name")
    public String name;
}
