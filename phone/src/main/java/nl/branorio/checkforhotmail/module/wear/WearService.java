/*
 * Keeps a paired watch in step with the phone's mail data and carries out mail actions requested
 * from the watch. Static helpers start the service with an integer "type" extra, and handleCommand
 * turns each type into JSON pushes through WearRequest: accounts, the newest inbox messages,
 * upcoming events, quick replies, notification settings and archive or schedule folder ids. Full
 * syncs pass through a static debounced subject, so bursts collapse into one. Watch messages land
 * in onMessageReceived, which either opens a phone screen or changes Realm data, records a pending
 * operation, queues SyncDataService and reports back through finishAction.
 */
package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageBodyEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.HomeQueryHelper;
import nl.branorio.checkforhotmail.module.setting.account.AccountDetailActivity;
import nl.branorio.checkforhotmail.module.setting.quickreply.QuickReplyActivity;
import nl.branorio.checkforhotmail.module.wear.model.QuickReplyData;
import nl.branorio.checkforhotmail.module.wear.model.SendMessageData;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.AppWidgetUtil;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.HtmlUtils;
import nl.branorio.checkforhotmail.util.NetworkUtils;

public class WearService extends WearableListenerService {
    /**
     * Created on the first requestSync call and kept for the process lifetime; every later call
     * feeds the same debounced pipeline, so all callers share one timer.
     */
    private static rx.subjects.PublishSubject<Context> syncSubject;

    /**
     * Each call restarts the quiet period: five calls within ten seconds produce a single
     * startSync, 30 seconds after the last call, using the context passed last. The debounce
     * delivers on RxJava's computation scheduler, not on the caller's thread.
     */
    private static void requestSync(Context context) {
        Log.e("WearSync", "" + System.currentTimeMillis());
        if (syncSubject == null) {
            syncSubject = rx.subjects.PublishSubject.create();
            // Requests pass a 30 second time-based operator before the sync is started
            syncSubject.debounce(30L, TimeUnit.SECONDS).subscribe(WearService::startSync, WearService::logSyncError);
        }
        syncSubject.onNext(context);
    }

    /**
     * Re-enters the service with type 7802, which handleCommand turns into a full push of quick
     * replies, notification settings and all accounts.
     */
    private static void startSync(Context context) {
        Log.e("WearSync", "GO " + System.currentTimeMillis());
        Intent intent = new Intent(context, WearService.class);
        intent.putExtra("type", 7802);
        context.startService(intent);
    }

    private static void logSyncError(Throwable throwable) {
        Log.e("WearSync", throwable.getMessage(), throwable);
    }

    /**
     * The only debounced starter; the other static helpers start the service at once.
     */
    public static void syncData(Context context) {
        requestSync(context);
    }

    /**
     * The removed id travels as an extra so that type 7803 can delete that account's watch items
     * before the remaining list is resent.
     */
    public static void removeAccount(Context context, String accountId) {
        Intent intent = new Intent(context, WearService.class);
        intent.putExtra("type", 7803);
        intent.putExtra("extra_removed_account_id", accountId);
        context.startService(intent);
    }

    public static void sendQuickReplySync(Context context) {
        Intent intent = new Intent(context, WearService.class);
        intent.putExtra("type", 7804);
        context.startService(intent);
    }

    /**
     * Type 7805 resends the archive and schedule folder ids for one account; each is skipped when
     * no id is stored for it.
     */
    public static void sendAccountFolders(Context context, String accountId) {
        Intent intent = new Intent(context, WearService.class);
        intent.putExtra("type", 7805);
        intent.putExtra("extra_data", accountId);
        context.startService(intent);
    }

    public static void syncNotifyConfig(Context context) {
        Intent intent = new Intent(context, WearService.class);
        intent.putExtra("type", 7806);
        context.startService(intent);
    }

    /**
     * Intents without a type, including a null intent on a restart, go straight to the superclass,
     * whose return value sets the restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("type")) {
            handleCommand(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the thread that delivered the start command, so the Realm queries and JSON building
     * below run there too. A missing type reads as -1 and, like any unlisted value, matches no
     * case.
     */
    private void handleCommand(Intent intent) {
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 7802: {
                sendQuickReplies();
                sendNotifyConfig();
                // Null means no account was removed, so no deletion tasks run before the accounts
                // are pushed.
                sendAccounts(null);
                break;
            }
            case 7803: {
                String removedId = intent.getStringExtra("extra_removed_account_id");
                sendAccounts(removedId);
                break;
            }
            case 7804: {
                sendQuickReplies();
                break;
            }
            case 7805: {
                String accountId = intent.getStringExtra("extra_data");
                sendScheduleFolder(accountId);
                sendArchiveFolder(accountId);
                break;
            }
            case 7806: {
                sendNotifyConfig();
                break;
            }
        }
    }

    /**
     * Builds one object with hasNotify, a per-account isNotify list, the sound, vibration and LED
     * switches and the quiet-time window, then sends it to the configNotify path. Each preference
     * has a default that applies when it was never stored.
     */
    private void sendNotifyConfig() {
        JsonObject root = new JsonObject();
        boolean isEnableNotify = PreferenceUtils.getBoolean("key_notification", true);
        root.addProperty("hasNotify", isEnableNotify);

        // Starts as an empty list so the loop never reads a null list: with no profile, or with
        // null accounts, totalAccounts stays 0 and accountNotify is sent as an empty array.
        List<AccountItem> accounts = new ArrayList<>();
        int totalAccounts = 0;
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) {
            accounts = profile.getAccounts();
            totalAccounts = accounts == null ? 0 : accounts.size();
        }
        JsonArray arrayAccount = new JsonArray();
        for (int i = 0; i < totalAccounts; i++) {
            JsonObject objAccount = new JsonObject();
            String accountId = accounts.get(i).getId();
            boolean isNotify = AccountUtil.isNotificationEnabled(accountId);
            objAccount.addProperty("accountId", accountId);
            objAccount.addProperty("isNotify", isNotify);
            arrayAccount.add(objAccount);
        }
        root.add("accountNotify", arrayAccount);

        // Positions 0, 1 and 2 map to isSound, isVibration and isLed below, so the two orders must
        // stay in step.
        boolean[] alert = new boolean[]{
                PreferenceUtils.getBoolean("key_alert_sound", true),
                PreferenceUtils.getBoolean("key_alert_vibration", true),
                PreferenceUtils.getBoolean("key_alert_led", true)
        };
        JsonObject alertObj = new JsonObject();
        alertObj.addProperty("isSound", alert[0]);
        alertObj.addProperty("isVibration", alert[1]);
        alertObj.addProperty("isLed", alert[2]);
        root.add("alertNotify", alertObj);

        boolean disturbOnOff = PreferenceUtils.getBoolean("key_disturb_on_off", false);
        // Both bounds are sent as raw ints without conversion.
        int fromTime = PreferenceUtils.getInt("key_disturb_time_from", 1380);
        int toTime = PreferenceUtils.getInt("key_disturb_time_to", 420);
        JsonObject disturbObj = new JsonObject();
        disturbObj.addProperty("isOn", disturbOnOff);
        disturbObj.addProperty("timeFrom", fromTime);
        disturbObj.addProperty("timeTo", toTime);
        root.add("disturb", disturbObj);

        // Serialized before the request is built, so getData returns the same fixed string however
        // often it is called.
        final String json = new Gson().toJson(root);
        new WearRequest(this) {
            @Override
            protected String getPath() {
                return "configNotify";
            }

            @Override
            protected String getData() {
                return json;
            }
        }.execute();
    }

    /**
     * For a removal, the three watch items of that account are deleted first. With no profile or
     * an empty account list, only the whole accounts item is deleted and nothing else is pushed.
     * Otherwise each account gets its messages, events and folder ids pushed, followed by the
     * account list itself.
     */
    private void sendAccounts(final String removedAccountId) {
        if (removedAccountId != null) {
            deleteAccount(removedAccountId);
            deleteArchiveFolder(removedAccountId);
            deleteScheduleFolder(removedAccountId);
        }

        ProfileItem profile = AccountUtil.getProfile();
        if (profile == null) {
            removeAccountsList();
            return;
        }

        List<AccountItem> accounts = profile.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            removeAccountsList();
            return;
        }

        JsonArray arrayAccount = new JsonArray();
        for (AccountItem a : accounts) {
            String accountType = a.accountType.value;
            String id = a.getId();
            String email = a.getEmail();

            JsonObject obj = new JsonObject();
            obj.addProperty("type", accountType);
            obj.addProperty("id", id);
            obj.addProperty("email", email);
            arrayAccount.add(obj);

            // Null callbacks: during a full sync nothing waits for these pushes to finish.
            sendMessages(id, null);
            sendEvents(id, null);
            sendArchiveFolder(a.getId());
            sendScheduleFolder(a.getId());
        }
        // A second account adds the synthetic unified_inbox entry and its message list: two
        // accounts give three list entries and three message pushes, but only two event pushes.
        if (accounts.size() > 1) {
            // The entry's email field carries the localized all-accounts label instead of an
            // address.
            String unified = getApplicationContext().getString(R.string.text_all_accounts);
            JsonObject unifiedAccount = new JsonObject();
            unifiedAccount.addProperty("type", "unified_inbox");
            unifiedAccount.addProperty("id", "unified_inbox");
            unifiedAccount.addProperty("email", unified);
            arrayAccount.add(unifiedAccount);

            sendMessages("unified_inbox", null);
        }

        // The account list is started last, after every per-account request has been started.
        final String json = new Gson().toJson(arrayAccount);
        new WearRequest(this) {
            @Override
            protected String getPath() {
                return "accounts";
            }

            @Override
            protected String getData() {
                return json;
            }
        }.execute();
    }

    /**
     * Removes the watch item for the account itself; its folder items need their own tasks.
     */
    private void deleteAccount(String removedId) {
        new DeleteAccountTask(this, removedId).execute();
    }

    /**
     * Clears the accounts list item when the phone has no profile or no accounts.
     */
    private void removeAccountsList() {
        new RemoveAccountsListTask(this).execute();
    }

    /**
     * Collects events of the account's calendars that overlap a window from the start of today to
     * the start of the day WEAR_DAY_NEXT days ahead, expands each into dated EventItems, sorts
     * them and sends them to accounts/<id>/events. With no calendars it returns before sending
     * anything, so the callback is never called.
     */
    private void sendEvents(final String accountId, final SyncCallback callback) {
        AccountItem accountItem = AccountUtil.getAccount(accountId);
        List<CalendarItem> calendars = accountItem.getCalendars();
        if (calendars == null || calendars.isEmpty()) return;

        Calendar calendar = Calendar.getInstance();
        long currentTimeMs = calendar.getTimeInMillis();
        // Both bounds are start-of-day values in seconds, cast to int to match the int
        // timeInSeconds fields.
        int from = (int) DateUtils2.getStartOfDay(DateUtils2.toSeconds(currentTimeMs));
        calendar.add(Calendar.DATE, OutlookField.Event.WEAR_DAY_NEXT);
        int to = (int) DateUtils2.getStartOfDay(DateUtils2.toSeconds(calendar.getTimeInMillis()));

        Realm realm = Realm.getDefaultInstance();
        RealmQuery eventResult = realm.where(EventRecord.class).notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER);
        eventResult.beginGroup();
        // Three overlap cases joined by or: an event running across from, one running across to,
        // or one lying wholly inside. With from set to today 00:00, an event from yesterday 22:00
        // to today 01:00 matches the first case, while one ending exactly at from matches none,
        // because its end must be greater than from.
        eventResult.beginGroup()
                .lessThanOrEqualTo("start.timeInSeconds", from)
                .greaterThan("end.timeInSeconds", from).endGroup()
                .or()
                .beginGroup()
                .lessThan("start.timeInSeconds", to)
                .greaterThanOrEqualTo("end.timeInSeconds", to).endGroup()
                .or()
                .beginGroup()
                .greaterThanOrEqualTo("start.timeInSeconds", from)
                .lessThanOrEqualTo("end.timeInSeconds", to).endGroup()
                .endGroup();

        // A second group, implicitly joined with and, limits results to the account's calendars:
        // or goes before every id but the first, giving calendarId == c0 or c1 or c2.
        eventResult.beginGroup();
        int totalCalendar = calendars.size();
        for (int k = 0; k < totalCalendar; k++) {
            String calendarId = calendars.get(k).id;
            if (k > 0) eventResult.or();
            eventResult.equalTo("calendarId", calendarId);
        }
        eventResult.endGroup();
        RealmResults<EventRecord> repeatEvents = eventResult.findAll();

        List<EventItem> events = new ArrayList<>();
        // Each record yields at least one item, because the body runs before the condition. A
        // start at exactly 00:00 local time is first moved back one day. Each pass adds an item at
        // timeStart and steps timeStart back one day; the loop repeats while isOnOrBeforeDay holds
        // for the later of the event end and now against the new timeStart.
        for (EventRecord re : repeatEvents) {
            int timeStart = re.getStart().getTimeInSeconds();
            Calendar tmp = Calendar.getInstance();
            tmp.setTimeInMillis(DateUtils2.toMillis(timeStart));
            if (tmp.get(Calendar.HOUR_OF_DAY) == 0 && tmp.get(Calendar.MINUTE) == 0) timeStart -= TimeUnit.DAYS.toSeconds(1);
            do {
                EventItem eventItem = new EventItem(re, timeStart);
                eventItem.updateListAttendeeByOwner();
                events.add(eventItem);
                timeStart -= TimeUnit.DAYS.toSeconds(1);
            } while (DateUtils2.isOnOrBeforeDay(re.getEnd().getTimeInSeconds() < DateUtils2.nowInSeconds()
                    ? DateUtils2.nowInSeconds() : re.getEnd().getTimeInSeconds(), timeStart));
        }
        // Closed only after the loop has read every record from repeatEvents.
        realm.close();

        // The order comes from EventItem's own compareTo.
        Collections.sort(events);

        final JsonArray array = new JsonArray();
        // One map is shared by every getCalendarColor call in this loop instead of one per event.
        HashMap<String, String> colorCalendar = new HashMap<>();
        for (int i = 0; i < events.size(); i++) {
            EventItem event = events.get(i);
            int color = EventColors.parseColor(EventColors.getCalendarColor(event, colorCalendar));
            JsonObject obj = new JsonObject();
            obj.addProperty("hasEvent", true);
            obj.addProperty("isHeader", false);
            obj.addProperty("colorCalendar", color);
            obj.addProperty("id", event.id);
            obj.addProperty("timeStartInSecond", event.start.getTimeInSecond());
            obj.addProperty("timeEndInSecond", event.end.getTimeInSecond());
            obj.addProperty("headId", event.headId);
            obj.addProperty("isAllDay", event.isAllDay);
            obj.addProperty("subject", event.subject);
            obj.addProperty("isReminderOn", event.isReminderOn);
            obj.addProperty("timeReminderInMinute", event.reminderMinutesBeforeStart);
            // Events without a body send an empty description; otherwise the HTML content is
            // converted to text.
            obj.addProperty("description", event.body != null ? HtmlUtils.htmlToText(event.body.content) : "");
            JsonArray attendees = new JsonArray();
            // Only each attendee's address is sent; attendee names are left out.
            for (AttendeeItem attendeeItem : event.attendees) {
                attendees.add(attendeeItem.emailAddress.address);
            }
            obj.add("attendees", attendees);
            array.add(obj);
        }

        new WearRequest(this) {
            @Override
            protected String getPath() {
                return "accounts/" + accountId + "/events";
            }

            @Override
            protected String getData() {
                return new Gson().toJson(array);
            }

            @Override
            protected void onSent() {
                if (callback != null) callback.onComplete();
            }
        }.execute();
    }

    /**
     * Sends up to 20 of the newest visible inbox messages for one account, or for all accounts
     * when given unified_inbox, to accounts/<id>. An empty id or an unknown account returns
     * without sending, so the callback, and with it the action result from finishAction, never
     * fires. The Realm is closed on every exit.
     */
    private void sendMessages(final String accountId, final SyncCallback callback) {
        Realm realm = Realm.getDefaultInstance();
        if (TextUtils.isEmpty(accountId)) {
            realm.close();
            return;
        }

        RealmQuery<MessageEntity> query = realm.where(MessageEntity.class);
        // The unified inbox ORs one group per account, each limited to that account's inbox: with
        // three accounts the query reads (A1 inbox) or (A2 inbox) or (A3 inbox), with or added
        // only between groups.
        if (accountId.equals("unified_inbox")) {
            List<AccountItem> accounts = AccountUtil.getProfile().getAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                AccountItem ai = accounts.get(i);

                FolderItem inboxFolder = ai.getInboxFolder();
                String folderId = inboxFolder.id;
                String accId = ai.getId();

                query.beginGroup();
                // contains is a substring test on folderId, which the move actions below overwrite
                // with a built request value, so folderId is not always a bare folder id.
                query.equalTo("accountId", accId).contains("folderId", folderId);
                // The helpers return the query, so it is reassigned to keep the conditions they
                // add.
                query = HomeQueryHelper.filterVisible(HomeQueryHelper.filterFolder(query, ai, folderId, inboxFolder.type));
                query.endGroup();

                if (i < accounts.size() - 1) {
                    query.or();
                }
            }
        } else {
            AccountItem accountItem = AccountUtil.getAccount(accountId);
            if (accountItem == null) {
                realm.close();
                return;
            }

            FolderItem inboxFolder = accountItem.getInboxFolder();
            query.equalTo("accountId", accountId).contains("folderId", inboxFolder.id);
            query = HomeQueryHelper.filterVisible(HomeQueryHelper.filterFolder(query, accountItem, inboxFolder.id, inboxFolder.type));
        }
        // Newest first, so the cap below keeps the most recent messages.
        RealmResults<MessageEntity> messages = query.sort("receivedTime", Sort.DESCENDING).findAll();
        int size = messages.size();

        final JsonArray array = new JsonArray();
        if (size > 0) {
            // 35 matches send 20 messages and 7 send all 7; with none, an empty array is still
            // sent.
            int totalMessage = size > 20 ? 20 : size;
            for (int i = 0; i < totalMessage; i++) {
                MessageEntity m = messages.get(i);
                JsonObject obj = new JsonObject();
                obj.addProperty("id", m.getId());
                obj.addProperty("subject", m.getSubject());
                if (m.getBody() != null && m.getBody().getContent() != null) {
                    // The plain text is trimmed, spaces after each newline are dropped and runs of
                    // three or more newlines become one blank line: "a\n   b\n\n\n\nc" becomes
                    // "a\nb\n\nc". Messages without content leave out the body key.
                    String body = HtmlUtils.htmlToPlainText(m.getBody().getContent()).trim()
                            .replaceAll("\n +", "\n")
                            .replaceAll("\n{3,}", "\n\n");
                    obj.addProperty("body", body);
                }
                obj.addProperty("bodyPreview", m.getBodyPreview());
                obj.addProperty("isUnread", !m.isRead());
                obj.addProperty("sender", m.getSenderName());
                obj.addProperty("receivedTime", m.getReceivedTime());
                // A null attachment list counts as 0.
                obj.addProperty("attachmentsCount", m.getAttachments() == null ? 0 : m.getAttachments().size());
                obj.addProperty("receiver", EventColors.getReceivers(m));
                obj.addProperty("accountId", m.getAccountId());

                array.add(obj);
            }
        }
        // Every field has already been copied into JSON, so no entity is read after the close.
        realm.close();

        // onSent runs the callback, and finishAction relies on it to send the action result after
        // this list.
        new WearRequest(this) {
            @Override
            protected String getPath() {
                return "accounts/" + accountId;
            }

            @Override
            protected String getData() {
                return new Gson().toJson(array);
            }

            @Override
            protected void onSent() {
                if (callback != null) callback.onComplete();
            }
        }.execute();
    }

    /**
     * Sends the archive folder id stored under accountId + FOLDER_ARCHIVE. A missing or empty
     * value sends nothing and removes nothing already on the watch.
     */
    private void sendArchiveFolder(final String accountId) {
        String sharePreferenceKey = accountId + OutlookField.Mapping.FOLDER_ARCHIVE;
        String archiveFolderId = PreferenceUtils.getString(sharePreferenceKey, "");
        if (!TextUtils.isEmpty(archiveFolderId)) {
            new WearRequest(this) {
                @Override
                protected String getPath() {
                    return "accounts/" + accountId + "/archiveFolderId";
                }

                @Override
                protected String getData() {
                    return archiveFolderId;
                }
            }.execute();
        }
    }

    /**
     * Works like sendArchiveFolder, using the key accountId + FOLDER_SCHEDULE and the
     * scheduleFolderId path.
     */
    private void sendScheduleFolder(final String accountId) {
        String sharePreferenceKey = accountId + OutlookField.Mapping.FOLDER_SCHEDULE;
        String scheduleFolderId = PreferenceUtils.getString(sharePreferenceKey, "");
        if (!TextUtils.isEmpty(scheduleFolderId)) {
            new WearRequest(this) {
                @Override
                protected String getPath() {
                    return "accounts/" + accountId + "/scheduleFolderId";
                }

                @Override
                protected String getData() {
                    return scheduleFolderId;
                }
            }.execute();
        }
    }

    private void deleteArchiveFolder(String accountId) {
        new DeleteArchiveTask(this, accountId).execute();
    }

    private void deleteScheduleFolder(String accountId) {
        new DeleteScheduleTask(this, accountId).execute();
    }

    /**
     * The four default replies serve only as the fallback: a stored key_quick_replies value takes
     * precedence, and an empty stored value sends nothing.
     */
    private void sendQuickReplies() {
        JsonArray jsonArray = buildDefaultReplies();

        String replies = PreferenceUtils.getString("key_quick_replies", new Gson().toJson(jsonArray));
        if (!TextUtils.isEmpty(replies)) {
            final String json = replies;
            new WearRequest(this) {
                @Override
                protected String getPath() {
                    return "replies";
                }

                @Override
                protected String getData() {
                    return json;
                }
            }.execute();
        }
    }

    /**
     * Four entries, each an object with a single data field holding one localized default text, in
     * resource order 1 to 4.
     */
    private JsonArray buildDefaultReplies() {
        JsonArray jsonArray = new JsonArray();
        JsonObject replyOne = new JsonObject();
        String replyOneVal = EventColors.getString(R.string.text_quick_reply_default_1);
        replyOne.addProperty("data", replyOneVal);
        jsonArray.add(replyOne);

        JsonObject replyTwo = new JsonObject();
        String replyTwoVal = EventColors.getString(R.string.text_quick_reply_default_2);
        replyTwo.addProperty("data", replyTwoVal);
        jsonArray.add(replyTwo);

        JsonObject replyThree = new JsonObject();
        String replyThreeVal = EventColors.getString(R.string.text_quick_reply_default_3);
        replyThree.addProperty("data", replyThreeVal);
        jsonArray.add(replyThree);

        JsonObject replyFour = new JsonObject();
        String replyFourVal = EventColors.getString(R.string.text_quick_reply_default_4);
        replyFour.addProperty("data", replyFourVal);
        jsonArray.add(replyFour);
        return jsonArray;
    }

    /**
     * Watch data items carry a DataMap, and only the action syncData is handled. It goes through
     * the debounced path, so several such items in one buffer still start one sync.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Log.e("Service", "onDataChanged " + dataEvents.getCount());
        for (DataEvent event : dataEvents) {
            DataItem dataItem = event.getDataItem();
            Log.e("Item", event.getType() + " " + dataItem);
            // Events with no DataItem or no bytes are skipped before decoding.
            if (dataItem == null) continue;

            final byte[] data = dataItem.getData();
            if (data == null) continue;

            DataMap dataMap = DataMap.fromByteArray(data);
            String action = dataMap.getString("action", "");
            switch (action) {
                case "syncData": {
                    syncData(this);
                    break;
                }
            }
        }
    }

    /**
     * Each handler receives the message path and the decoded DataMap; the mail actions pass both
     * on to finishAction, which sends the same map back on that path. Unknown actions are ignored.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.e("Service", "onMessageReceived " + messageEvent);
        String path = messageEvent.getPath();
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());

        Log.e("Message", messageEvent.getSourceNodeId() + " " + path + " " + messageEvent.getRequestId() + " " + dataMap);
        String action = dataMap.getString("action", "");
        switch (action) {
            case "markRead": {
                markRead(path, dataMap);
                break;
            }
            case "deleteMessage": {
                deleteMessage(path, dataMap);
                break;
            }
            case "openConfigQuickReply": {
                openQuickReplyConfig(path, dataMap);
                break;
            }
            case "replyMessage": {
                replyMessage(path, dataMap);
                break;
            }
            case "archiveMessage": {
                archiveMessage(path, dataMap);
                break;
            }
            case "snoozeMessage": {
                snoozeMessage(path, dataMap);
                break;
            }
            case "openAccountSetting": {
                openAccountSetting(path, dataMap);
                break;
            }
            case "actionOpenEventOnPhone": {
                openEventOnPhone(path, dataMap);
                break;
            }
            case "actionOpenEmailOnPhone": {
                openEmailOnPhone(path, dataMap);
                break;
            }
            case "actionViewMoreEmailOnPhone": {
                viewMoreEmail(path, dataMap);
                break;
            }
            case "actionViewMoreEventOnPhone": {
                viewMoreEvent(path, dataMap);
                break;
            }
        }
    }

    /**
     * Both arguments are ignored. FLAG_ACTIVITY_NEW_TASK is required because the activity is
     * started from a service, not from an activity.
     */
    private void viewMoreEvent(String path, DataMap dataMap) {
        Intent intent = new Intent(this, EventViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The account id from data becomes the current account before HomeActivity is launched, with
     * the watch action name as the intent action.
     */
    private void viewMoreEmail(String path, DataMap dataMap) {
        String accountId = dataMap.getString("data");
        AccountUtil.setCurrentAccount(accountId);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction("actionViewMoreEmailOnPhone");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Nothing opens for an unknown message id. The bundle is built before realm.close because the
     * message is a managed object.
     */
    private void openEmailOnPhone(String path, DataMap dataMap) {
        String messageId = dataMap.getString("data");
        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (message != null) {
            Bundle detailBundle = new MailDetailActivity.Arguments()
                    .setViewMode(OutlookField.ViewDetailMode.WEAR)
                    .setFolder(message.getFolderId(), 0)
                    .setConversationId(message.getConversationId())
                    .setMessageId(message.getId())
                    .toBundle();
            Intent intent = new Intent(this, MailDetailActivity.class);
            intent.putExtras(detailBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        realm.close();
    }

    private void openEventOnPhone(String path, DataMap dataMap) {
        String eventId = dataMap.getString("data");
        EventDetailActivity.start(this, eventId);
    }

    /**
     * The account is looked up by the id in data and passed on as found.
     */
    private void openAccountSetting(String path, DataMap dataMap) {
        String accountId = dataMap.getString("data");
        AccountItem account = AccountUtil.getAccount(accountId);
        AccountDetailActivity.start(this, account);
    }

    /**
     * data is JSON carrying at least the message id and the snooze time. The move to the account's
     * scheduled folder is written locally in one transaction, as a PendingMoveOperation plus the
     * updated message. SyncDataService then receives the request id, and finishAction reports
     * success.
     */
    private void snoozeMessage(String path, DataMap dataMap) {
        String data = dataMap.getString("data");
        // A TypeToken of a non-generic class gives the same Type as SendMessageData.class.
        Type listType = new TypeToken<SendMessageData>() {
        }.getType();
        SendMessageData sendMessageData = new Gson().fromJson(data, listType);
        String messageId = sendMessageData.messageId;

        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (message == null) {
            // For an unknown message, failure is reported at once and nothing is written.
            finishAction(path, null, dataMap, false);
            realm.close();
            return;
        }
        PendingMoveOperation pendingMoveOperation = realm.where(PendingMoveOperation.class).equalTo("messageId", messageId).findFirst();

        String accountId = message.getAccountId();
        AccountItem accountItem = AccountUtil.getAccount(accountId);

        // A fresh id per action, tying the pending operation to the sync queued at the end.
        String requestId = UUID.randomUUID().toString();
        realm.beginTransaction();

        FolderItem scheduledFolder = accountItem.getScheduledFolder();
        String sourceFolderId;
        switch (accountItem.accountType) {
            // For Gmail the source is the account's INBOX folder id built from the account; other
            // types move from the message's current folder.
            case GMAIL: {
                sourceFolderId = ContentBytesUtils.buildFolderId(accountId, "INBOX");
                break;
            }
            default: {
                sourceFolderId = message.getFolderId();
                break;
            }
        }
        // The request value combines the current folder, account, source and target. It is stored
        // both in the pending operation and as the message's folderId.
        String requestValue = ContentBytesUtils.buildMoveRequest(
                message.getFolderId(),
                message.getAccountId(),
                sourceFolderId,
                scheduledFolder.id
        );
        // A PendingMoveOperation already stored for this message id is updated with the new
        // request id and value; otherwise a new one is created.
        if (pendingMoveOperation == null) {
            pendingMoveOperation = new PendingMoveOperation(
                    message.getAccountId(), message.getId(), requestId, sourceFolderId, requestValue);
        } else {
            pendingMoveOperation.update(requestId, requestValue);
        }
        realm.copyToRealmOrUpdate(pendingMoveOperation);

        // The folder change is written in the same transaction, so local queries see the new
        // folder as soon as it commits.
        message.setFolderId(requestValue);
        message.setFolderName(scheduledFolder.wellKnownName);
        realm.copyToRealmOrUpdate(message);
        realm.commitTransaction();

        // MessageItem is built before realm.close because it reads the managed message, which
        // cannot be read once the Realm is closed.
        AnalyticsUtils.onSnoozed(new MessageItem(message), sendMessageData.snoozeTime);
        realm.close();

        // Queued only after the commit, when the pending operation is already stored.
        SyncDataService.queueTransactionActions(this, requestId);
        finishAction(path, accountId, dataMap, true);
    }

    /**
     * data is the bare message id. Archiving follows the pattern of snoozeMessage, but the target
     * depends on the account type: Gmail builds an archive request from the current folder and
     * INBOX, while other types use the archive folder id itself as the new folderId.
     */
    private void archiveMessage(String path, DataMap dataMap) {
        String messageId = dataMap.getString("data");

        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (message == null) {
            finishAction(path, null, dataMap, false);
            realm.close();
            return;
        }
        PendingMoveOperation pendingMoveOperation = realm.where(PendingMoveOperation.class).equalTo("messageId", messageId).findFirst();

        String accountId = message.getAccountId();
        AccountItem accountItem = AccountUtil.getAccount(accountId);

        String requestId = UUID.randomUUID().toString();
        realm.beginTransaction();

        String sourceFolderId;
        String requestValue;

        switch (accountItem.accountType) {
            case GMAIL: {
                sourceFolderId = ContentBytesUtils.buildFolderId(accountId, "INBOX");
                requestValue = ContentBytesUtils.buildArchiveRequest(
                        message.getFolderId(),
                        sourceFolderId
                );
                break;
            }
            default: {
                sourceFolderId = message.getFolderId();
                FolderItem archiveFolder = accountItem.getArchiveFolder();
                requestValue = archiveFolder.id;
                break;
            }
        }

        if (pendingMoveOperation == null) {
            pendingMoveOperation = new PendingMoveOperation(
                    message.getAccountId(), message.getId(), requestId, sourceFolderId, requestValue);
        } else {
            pendingMoveOperation.update(requestId, requestValue);
        }
        realm.copyToRealmOrUpdate(pendingMoveOperation);
        message.setFolderId(requestValue);
        // The folder name is set to the Archive name for every account type, Gmail included.
        message.setFolderName(OutlookFolder.Archive.name);
        realm.copyToRealmOrUpdate(message);
        realm.commitTransaction();
        realm.close();

        SyncDataService.queueTransactionActions(this, requestId);
        finishAction(path, accountId, dataMap, true);

    }

    /**
     * data is JSON for QuickReplyData. A missing message or account is only logged, and unlike the
     * other actions no result is sent to the watch. Otherwise a reply draft is built, stored with
     * a REPLY ComposeAction and queued for sync when online.
     */
    private void replyMessage(String path, DataMap dataMap) {
        String data = dataMap.getString("data");
        Log.e("handleQuickReply", data);
        Type listType = new TypeToken<QuickReplyData>() {
        }.getType();
        QuickReplyData quickReplyData = new Gson().fromJson(data, listType);

        Realm realm = Realm.getDefaultInstance();
        MessageEntity messageQuickReply = realm.where(MessageEntity.class)
                .equalTo("id", quickReplyData.messageId).findFirst();
        if (messageQuickReply == null) {
            Log.e("handleQuickReply", "Not found message");
            realm.close();
            return;
        }

        String accountId = quickReplyData.accountId;
        AccountItem account = AccountUtil.getAccount(accountId);
        if (account == null) {
            Log.e("handleQuickReply", "Not found account");
            realm.close();
            return;
        }

        String userEmail = account.getEmail();
        MessageItem messageItem = new MessageItem(messageQuickReply);
        // Decides whose addresses fill To: when the user wrote the original, the reply goes to its
        // recipients; otherwise it goes to its sender.
        boolean isSender = messageItem.isSender(userEmail);

        List<RecipientItem> toRecipients = new ArrayList<>();
        List<RecipientItem> ccRecipients = new ArrayList<>();
        List<RecipientItem> tmpToRecipients;
        List<RecipientItem> tmpCcRecipients;

        // Reply-all example: user me replies to a mail from a sent to [me, b] with Cc [c], which
        // gives To [a, b] and Cc [c].
        if (quickReplyData.replyAll) {
            if (isSender) {
                tmpToRecipients = excludeAddress(messageItem.toRecipients, userEmail);
                tmpCcRecipients = excludeAddress(messageItem.ccRecipients, userEmail);

            } else {
                List<RecipientItem> replyToAddresses = new ArrayList<>();
                // The sender takes precedence; replyTo is used only when the sender has no
                // address.
                if (messageItem.sender.address != null) {
                    replyToAddresses.add(messageItem.sender);
                } else if (messageItem.replyTo != null) {
                    replyToAddresses.addAll(messageItem.replyTo);
                }
                replyToAddresses.addAll(messageItem.toRecipients);
                tmpToRecipients = excludeAddress(replyToAddresses, userEmail);
                tmpCcRecipients = excludeAddress(messageItem.ccRecipients, userEmail);
            }
            // Copies the filtered lists into toRecipients and ccRecipients, dropping Cc when both
            // lists were reduced to the user alone.
            filterSelfRecipients(tmpToRecipients, tmpCcRecipients, userEmail, toRecipients, ccRecipients);
        } else {
            // Plain reply: the user's own sent mail goes back to its To list minus the user; any
            // other mail goes to its sender or replyTo.
            if (isSender) {
                tmpToRecipients = excludeAddress(messageItem.toRecipients, userEmail);
                toRecipients.addAll(tmpToRecipients);
            } else {
                if (messageItem.sender.address != null) {
                    toRecipients.add(messageItem.sender);
                } else if (messageItem.replyTo != null) {
                    toRecipients.addAll(messageItem.replyTo);
                }
            }
        }

        // The draft gets a new id but joins the original's conversation.
        MessageEntity draftMessage = new MessageEntity();
        draftMessage.setId(DataUtils.generateId());
        draftMessage.setConversationId(messageQuickReply != null ? messageQuickReply.getConversationId() : draftMessage.getId());

        accountId = quickReplyData.accountId;
        account = AccountUtil.getAccount(accountId);
        draftMessage.setAccountId( accountId);
        draftMessage.setAccountName( account.getName());
        draftMessage.setFrom( new RecipientRecord(accountId, messageQuickReply.getSenderName(), account.getEmail()));
        draftMessage.setRead(true);
        draftMessage.setSentTime(DateUtils2.nowInSeconds());
        draftMessage.setReceivedTime(DateUtils2.nowInSeconds());
        // The draft is placed in the Outbox folder found by name; folderName is null if no folder
        // matches that id.
        draftMessage.setFolderId( account.getFolderByName(OutlookFolder.Outbox.name).id);
        FolderItem currentFolder = account.getFolderById(draftMessage.getFolderId());
        draftMessage.setFolderName( currentFolder != null ? currentFolder.wellKnownName : null);

        String subject = messageQuickReply.getSubject();
        // The reply prefix is added only once: a subject that already starts with it, compared
        // case-sensitively, is kept, and "Hi" becomes the prefix followed by " Hi".
        if (subject.startsWith(getBaseContext().getString(R.string.reply_email_prefix))) {
            draftMessage.setSubject(subject);
        } else {
            draftMessage.setSubject( getBaseContext().getString(R.string.reply_email_prefix) + " " + subject);
        }
        draftMessage.setHasAttachments(false);
        draftMessage.setImportance(OutlookField.Message.Importance.Normal.name());

        // The body is plain text, and the whole content doubles as the preview.
        MessageBodyEntity body = new MessageBodyEntity(OutlookField.Message.Body.TYPE_TEXT, quickReplyData.content);
        draftMessage.setBody(body);
        draftMessage.setBodyPreview( quickReplyData.content);
        draftMessage.setToRecipients(RecipientRecord.fromRecipients(accountId, toRecipients));
        draftMessage.setCcRecipients(RecipientRecord.fromRecipients(accountId, ccRecipients));

        // Draft and ComposeAction are saved in one transaction; the action records the original
        // message id and REPLY mode for the draft's id.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(draftMessage);
        ComposeAction composeAction = realm.where(ComposeAction.class).equalTo("messageId", draftMessage.getId()).findFirst();
        if (composeAction == null) {
            composeAction = new ComposeAction(draftMessage.getAccountId(), draftMessage.getId());
        }
        composeAction.setOriginalMessageId(messageQuickReply.getId());
        composeAction.setMode(ComposeAction.ComposeMode.REPLY);
        realm.copyToRealmOrUpdate(composeAction);
        realm.commitTransaction();

        realm.close();

        // Offline, the draft and its action stay in Realm and nothing is queued here.
        if (NetworkUtils.isConnected()) {
            SyncDataService.queueActionsSync(getBaseContext(), Arrays.asList(draftMessage.getId()));
        }
    }

    /**
     * Both input lists come from excludeAddress, which falls back to the user when only the user
     * was listed. When To and Cc are each exactly that user, Cc is cleared so the user appears
     * once, in To. The output lists are appended to, not replaced.
     */
    private void filterSelfRecipients(List<RecipientItem> tmpToRecipients, List<RecipientItem> tmpCcRecipients,
                                      String userEmail, List<RecipientItem> toRecipients, List<RecipientItem> ccRecipients) {
        if (tmpToRecipients.size() == 1 && tmpCcRecipients.size() == 1) {
            // Addresses are compared with String.equals, so case differences count as different
            // addresses.
            boolean isSendToMyself = tmpToRecipients.get(0).address.equals(userEmail)
                    && tmpCcRecipients.get(0).address.equals(userEmail);
            if (isSendToMyself) {
                tmpCcRecipients.clear();
            }
        }
        toRecipients.addAll(tmpToRecipients);
        ccRecipients.addAll(tmpCcRecipients);
    }

    private void openQuickReplyConfig(String path, DataMap dataMap) {
        QuickReplyActivity.start(this);
    }

    /**
     * Moves the message to the account's trash locally, in the same way as snoozeMessage: the
     * pending operation, new folderId and folder name are written in one transaction, followed by
     * a widget refresh, the sync queue and success through finishAction.
     */
    private void deleteMessage(String path, DataMap dataMap) {
        String messageId = dataMap.getString("data");

        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (message == null) {
            finishAction(path, null, dataMap, false);
            realm.close();
            return;
        }

        PendingMoveOperation pendingMoveOperation = realm.where(PendingMoveOperation.class).equalTo("messageId", messageId).findFirst();

        String accountId = message.getAccountId();
        AccountItem accountItem = AccountUtil.getAccount(accountId);
        FolderItem trashFolder = accountItem.getTrashFolder();

        String requestId = UUID.randomUUID().toString();
        realm.beginTransaction();

        String sourceFolderId = message.getFolderId();
        String trashFolderId = trashFolder.id;
        // The current folder is passed both as the first field and as the source.
        String requestValue = ContentBytesUtils.buildMoveRequest(
                sourceFolderId,
                message.getAccountId(),
                sourceFolderId,
                trashFolderId);

        if (pendingMoveOperation == null) {
            pendingMoveOperation = new PendingMoveOperation(
                    message.getAccountId(), message.getId(), requestId, sourceFolderId, requestValue);
        } else {
            pendingMoveOperation.update(requestId, requestValue);
        }
        realm.copyToRealmOrUpdate(pendingMoveOperation);
        message.setFolderId(requestValue);
        message.setFolderName(trashFolder.wellKnownName);
        realm.copyToRealmOrUpdate(message);
        realm.commitTransaction();
        realm.close();

        AppWidgetUtil.update(this);
        SyncDataService.queueTransactionActions(this, requestId);

        finishAction(path, accountId, dataMap, true);
    }

    /**
     * Marks a message read locally and records this in a ComposeAction keyed by message id, then
     * refreshes widgets, queues an actions sync for that id and reports success.
     */
    private void markRead(String path, DataMap dataMap) {
        String messageId = dataMap.getString("data");

        Realm realm = Realm.getDefaultInstance();
        MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        if (message == null) {
            finishAction(path, null, dataMap, false);
            realm.close();
            return;
        }

        ComposeAction composeAction = realm.where(ComposeAction.class).equalTo("messageId", messageId).findFirst();

        String accountId = message.getAccountId();
        realm.beginTransaction();
        // A new action stores the flag as the string "true" through setReadValue; an existing one
        // is updated through setRead.
        if (composeAction == null) {
            composeAction = new ComposeAction(message.getAccountId(), message.getId());
            composeAction.setReadValue(String.valueOf(true));
        } else {
            composeAction.setRead(true);
        }
        message.setRead(true);
        realm.copyToRealmOrUpdate(message);
        realm.copyToRealmOrUpdate(composeAction);
        realm.commitTransaction();
        realm.close();

        AppWidgetUtil.update(this);
        SyncDataService.queueActionsSync(this, Arrays.asList(messageId));

        finishAction(path, accountId, dataMap, true);
    }

    /**
     * Writes success into the received DataMap itself and sends that map back on the same path. On
     * failure the result goes out at once and accountId is not read.
     */
    private void finishAction(String path, String accountId, DataMap dataMap, boolean success) {
        dataMap.putBoolean("success", success);
        if (!success) {
            new WearActionResult(this, path, dataMap).execute();
        } else {
            // The result is sent once the refreshed message list of the account was sent
            sendMessages(accountId, () -> sendActionResult(path, dataMap));
        }
    }

    /**
     * Sends the map that finishAction already marked with the success flag.
     */
    final void sendActionResult(String path, DataMap dataMap) {
        new WearActionResult(this, path, dataMap).execute();
    }

    /**
     * Returns a new list without the given address, skipping null entries; a null or empty input
     * is returned as the same object. If the address was the only entry, the result falls back to
     * that entry: [me] gives [me] and [me, b] gives [b]. With several matching entries the last
     * one is kept.
     */
    private List<RecipientItem> excludeAddress(List<RecipientItem> fullList, String mailAddress) {
        if (fullList == null) return fullList;
        if (fullList.isEmpty()) return fullList;

        List<RecipientItem> newList = new ArrayList<>();
        RecipientItem selfRecipientItem = null;
        for (RecipientItem recipient : fullList) {
            if (recipient == null) continue;

            if (recipient.address.equals(mailAddress)) {
                selfRecipientItem = recipient;
            } else {
                newList.add(recipient);
            }
        }
        if (newList.isEmpty() && selfRecipientItem != null) {
            newList.add(selfRecipientItem);
        }
        return newList;
    }

    /**
     * Called from a WearRequest's onSent, after the push it was given to has been sent.
     */
    interface SyncCallback {
        void onComplete();
    }

}
