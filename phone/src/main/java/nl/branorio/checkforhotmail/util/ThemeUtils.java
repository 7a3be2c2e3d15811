package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

/**
 * Day/night theme, font size, theme attributes, typefaces and the themed HTML page of a mail.
 * Mode 0 is day, 1 is night.
 */
public class ThemeUtils {

    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    static final String KEY_THEME_MODE = "key_theme_mode";
    static final String KEY_FONT_SIZE = "key_font_size";

    /** The app's default font, as Calligraphy is set up with it in the Application. */
    static final String FONT_REGULAR = "fonts/SourceSansPro-Regular.ttf";

    private static Typeface regular;

    private ThemeUtils() {
    }

    // ----- mode -----

    public static int getThemeMode() {
        return PreferenceUtils.getInt(KEY_THEME_MODE, MODE_DAY);
    }

    public static int getThemeType() {
        return getThemeMode();
    }

    public static void setThemeMode(int mode) {
        PreferenceUtils.saveInt(KEY_THEME_MODE, mode);
    }

    public static void setFontSize(int fontSize) {
        PreferenceUtils.saveInt(KEY_FONT_SIZE, fontSize);
    }

    /** Makes the stored mode the app's night mode; screens recreate themselves after it. */
    public static void applyTheme() {
        AppCompatDelegate.setDefaultNightMode(getThemeMode() == MODE_NIGHT
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static int getThemeResId() {
        return getThemeMode() == MODE_NIGHT ? R.style.AppTheme_Night : R.style.AppTheme;
    }

    // ----- attributes -----

    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static Drawable getDrawableFromAttr(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        return getDrawableFromAttr(context, attr);
    }

    // ----- typefaces -----

    public static Typeface getRegularTypeface(Context context) {
        if (regular == null) {
            try {
                regular = Typeface.createFromAsset(context.getAssets(), FONT_REGULAR);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return regular;
    }

    public static Typeface getNormalTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getReadTypeface(Context context) {
        return getRegularTypeface(context);
    }

    /** The emphasis face: the app font in bold. */
    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(getRegularTypeface(context), Typeface.BOLD);
    }

    public static Typeface getHighlightTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getSelectedTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getUnreadTypeface(Context context) {
        return getBoldTypeface(context);
    }

    // ----- alpha -----

    /** Alpha of an event's colored background: full by day, dimmed at night. */
    public static int getEventAlpha() {
        return getThemeMode() == MODE_NIGHT ? 178 : 255;
    }

    /** Alpha of the week grid's event backgrounds, lighter than a single event. */
    public static int getBackgroundAlpha() {
        return getThemeMode() == MODE_NIGHT ? 128 : 204;
    }

    // ----- html -----

    /**
     * Wraps a mail body into a page that fits the screen: images and tables at most the page
     * width ("max-width: 99.9%;"), and with night colors when themed and the night mode is on.
     */
    public static String buildHtmlPage(Context context, String html, boolean themed) {
        return htmlPage(html, themed);
    }

    public static String applyThemeToHtml(Context context, String html, boolean themed) {
        return htmlPage(html, themed);
    }

    /**
     * The quoted part of a mail to send: only a page's body, with no page, head, meta or style
     * around it; an empty quote stays empty.
     */
    public static String adjustHtml(String html, boolean themed) {
        return html == null ? "" : HtmlUtils.normalizeHtml(html);
    }

    private static String htmlPage(String html, boolean themed) {
        if (html == null) {
            html = "";
        }
        StringBuilder style = new StringBuilder();
        style.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        style.append("<style type=\"text/css\">");
        style.append("body { margin: 0; padding: 0; word-wrap: break-word; }");
        style.append("img, table { max-width: 99.9%; height: auto; }");
        if (themed && getThemeMode() == MODE_NIGHT) {
            style.append("body { background-color: #212121; color: #e0e0e0; } a { color: #64b5f6; }");
        }
        style.append("</style>");
        String lower = html.toLowerCase();
        int head = lower.indexOf("<head>");
        if (head >= 0) {
            int at = head + "<head>".length();
            return html.substring(0, at) + style + html.substring(at);
        }
        int htmlTag = lower.indexOf("<html");
        if (htmlTag >= 0) {
            int at = html.indexOf('>', htmlTag) + 1;
            return html.substring(0, at) + "<head>" + style + "</head>" + html.substring(at);
        }
        return "<html><head>" + style + "</head><body>" + html + "</body></html>";
    }
}
