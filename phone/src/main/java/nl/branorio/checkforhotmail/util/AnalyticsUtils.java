/*
 * Static helpers whose only shared state lives in PreferenceUtils and in the system services they
 * look up on each call. The choice dialogs are built either through showList or through an
 * AlertDialog.Builder. Each keeps the created dialog in a one-slot array, so its click lambdas can
 * hand the dialog on, and each reports back through answer and cancel to the caller's
 * ActionCallback. The alarm helpers build broadcast PendingIntents for receivers named by class
 * string, keyed by a request code (a hash of an id, or a fixed number) with FLAG_UPDATE_CURRENT,
 * so arming the same key again replaces the earlier alarm. Notifications are built by
 * buildNotification and posted by showNotification, which adds a channel on Android O and later.
 */
package nl.branorio.checkforhotmail.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.CalendarSelectorAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.FolderMessageItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledDataItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.module.setting.SettingActivity;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.util.reminder.ReminderOption;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * The app's grab bag of screen helpers: analytics events (to Flurry), app resources, keyboard
 * and menus, the small choice dialogs, and the alarms and notifications of scheduled mails and
 * event reminders.
 * <p>
 * The dialogs answer through ActionCallback.onAction(action, result, data, dialog), and
 * onCancel when dismissed. A folder picked answers ActionResultItem(2006, FolderItem), a text
 * typed ActionResultItem(2000, String); the folder-missing dialog answers 2004 (choose) or 2005
 * (create).
 */
public class AnalyticsUtils {

    /**
     * Result code of showNewFolderDialog's OK button. It travels inside ActionResultItem, so
     * whatever reads that result must use this same number.
     */
    static final int RESULT_TEXT = 2000;
    /**
     * Codes answered by showFolderMissingDialog: the first list item (index 0) maps to 2004 and
     * the second to 2005.
     */
    static final int RESULT_CHOOSE_FOLDER = 2004;
    static final int RESULT_CREATE_FOLDER = 2005;
    /**
     * Result code of a folder picked in showFolderPickerDialog; the result also carries the
     * FolderItem itself.
     */
    static final int RESULT_FOLDER = 2006;
    /**
     * Both the action and the result code of showDaysSyncDialog, whose data is the account id.
     */
    static final int ACTION_DAYS_SYNC = 1001;
    /**
     * Code of a date-and-time pick. showDateTimePicker answers with it, and showScheduleDialog
     * offers it as its last preset.
     */
    static final int ACTION_PICK_DATE_TIME = 10004;
    /**
     * Preset choices of showScheduleDialog; getScheduleTime turns each of them into a concrete
     * time.
     */
    static final int SCHEDULE_LATER_TODAY = 10000;
    static final int SCHEDULE_TOMORROW = 10001;
    static final int SCHEDULE_WEEKEND = 10002;
    static final int SCHEDULE_NEXT_WEEK = 10003;
    /**
     * Offered only inside the scheduled folder. getScheduleTime has no case for it, so passed
     * there it returns the current minute.
     */
    static final int SCHEDULE_REMOVE = 10005;
    /**
     * Day counts offered by showDaysSyncDialog, in list order. The value 99 is shown with the
     * all-mail label instead of a number.
     */
    private static final int[] DAYS_SYNC = {7, 14, 30, 60, 90, 99};
    /**
     * Period of the repeating alarm armed in resetAllAlarms: one day.
     */
    private static final long EXTEND_INTERVAL = AlarmManager.INTERVAL_DAY;
    /**
     * Fixed request code of the extend alarm. resetAllAlarms builds the same intent with this code
     * every time, which is what lets cancel find the alarm armed earlier.
     */
    private static final int EXTEND_REQUEST = 7001;
    /**
     * The receivers of the alarms, named rather than linked (they sit on the screens they open).
     * Their extras are the ones their build*Extras helpers write, under the Constant keys.
     */
    static final String SCHEDULER_RECEIVER = "nl.branorio.checkforhotmail.receiver.SchedulerReceiver";
    static final String REMINDER_RECEIVER = "nl.branorio.checkforhotmail.receiver.ReminderReceiver";
    static final String RESCHEDULE_RECEIVER = "nl.branorio.checkforhotmail.receiver.RescheduleReceiver";

    private AnalyticsUtils() {
    }

    /**
     * Application-wide context from ContextHolder, used by the helpers that take no Context
     * argument: the resource lookups and the alarm scheduling.
     */
    private static Context app() {
        return ContextHolder.get();
    }

    // ----- analytics -----

    public static void logEvent(Context context, String event) {
        // Sends the bare event name to Flurry, with no parameters attached.
        FlurryAgent.logEvent(event);
    }

    public static void trackEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logScreen(Context context, String screen) {
        // Screens are logged as Flurry events with a Screen_ prefix: logScreen(c, "Inbox") logs
        // Screen_Inbox.
        FlurryAgent.logEvent("Screen_" + screen);
    }

    public static void trackScreen(Context context, String screen) {
        logScreen(context, screen);
    }

    public static void trackMessageUndo(MessageItem message) {
        // Only the event name is logged; no detail of the message goes to Flurry.
        FlurryAgent.logEvent("Email_undo");
    }

    /** A mail snoozed from the watch: logged, and its notification comes back at the given time. */
    public static void onSnoozed(MessageItem message, long snoozeTime) {
        FlurryAgent.logEvent("Email_snooze");
        // The reminder is armed through scheduleMessage, so it uses that mail's alarm slot and
        // stored entry. Snoozing the same mail again replaces the earlier time.
        scheduleMessage(message, snoozeTime);
    }

    // ----- resources -----

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(app(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(app(), drawableRes);
    }

    public static int dpToPx(float dp) {
        // applyDimension multiplies by the display density, and the int cast then truncates. At
        // density 1.5, 10dp gives 15 and 3dp gives 4 (4.5 cut down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                app().getResources().getDisplayMetrics());
    }

    public static int getIconForContentType(String contentType) {
        return FileUtils.getIconRes(contentType);
    }

    public static int getSwipeColorRes(int action) {
        // Any swipe action not listed here, including none, gets the neutral color;
        // getSwipeIconRes gives 0 for those same cases.
        switch (action) {
            case OutlookField.SwipeAction.SCHEDULE:
                return R.color.util_swipe_schedule;
            case OutlookField.SwipeAction.ARCHIVE:
                return R.color.util_swipe_archive;
            case OutlookField.SwipeAction.DELETE:
                return R.color.util_swipe_delete;
            case OutlookField.SwipeAction.FLAG:
                return R.color.swipe_flag;
            case OutlookField.SwipeAction.READ:
                return R.color.swipe_read;
            case OutlookField.SwipeAction.MOVE:
                return R.color.util_swipe_move;
            default:
                return R.color.util_swipe_none;
        }
    }

    public static int getSwipeIconRes(int action) {
        switch (action) {
            case OutlookField.SwipeAction.SCHEDULE:
                return R.drawable.ic_schedule_navi_gray;
            case OutlookField.SwipeAction.ARCHIVE:
                return R.drawable.ic_archive_first;
            case OutlookField.SwipeAction.DELETE:
                return R.drawable.ic_garbage;
            case OutlookField.SwipeAction.FLAG:
                return R.drawable.ic_flag_swipe;
            case OutlookField.SwipeAction.READ:
                return R.drawable.ic_read_mail;
            case OutlookField.SwipeAction.MOVE:
                return R.drawable.ic_envelope_blue;
            default:
                // 0 is never a valid resource id, so it can be tested for to mean no icon.
                return 0;
        }
    }

    public static String formatReminder(int minutes) {
        return EventColors.formatReminderTime(minutes);
    }

    public static List<String> getAddresses(List<RecipientItem> recipients) {
        // Returns a new list, empty for a null input. Recipients without an address are skipped
        // rather than added as empty strings.
        List<String> addresses = new ArrayList<>();
        if (recipients != null) {
            for (RecipientItem recipient : recipients) {
                if (!TextUtils.isEmpty(recipient.address)) {
                    addresses.add(recipient.address);
                }
            }
        }
        return addresses;
    }

    public static List<String> toNames(List<CalendarSelectorAdapter.CalendarEntry> entries) {
        // Works on the flattened list, so a calendar group contributes its selected children and
        // never its own name.
        List<String> names = new ArrayList<>();
        for (CalendarSelectorAdapter.CalendarEntry entry : flatten(entries)) {
            if (entry.selected) {
                names.add(entry.name);
            }
        }
        return names;
    }

    /** The body a new mail starts with (empty: the signature and quote are added when sent). */
    public static String getDefaultText(Context context) {
        return "";
    }

    /** The names of the attendees, comma-separated, or the view hidden when there are none. */
    public static void setAttendees(TextView textView, List<AttendeeItem> attendees, boolean hideWhenEmpty) {
        // Each attendee contributes its name, or its email address when the name is empty. An
        // attendee with neither is left out, and commas go only between the names that are kept:
        // [Ann, (no name, address b), (nothing)] gives "Ann, b".
        StringBuilder text = new StringBuilder();
        if (attendees != null) {
            for (AttendeeItem attendee : attendees) {
                String name = attendee.getName();
                if (TextUtils.isEmpty(name) && attendee.emailAddress != null) {
                    name = attendee.emailAddress.address;
                }
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(name);
            }
        }
        textView.setText(text);
        // Without hideWhenEmpty, the view keeps whatever visibility it had, even when the text is
        // empty.
        if (hideWhenEmpty) {
            textView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** A picked file must be copied first unless it is a file on this device. */
    public static boolean needsDownload(Uri uri) {
        // A null Uri counts as nothing to copy.
        if (uri == null) {
            return false;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return false;
        }
        String authority = uri.getAuthority();
        return authority == null || !(authority.startsWith("com.android.") || authority.equals("media"));
    }

    /** Folders sort by their own order (a folder list sorts its children with it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void sortFolders(List<T> tree) {
        // Only the first element is tested; the raw sort then compares every element as
        // Comparable, so it needs all elements comparable once the first one is. Null and empty
        // lists are left as they are.
        if (tree != null && !tree.isEmpty() && tree.get(0) instanceof Comparable) {
            Collections.sort((List<Comparable>) tree);
        }
    }

    // ----- keyboard, menus, store -----

    public static void hideKeyboard(Activity activity) {
        // The soft keyboard is closed through the focused view's window token; with nothing
        // focused, the call does nothing.
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            // Asks to show the keyboard for the focused view only; with nothing focused, the call
            // does nothing.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Makes a popup menu show its item icons. */
    public static void showMenuIcons(PopupMenu popupMenu) {
        try {
            // PopupMenu has no public switch for icons, so the private mPopup helper is reached by
            // reflection and its setForceShowIcon is called. If either name is absent on a
            // platform version, the exception is caught.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popupMenu);
            Method method = helper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(helper, true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // icons stay hidden
        }
    }

    /**
     * Only turns on the menu icons; no analytics event is sent.
     */
    public static void trackMenu(PopupMenu popupMenu) {
        showMenuIcons(popupMenu);
    }

    public static void stylePopupMenu(PopupMenu popupMenu) {
        showMenuIcons(popupMenu);
    }

    /** Makes an options menu show the icons of its overflow items. */
    public static void styleMenu(Menu menu) {
        try {
            // setOptionalIconsVisible is looked up on the menu's runtime class. A Menu class
            // without it throws NoSuchMethodException, which is caught below.
            Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(menu, true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // icons stay hidden
        }
    }

    public static void configureMenu(Menu menu) {
        styleMenu(menu);
    }

    public static PopupMenu createPopupMenu(Context context, View anchor, int menuRes, boolean icons,
                                            PopupMenu.OnMenuItemClickListener listener) {
        // The listener is attached, but the menu is not shown here; the caller still has to call
        // show().
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(listener);
        if (icons) {
            showMenuIcons(popupMenu);
        }
        return popupMenu;
    }

    public static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market: Uri opens the Play Store app. When no activity handles it, the same
            // package page opens in a browser through the https address. NEW_TASK lets this run
            // from a non-activity context.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Asks for the contacts permission. */
    public static void requestPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    // ----- dialogs -----

    /** A dialog without title showing the layout, on a transparent window. */
    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own shape and margins show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Receives the tapped index together with the dialog that showList created.
     */
    private interface Choice {
        void chosen(int which, Dialog dialog);
    }

    private static AlertDialog showList(Activity activity, String title, CharSequence[] items, int checked,
                                        final Choice choice, final Action1<Dialog> cancel) {
        // One-slot array: the click lambdas are written before the dialog exists, so they read it
        // through this slot. The slot is filled before show(), and so before any tap can happen.
        final AlertDialog[] holder = new AlertDialog[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // A checked index gives radio items, which stay open after a tap. An index of -1 gives a
        // plain list, which AlertDialog dismisses on tap.
        if (checked >= 0) {
            builder.setSingleChoiceItems(items, checked, (d, which) -> choice.chosen(which, holder[0]));
        } else {
            builder.setItems(items, (d, which) -> choice.chosen(which, holder[0]));
        }
        // Runs on back or an outside tap, never on a choice. A null cancel action makes the
        // dismissal silent.
        builder.setOnCancelListener(d -> {
            if (cancel != null) {
                cancel.call(holder[0]);
            }
        });
        holder[0] = builder.create();
        holder[0].show();
        return holder[0];
    }

    @SuppressWarnings("unchecked")
    private static void answer(ActionCallback callback, int action, Object result, Object data, Dialog dialog) {
        // The result is passed on as given: most dialogs wrap it in ActionResultItem, but
        // showTimePicker passes a bare Integer.
        callback.onAction(action, result, data, dialog);
    }

    @SuppressWarnings("unchecked")
    private static void cancel(ActionCallback callback, int action, Object data, Dialog dialog) {
        // A cancellation always reports a null result, together with the action and data of the
        // dialog.
        callback.onCancel(action, null, data, dialog);
    }

    /** Download confirmation with the file's size; the callback gets ActionResultItem(1|0, size). */
    public static void showDownloadSizeDialog(Activity activity, long size, final Action2<ActionResultItem, Dialog> callback) {
        // Both buttons call back, OK with 1 and Cancel with 0, each carrying the size. Dismissing
        // with back calls nothing, since no cancel listener is set.
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.util_download_size, FileUtils.formatSize(size)))
                .setPositiveButton(R.string.util_ok, (d, w) -> callback.call(new ActionResultItem(1, size), holder[0]))
                .setNegativeButton(R.string.util_cancel, (d, w) -> callback.call(new ActionResultItem(0, size), holder[0]))
                .create();
        holder[0].show();
    }

    public static void checkFileSize(Activity activity, long size, Action2<ActionResultItem, Dialog> callback) {
        showDownloadSizeDialog(activity, size, callback);
    }

    /** The folders of an account (or a list of folders); the pick answers (2006, FolderItem). */
    public static void showFolderPickerDialog(Activity activity, int action, Object folders, Object data,
                                              String selectedId, ActionCallback callback) {
        // folders may be an AccountItem, whose folders are used, or a List, from which
        // non-FolderItem entries are dropped. Any other value, null included, gives an empty list.
        final List<FolderItem> list = new ArrayList<>();
        if (folders instanceof AccountItem) {
            list.addAll(((AccountItem) folders).getFolders());
        } else if (folders instanceof List) {
            for (Object folder : (List<?>) folders) {
                if (folder instanceof FolderItem) {
                    list.add((FolderItem) folder);
                }
            }
        }
        CharSequence[] names = new CharSequence[list.size()];
        // When no folder id matches selectedId, checked stays -1 and showList shows a plain list
        // instead of radio items.
        int checked = -1;
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).displayName;
            if (selectedId != null && selectedId.equals(list.get(i).id)) {
                checked = i;
            }
        }
        // list.get(which) finds the tapped folder because names was built from list in the same
        // order.
        showList(activity, activity.getString(R.string.util_folder_choose), names, checked,
                (which, dialog) -> answer(callback, action, new ActionResultItem(RESULT_FOLDER, list.get(which)), data, dialog),
                dialog -> cancel(callback, action, data, dialog));
    }

    public static void showFolderPicker(Activity activity, int action, Object folders, Object data,
                                        String selectedId, ActionCallback callback) {
        showFolderPickerDialog(activity, action, folders, data, selectedId, callback);
    }

    public static void showChooseFolderDialog(Activity activity, int action, Object folders, Object data,
                                              String selectedId, ActionCallback callback) {
        showFolderPickerDialog(activity, action, folders, data, selectedId, callback);
    }

    /** A name to type, prefilled with defaultText; OK answers (2000, text). */
    public static void showNewFolderDialog(Activity activity, int action, Object data, String defaultText,
                                           ActionCallback callback) {
        final EditText input = new EditText(activity);
        // Single line, so Enter does not put a newline into the name.
        input.setSingleLine(true);
        if (!TextUtils.isEmpty(defaultText)) {
            input.setText(defaultText);
            // Places the cursor after the prefilled text.
            input.setSelection(defaultText.length());
        }
        final AlertDialog[] holder = new AlertDialog[1];
        // OK answers the trimmed text, which may be empty, without checking it. Only the Cancel
        // button reports a cancel; dismissing with back calls nothing.
        holder[0] = new AlertDialog.Builder(activity)
                .setTitle(R.string.util_folder_create)
                .setView(input)
                .setPositiveButton(R.string.util_ok, (d, w) ->
                        answer(callback, action, new ActionResultItem(RESULT_TEXT, input.getText().toString().trim()), data, holder[0]))
                .setNegativeButton(R.string.util_cancel, (d, w) -> cancel(callback, action, data, holder[0]))
                .create();
        holder[0].show();
    }

    public static void showCreateFolderDialog(Activity activity, int action, Object data, String defaultText,
                                              ActionCallback callback) {
        showNewFolderDialog(activity, action, data, defaultText, callback);
    }

    public static void showInputDialog(Activity activity, int action, Object data, String defaultText,
                                       ActionCallback callback) {
        showNewFolderDialog(activity, action, data, defaultText, callback);
    }

    /** The folder for an action is not set: choose one (2004) or create one (2005). */
    public static void showFolderMissingDialog(Activity activity, int action, FolderMessageItem data,
                                               ActionCallback callback) {
        // Index 0 means choose and index 1 means create. The answer maps that index to 2004 or
        // 2005 and carries no folder.
        CharSequence[] items = {activity.getString(R.string.util_folder_choose), activity.getString(R.string.util_folder_create)};
        showList(activity, activity.getString(R.string.util_folder_missing), items, -1,
                (which, dialog) -> answer(callback, action,
                        new ActionResultItem(which == 0 ? RESULT_CHOOSE_FOLDER : RESULT_CREATE_FOLDER, null), data, dialog),
                dialog -> cancel(callback, action, data, dialog));
    }

    /** An error or notice by its code; OK answers (code, null). */
    public static void showActionDialog(Activity activity, int code, Object data, ActionCallback callback) {
        final AlertDialog[] holder = new AlertDialog[1];
        // The message shows only the numeric code, through util_error_code. The same code serves
        // as both the action and the result.
        holder[0] = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.util_error_code, code))
                .setPositiveButton(R.string.util_ok, (d, w) -> answer(callback, code, new ActionResultItem(code, null), data, holder[0]))
                .setOnCancelListener(d -> cancel(callback, code, data, holder[0]))
                .create();
        holder[0].show();
    }

    /** How many days of mail to sync (99 = all); answers (1001, days) with the account id as data. */
    public static void showDaysSyncDialog(Activity activity, String title, String accountId, ActionCallback callback) {
        // Read from key_days_sync plus the account id, with a default of 60, so with nothing
        // stored the fourth item (index 3) is checked. A stored value not in DAYS_SYNC checks
        // nothing and gives a plain list.
        int current = PreferenceUtils.getInt("key_days_sync" + accountId, 60);
        CharSequence[] items = new CharSequence[DAYS_SYNC.length];
        int checked = -1;
        for (int i = 0; i < DAYS_SYNC.length; i++) {
            items[i] = DAYS_SYNC[i] == 99 ? activity.getString(R.string.util_days_sync_all)
                    : activity.getString(R.string.util_days_sync, DAYS_SYNC[i]);
            if (DAYS_SYNC[i] == current) {
                checked = i;
            }
        }
        // The answer holds the day count, not the index: picking the fourth item answers 60.
        showList(activity, title, items, checked,
                (which, dialog) -> answer(callback, ACTION_DAYS_SYNC, new ActionResultItem(ACTION_DAYS_SYNC, DAYS_SYNC[which]), accountId, dialog),
                dialog -> cancel(callback, ACTION_DAYS_SYNC, accountId, dialog));
    }

    /** The reminder options, the one with the given minutes checked; answers (id, ReminderOption). */
    public static void showReminderPicker(int id, Activity activity, int selectedMinutes, ActionCallback callback) {
        // Items follow ReminderOption's declaration order. If several options share the given
        // minutes, the loop leaves the last of them checked.
        final ReminderOption[] options = ReminderOption.values();
        CharSequence[] items = new CharSequence[options.length];
        int checked = -1;
        for (int i = 0; i < options.length; i++) {
            items[i] = activity.getString(options[i].labelResId);
            if (options[i].minutes == selectedMinutes) {
                checked = i;
            }
        }
        // No title, and the data is null. The answer carries the ReminderOption itself rather than
        // its minutes.
        showList(activity, null, items, checked,
                (which, dialog) -> answer(callback, id, new ActionResultItem(id, options[which]), null, dialog),
                dialog -> cancel(callback, id, null, dialog));
    }

    public static void showReminderDialog(int id, Activity activity, int selectedMinutes, ActionCallback callback) {
        showReminderPicker(id, activity, selectedMinutes, callback);
    }

    /** The reminder picker in the argument order of the reminder settings screen. */
    public static void showPicker(int selectedMinutes, Activity activity, int id, ActionCallback callback) {
        showReminderPicker(id, activity, selectedMinutes, callback);
    }

    /**
     * Expands one level only. An entry with children is replaced by its children, without the
     * parent itself; an entry without children is kept; deeper levels stay unopened. A null list
     * gives an empty one.
     */
    static List<CalendarSelectorAdapter.CalendarEntry> flatten(List<CalendarSelectorAdapter.CalendarEntry> entries) {
        List<CalendarSelectorAdapter.CalendarEntry> list = new ArrayList<>();
        if (entries != null) {
            for (CalendarSelectorAdapter.CalendarEntry entry : entries) {
                if (entry.children != null && !entry.children.isEmpty()) {
                    list.addAll(entry.children);
                } else {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    /**
     * The calendars: one to pick (single, answers the CalendarEntry) or several to show
     * (answers the whole list with the selected flags set).
     */
    public static void showCalendarPicker(Activity activity, int action, List<CalendarSelectorAdapter.CalendarEntry> entries,
                                          Object data, String currentId, ActionCallback callback, boolean single) {
        // The flattened list holds the same entry objects as the tree, so flag changes made
        // through it are also visible through entries.
        final List<CalendarSelectorAdapter.CalendarEntry> calendars = flatten(entries);
        CharSequence[] names = new CharSequence[calendars.size()];
        boolean[] selected = new boolean[calendars.size()];
        int checked = -1;
        for (int i = 0; i < calendars.size(); i++) {
            names[i] = calendars.get(i).name;
            selected[i] = calendars.get(i).selected;
            // currentId only matters in single mode, where it sets the checked radio item.
            if (currentId != null && currentId.equals(calendars.get(i).id)) {
                checked = i;
            }
        }
        if (single) {
            // The chosen entry comes back as result action action + 1 (6100 -> 6101, CreateEventActivity).
            showList(activity, null, names, checked,
                    (which, dialog) -> answer(callback, action, new ActionResultItem(action + 1, calendars.get(which)), data, dialog),
                    dialog -> cancel(callback, action, data, dialog));
            return;
        }
        final AlertDialog[] holder = new AlertDialog[1];
        // Each toggle writes straight into that entry's selected flag as it happens. OK answers
        // the original tree rather than the flattened list, with the action itself as the result
        // code.
        holder[0] = new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, selected, (d, which, isChecked) -> calendars.get(which).selected = isChecked)
                .setPositiveButton(R.string.util_ok, (d, w) -> answer(callback, action, new ActionResultItem(action, entries), data, holder[0]))
                .setNegativeButton(R.string.util_cancel, (d, w) -> cancel(callback, action, data, holder[0]))
                .create();
        holder[0].show();
    }

    public static void showCalendarDialog(Activity activity, int action, List<CalendarSelectorAdapter.CalendarEntry> entries,
                                          Object data, String currentId, ActionCallback callback, boolean single) {
        showCalendarPicker(activity, action, entries, data, currentId, callback, single);
    }

    /** A time of day; answers (requestCode, minutes since midnight). */
    public static void showTimePicker(Activity activity, int requestCode, int minutes, ActionCallback callback) {
        final TimePickerDialog[] holder = new TimePickerDialog[1];
        // minutes is split into hour and minute for the dial, so 450 opens at 7:30, and the pick
        // is joined back the same way, so 7:30 answers 450. The 24-hour mode follows the device
        // setting.
        holder[0] = new TimePickerDialog(activity,
                (view, hour, minute) -> answer(callback, requestCode, hour * 60 + minute, null, holder[0]),
                minutes / 60, minutes % 60, DateFormat.is24HourFormat(activity));
        holder[0].setOnCancelListener(d -> cancel(callback, requestCode, null, holder[0]));
        holder[0].show();
    }

    /** A date, then a time; answers (10004, millis) with the item as data. */
    public static void showDateTimePicker(Activity activity, BaseItem data, ActionCallback callback) {
        // One Calendar serves both pickers. The date pick sets year, month and day but keeps the
        // current time of day, which is why the time dialog opens at the current hour and minute.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            calendar.set(year, month, day);
            final TimePickerDialog[] holder = new TimePickerDialog[1];
            holder[0] = new TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                // Seconds and milliseconds are zeroed, so the answered millis fall on a whole
                // minute.
                calendar.set(Calendar.MILLISECOND, 0);
                answer(callback, ACTION_PICK_DATE_TIME,
                        new ActionResultItem(ACTION_PICK_DATE_TIME, calendar.getTimeInMillis()), data, holder[0]);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
            holder[0].show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum date lies one second in the past, so today itself stays selectable while
        // earlier days cannot be picked.
        dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dateDialog.show();
    }

    /**
     * When to bring the mails back: the preset times (10000-10003), a date and time to pick
     * (10004), and, in the scheduled folder, unschedule (10005). The choice goes to the listener.
     */
    @SuppressWarnings("unchecked")
    public static void showScheduleDialog(Activity activity, final FolderMessageItem item, final OnEventControl listener,
                                          boolean inScheduledFolder) {
        // types and labels are filled in step, so the tapped index finds the type that belongs to
        // its label.
        final List<Integer> types = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        int[] ids = {SCHEDULE_LATER_TODAY, SCHEDULE_TOMORROW, SCHEDULE_WEEKEND, SCHEDULE_NEXT_WEEK, ACTION_PICK_DATE_TIME};
        int[] names = {R.string.util_schedule_later_today, R.string.util_schedule_tomorrow, R.string.util_schedule_weekend,
                R.string.util_schedule_next_week, R.string.util_schedule_pick};
        for (int i = 0; i < ids.length; i++) {
            types.add(ids[i]);
            labels.add(activity.getString(names[i]));
        }
        if (inScheduledFolder) {
            types.add(SCHEDULE_REMOVE);
            labels.add(activity.getString(R.string.util_schedule_remove));
        }
        showList(activity, null, labels.toArray(new CharSequence[0]), -1, (which, dialog) -> {
            // Dismissed before the listener runs. No cancel action is passed, so closing without a
            // choice tells the listener nothing.
            dialog.dismiss();
            // The listener gets the choice code (10000 to 10005), the mail item, no extra data,
            // and -1.
            listener.onEventControl(types.get(which), item, null, -1);
        }, null);
    }

    /** The time of a preset schedule choice (10000 later today ... 10003 next week). */
    public static Calendar getScheduleTime(int type) {
        // Seconds and milliseconds are zeroed first, so every case lands on a whole minute. A type
        // without a case returns the current minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (type) {
            case SCHEDULE_LATER_TODAY:
                // Three hours on, then back to the full hour: 14:37 gives 17:00, and 22:15 gives
                // 01:00 of the next day, because add rolls the date.
                calendar.add(Calendar.HOUR_OF_DAY, 3);
                calendar.set(Calendar.MINUTE, 0);
                break;
            case SCHEDULE_TOMORROW:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                setMorning(calendar);
                break;
            case SCHEDULE_WEEKEND:
                // The do-while always steps at least one day, so run on a Saturday it gives the
                // Saturday a week later, at 8:00.
                do {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
                setMorning(calendar);
                break;
            case SCHEDULE_NEXT_WEEK:
                // The same holds for Monday: run on a Monday, it gives the following Monday, not
                // today.
                do {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
                setMorning(calendar);
                break;
        }
        return calendar;
    }

    private static void setMorning(Calendar calendar) {
        // Every day-based preset lands at 08:00 local time.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
    }

    /**
     * The start of the coming day (tomorrow at 00:00): RescheduleReceiver arms the reminders of the
     * events from now until then (and the daily extension those of the next day).
     */
    public static Calendar getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        // Midnight of today plus one day: at 15:20 it gives 00:00 of the next day.
        calendar.setTimeInMillis(DateUtils2.startOfDay(calendar.getTimeInMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /** Now plus the given days. */
    public static Calendar addDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day; add rolls the month and year over as needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    // ----- alarms -----

    private static int idOf(String key) {
        // Clearing the sign bit keeps request codes non-negative, so a hash of -5 becomes
        // 2147483643. Null maps to 0. Two keys with the same hash share a code, and then one alarm
        // replaces the other.
        return key == null ? 0 : key.hashCode() & 0x7fffffff;
    }

    private static int pendingFlags() {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE exists only from API 23, hence the version check.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private static void setAlarm(Context context, long when, PendingIntent intent) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // RTC_WAKEUP wakes the device at the given wall-clock time. Without an AlarmManager,
            // no alarm is set.
            manager.set(AlarmManager.RTC_WAKEUP, when, intent);
        }
    }

    /** At the given time (millis) the scheduled mail comes back (SchedulerReceiver). */
    public static void scheduleMessage(MessageItem message, long when) {
        Context context = app();
        // The request code comes from the internet message id, so scheduling the same mail again
        // replaces its alarm instead of adding a second one.
        int id = idOf(message.internetMessageId);
        Intent intent = new Intent().setClassName(context, SCHEDULER_RECEIVER)
                .putExtra(Constant.getMessageIdKey(), message.internetMessageId)
                .putExtra(Constant.getSchedulerIdKey(), id)
                .putExtra(Constant.getSchedulerAltIdKey(), 0);
        setAlarm(context, when, PendingIntent.getBroadcast(context, id, intent, pendingFlags()));
        // Kept by internet message id, so that a reboot can arm it again (RescheduleReceiver).
        ScheduledItem scheduled = PreferenceUtils.getObject(Constant.getScheduledMessagesKey(), "", ScheduledItem.class);
        // The whole map is read, changed and written back; an entry for the same mail is
        // overwritten with the new time.
        if (scheduled == null) {
            scheduled = new ScheduledItem();
        }
        scheduled.getScheduledMap().put(message.internetMessageId, new ScheduledDataItem(when));
        PreferenceUtils.saveObject(Constant.getScheduledMessagesKey(), scheduled);
    }

    /** The reminder of the event at its reminder time (start less the minutes before). */
    public static void scheduleEvent(EventRecord record) {
        // Events with the reminder turned off arm nothing here.
        if (!record.isReminderOn()) {
            return;
        }
        long start = DateUtils2.toMillis(record.getStart().getTimeInSeconds());
        // Converts the start from seconds to millis, then subtracts the minutes times 60000 as a
        // long: a start at 10:00 with 15 minutes gives 09:45.
        scheduleEventAt(new Date(start - record.getReminderMinutesBeforeStart() * 60000L), record);
    }

    public static void scheduleEventAt(Date when, EventRecord record) {
        NotificationUtils.scheduleReminderAt(app(), new EventItem(record), when.getTime());
    }

    /**
     * Arms (or with cancel, disarms) the daily alarm that extends the event reminders
     * (RescheduleReceiver); reminders are set again by their event ids, so none stack.
     */
    public static void resetAllAlarms(Context context, boolean cancel) {
        // The intent and request code are built the same way on every call, so getBroadcast
        // returns a PendingIntent that matches the armed one for cancel.
        Intent intent = new Intent().setClassName(context, RESCHEDULE_RECEIVER).putExtra(Constant.getExtendKey(), 1);
        PendingIntent pending = PendingIntent.getBroadcast(context, EXTEND_REQUEST, intent, pendingFlags());
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        // Cancelling first means a re-arm never leaves two repeating alarms; with cancel true,
        // nothing is armed again.
        manager.cancel(pending);
        if (!cancel) {
            // Plain RTC does not wake the device; the alarm waits until the device is awake. The
            // first run comes one day from now, then about once a day, inexactly.
            manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + EXTEND_INTERVAL,
                    EXTEND_INTERVAL, pending);
        }
    }

    // ----- notifications -----

    public static NotificationCompat.Builder buildNotification(Context context, int id, String title, String subTitle,
                                                               String accountName, Bundle extras, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras, so these two keys override any value of the same name in extras.
        intent.putExtra("notification_Id", id);
        intent.putExtra("notification_account", accountName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code. Each id therefore keeps its own content
        // intent, and a repeat with the same id updates that intent's extras.
        PendingIntent content = PendingIntent.getActivity(context, id, intent, pendingFlags());
        int defaults = 0;
        // The sound is the tone chosen in the settings (SettingActivity.getRingtoneUri).
        Uri sound = null;
        // Each alert preference counts as on unless turned off. With sound off, sound stays null
        // and no sound is set on the notification.
        if (PreferenceUtils.getBoolean("key_alert_sound", true)) {
            sound = SettingActivity.getRingtoneUri(context);
        }
        if (PreferenceUtils.getBoolean("key_alert_vibration", true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (PreferenceUtils.getBoolean("key_alert_led", true)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // High priority asks for a heads-up display on versions before channels; auto-cancel
        // removes the notification when it is tapped.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(subTitle)
                .setSubText(accountName)
                .setContentIntent(content)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    public static void showNotification(Context context, int id, Bundle extras, String title, String subTitle,
                                        String accountName, Class<?> target) {
        // Builds with the alert preferences and posts in one step; extras and target go into the
        // content intent.
        showNotification(context, id, buildNotification(context, id, title, subTitle, accountName, extras, target).build());
    }

    /** Posts the notification, on the app's channel from Android O on. */
    public static void showNotification(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // From Android O on, a notification without a channel is not shown, so it is rebuilt on
        // the app's channel. One that already has a channel is posted as it is.
        if (Build.VERSION.SDK_INT >= 26 && notification.getChannelId() == null) {
            NotificationHelper.createChannel(manager, NotificationHelper.channelId);
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(NotificationHelper.channelId).build();
        }
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, notification);
    }
}
