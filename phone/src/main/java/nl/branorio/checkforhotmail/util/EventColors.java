/*
 * Maps accounts, calendars and events to one of twelve palette colors, and formats short texts for
 * list rows, reminders, swipe actions and mail recipients. Every string and color lookup goes
 * through the Context from ContextHolder, so code that has no Context of its own can call it. An
 * event's color key comes from the calendar-keyed map when it holds one, else from the account's
 * email, which is then written back into that map. indexOf turns any key into a palette index, and
 * the resource methods read COLORS at that index. Many public methods only forward to another one
 * and give the same result.
 */
package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;

/**
 * Colors of accounts and calendars, and the app's strings for code without a Context.
 * <p>
 * Every account (by email) and calendar gets a color of the palette: the index stored for it
 * (AccountUtil.getColorIndex), else one picked from its name. An event's color key is the
 * color stored for its calendar in the given map, else its account's email.
 */
public class EventColors {

    /** The palette, as color resources. */
    public static final int[] COLORS = {
            R.color.util_palette_0, R.color.util_palette_1, R.color.util_palette_2, R.color.util_palette_3,
            R.color.util_palette_4, R.color.util_palette_5, R.color.util_palette_6, R.color.util_palette_7,
            R.color.util_palette_8, R.color.util_palette_9, R.color.util_palette_10, R.color.util_palette_11
    };

    private EventColors() {
    }

    /**
     * Every lookup below reads its Context here, so ContextHolder must hold one before any of them
     * runs.
     */
    private static Context context() {
        return ContextHolder.get();
    }

    // ----- strings -----

    public static String getString(int resId) {
        return context().getString(resId);
    }

    /**
     * The args fill the format specifiers of the string resource, as in Context.getString(int,
     * Object...).
     */
    public static String getString(int resId, Object... args) {
        return context().getString(resId, args);
    }

    /**
     * Gives the same result as getString(resId), as do getTitle, resolve, resolveString and
     * getLabel below.
     */
    public static String getResourceString(int resId) {
        return getString(resId);
    }

    public static String getTitle(int resId) {
        return getString(resId);
    }

    public static String resolve(int resId) {
        return getString(resId);
    }

    public static String resolve(int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static String resolveString(int resId) {
        return getString(resId);
    }

    public static String getLabel(int resId) {
        return getString(resId);
    }

    // ----- color keys -----

    /** The palette index of a key (an email, calendar id or color name). */
    static int indexOf(String key) {
        // A null or empty key always maps to the first palette color, index 0.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        // A stored index is used before the hash; a negative value means no index is stored for
        // the key.
        int stored = AccountUtil.getColorIndex(key);
        if (stored >= 0) {
            // The modulo keeps a stored index in range: a stored 14 with 12 colors gives 2.
            return stored % COLORS.length;
        }
        // Lowercasing gives keys that differ only in case the same color, and masking the sign bit
        // keeps the hash non-negative, so the modulo lands in 0 to 11.
        return (key.toLowerCase().hashCode() & 0x7fffffff) % COLORS.length;
    }

    /**
     * Resolves the key in two steps and caches the second one: a non-null colorMap is both read
     * and written, so it must be mutable and this call changes it.
     */
    public static String getColorKey(EventItem event, Map<String, String> colorMap) {
        if (colorMap != null && event.calendarId != null) {
            String key = colorMap.get(event.calendarId);
            if (key != null) {
                return key;
            }
        }
        // When the map has no entry, the account's email is the key; an unknown account falls back
        // to the raw accountId.
        AccountItem account = AccountUtil.getAccount(event.accountId);
        String key = account != null ? account.getEmail() : event.accountId;
        // Remembers the key for the calendar, so later events of the same calendar skip the
        // account lookup; a null key is not stored.
        if (colorMap != null && event.calendarId != null && key != null) {
            colorMap.put(event.calendarId, key);
        }
        return key;
    }

    /** The key of an event whose calendar color, if known, is the given one. */
    public static String getColorKey(EventItem event, String calendarColor) {
        // A non-empty calendar color is returned as it is; toColorInt parses it when it starts
        // with #.
        if (!TextUtils.isEmpty(calendarColor)) {
            return calendarColor;
        }
        // The cast to Map picks the map overload, which with null neither reads nor caches
        // anything.
        return getColorKey(event, (Map<String, String>) null);
    }

    /**
     * Gives the same key as getColorKey with the map, and also writes into the map;
     * calendarColorOf and getCalendarColor below do the same.
     */
    public static String getEventColor(EventItem event, Map<String, String> colorMap) {
        return getColorKey(event, colorMap);
    }

    public static String calendarColorOf(EventItem event, Map<String, String> colorMap) {
        return getColorKey(event, colorMap);
    }

    public static String getCalendarColor(EventItem event, Map<String, String> colorMap) {
        return getColorKey(event, colorMap);
    }

    public static int getColorIndex(EventItem event, Map<String, String> colorMap) {
        return indexOf(getColorKey(event, colorMap));
    }

    /** A color int for a key: "#rrggbb" as written, else the key's palette color. */
    public static int toColorInt(String key) {
        // A key starting with # must be a color string that Color.parseColor accepts, or it throws
        // IllegalArgumentException; any other key, null included, goes through the palette.
        if (key != null && key.startsWith("#")) {
            return Color.parseColor(key);
        }
        return ContextCompat.getColor(context(), getColorResource(key));
    }

    public static int parseColor(String key) {
        return toColorInt(key);
    }

    // ----- resources of a key -----

    public static int getColorResource(String key) {
        // Any key, null included, gives a valid entry, because indexOf only returns 0 to 11.
        return COLORS[indexOf(key)];
    }

    public static int getColorRes(String key) {
        return getColorResource(key);
    }

    public static int getColorDrawable(String key) {
        return getColorResource(key);
    }

    public static int getColor(String email) {
        return getColorResource(email);
    }

    /** The color of the account's email. */
    public static int getAccountColorRes(String accountId) {
        // Colors by email, so an account gets the same color as its email key; an unknown id is
        // hashed as it is.
        AccountItem account = AccountUtil.getAccount(accountId);
        return getColorResource(account != null ? account.getEmail() : accountId);
    }

    public static int getBackgroundRes(String key) {
        return getColorResource(key);
    }

    public static int getEventBackground(String key) {
        return getColorResource(key);
    }

    public static int getBackgroundResource(int colorIndex) {
        // Math.abs makes negative indexes wrap as well: -5 gives 5, and 13 gives 1.
        return COLORS[Math.abs(colorIndex) % COLORS.length];
    }

    /** Text on an event's colored background is white. */
    public static int getTextColorRes(String key) {
        return android.R.color.white;
    }

    public static int getAccountColor(String email) {
        return ContextCompat.getColor(context(), getColorResource(email));
    }

    public static int getAvatarBackground(String email) {
        return getColorResource(email);
    }

    // ----- text -----

    /** Up to two capitals: of the first and last word ("Ann de Vries" gives "AV"). */
    public static String getInitials(String name) {
        // A null, empty or all-blank name gives an empty string, because the split would leave no
        // first letter to read.
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // Splitting on runs of whitespace after trimming keeps empty words out, so each word has a
        // first code point.
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        // Reading code points instead of chars keeps a letter outside the basic plane in one
        // piece.
        initials.appendCodePoint(words[0].codePointAt(0));
        if (words.length > 1) {
            // Middle words are skipped, and a single word gives only one initial.
            initials.appendCodePoint(words[words.length - 1].codePointAt(0));
        }
        // Upper-casing comes last, so lower-case names still give capitals.
        return initials.toString().toUpperCase();
    }

    /**
     * The names of a list row ("Ann, Bob"): each name cut to maxNameLength characters, and the
     * whole cut to maxLength characters or to what fits the view when it is laid out.
     */
    public static String formatRecipients(Context context, List<RecipientItem> recipients, TextView textView,
                                          int maxNameLength, int maxLength) {
        // A null or empty list gives an empty string before any view is measured.
        if (recipients == null || recipients.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (RecipientItem recipient : recipients) {
            // A recipient without a name shows its address; one with neither is skipped, so no
            // empty entry or stray comma appears.
            String name = TextUtils.isEmpty(recipient.getName()) ? recipient.address : recipient.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Each name is cut on its own before it is joined: with maxNameLength 3, Bobby becomes
            // Bob….
            if (name.length() > maxNameLength) {
                name = name.substring(0, maxNameLength) + "…";
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(name);
        }
        // The joined text is cut by characters: with maxLength 5, Ann, Bob becomes "Ann, …".
        String result = text.length() > maxLength ? text.substring(0, maxLength) + "…" : text.toString();
        // A width of 0 means the view is not laid out yet, so only the character cut applies; once
        // the view is measured, its paint cuts the text to its pixel width.
        if (textView != null && textView.getWidth() > 0) {
            result = TextUtils.ellipsize(result, textView.getPaint(), textView.getWidth(), TextUtils.TruncateAt.END).toString();
        }
        return result;
    }

    public static String formatReminderTime(int minutes) {
        Context context = context();
        // Any negative value means no reminder.
        if (minutes < 0) {
            return context.getString(R.string.util_reminder_none);
        }
        if (minutes == 0) {
            return context.getString(R.string.util_reminder_at_start);
        }
        // The week is tested before the day rule, because 10080 is also a multiple of 1440 and
        // would otherwise read as 7 days.
        if (minutes == 10080) {
            return context.getString(R.string.util_reminder_week);
        }
        // Whole days are tested before whole hours, so 2880 gives 2 days and not 48 hours; 1440
        // uses the singular string.
        if (minutes % 1440 == 0) {
            return minutes == 1440 ? context.getString(R.string.util_reminder_day)
                    : context.getString(R.string.util_reminder_days, minutes / 1440);
        }
        // 120 gives 2 hours and 60 uses the singular string; 90 falls through to minutes.
        if (minutes % 60 == 0) {
            return minutes == 60 ? context.getString(R.string.util_reminder_hour)
                    : context.getString(R.string.util_reminder_hours, minutes / 60);
        }
        return context.getString(R.string.util_reminder_minutes, minutes);
    }

    /** The name of a swipe action (OutlookField.SwipeAction). */
    public static String getSwipeLabel(int action, String prefKey) {
        switch (action) {
            case OutlookField.SwipeAction.SCHEDULE:
                return getString(R.string.menu_scheduled);
            case OutlookField.SwipeAction.ARCHIVE:
                return getString(R.string.util_swipe_archive);
            case OutlookField.SwipeAction.DELETE:
                return getString(R.string.text_delete);
            case OutlookField.SwipeAction.FLAG:
                return getString(R.string.menu_flag);
            case OutlookField.SwipeAction.READ:
                return getString(R.string.text_mark_read);
            case OutlookField.SwipeAction.MOVE:
                return getString(R.string.util_swipe_move);
            // Any action value not listed above gets the none label.
            default:
                return getString(R.string.util_swipe_none);
        }
    }

    public static String getLabel(int action, String prefKey) {
        return getSwipeLabel(action, prefKey);
    }

    /** The to-recipients of a mail, by name (or address), comma-separated. */
    public static String getReceivers(MessageEntity message) {
        StringBuilder text = new StringBuilder();
        // A null recipient list gives an empty string.
        if (message.getToRecipients() != null) {
            for (RecipientRecord recipient : message.getToRecipients()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(TextUtils.isEmpty(recipient.getName()) ? recipient.getAddress() : recipient.getName());
            }
        }
        return text.toString();
    }

    public static String receiverOf(MessageEntity message) {
        return getReceivers(message);
    }
}
