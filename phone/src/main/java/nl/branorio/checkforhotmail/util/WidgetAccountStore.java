/*
 * Keeps, per widget id, a list of account ids as one comma-joined preference string. Saving a null
 * or empty list deletes the entry, and reading a missing entry gives an empty list, so callers
 * never get null.
 */
package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

/**
 * The accounts each mail widget shows, by widget id.
 */
public class WidgetAccountStore {

    private static final String KEY_WIDGET_ACCOUNTS = "key_widget_accounts_";
    private static final String SEPARATOR = ",";

    private WidgetAccountStore() {
    }

    public static ArrayList<String> getAccountIds(int widgetId) {
        // Widget 7 with ids [a, b] is stored under key_widget_accounts_7 as "a,b". An id that
        // holds a comma would come back split in two.
        String ids = PreferenceUtils.getString(KEY_WIDGET_ACCOUNTS + widgetId, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            list.addAll(Arrays.asList(ids.split(SEPARATOR)));
        }
        return list;
    }

    public static void saveAccountIds(int widgetId, List<String> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            removeAccountIds(widgetId);
        } else {
            PreferenceUtils.saveString(KEY_WIDGET_ACCOUNTS + widgetId, TextUtils.join(SEPARATOR, accountIds));
        }
    }

    public static void removeAccountIds(int widgetId) {
        PreferenceUtils.remove(KEY_WIDGET_ACCOUNTS + widgetId);
    }

    public static void refreshWidgets(Context context) {
        AppWidgetUtil.updateWidgets(context);
    }
}
