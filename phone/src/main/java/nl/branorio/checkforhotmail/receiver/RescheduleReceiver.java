/*
 * Restores alarms, which Android drops on reboot, and extends event reminders into a later window.
 * After boot it re-creates alarms for the scheduled messages stored in preferences, resets all
 * alarms and then schedules reminders for upcoming events. An intent carrying the extend key only
 * reschedules the events. Nothing happens when there is no profile or the profile has no accounts.
 * Event times are handled as whole seconds since the epoch, matching the start and end fields
 * queried in Realm.
 */
package nl.branorio.checkforhotmail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.ScheduledItem;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class RescheduleReceiver extends BroadcastReceiver {

    /**
     * Builds the extras that mark an intent as an extend request; onReceive checks only that the
     * key exists, never its value.
     */
    public static final Bundle buildExtendExtras(int extendNum) {
        Bundle extras = new Bundle();
        extras.putInt(Constant.getExtendKey(), extendNum);
        return extras;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("reschedule start", Constant.getTimeFormatter().format(Calendar.getInstance().getTimeInMillis()).toUpperCase());
        ProfileItem profileItem = AccountUtil.getProfile();
        if (profileItem == null || profileItem.getAccounts().isEmpty()) {
            return;
        }

        // The boot check comes first, so a boot intent that also carried the extend key takes only
        // the boot path.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("reschedule", "reboot");
            rescheduleScheduledMessages();
            resetAlarms(context, profileItem.getAccounts());
        } else if (intent != null && intent.hasExtra(Constant.getExtendKey())) {
            Log.i("reschedule", "extend alarm events");
            rescheduleEvents(profileItem.getAccounts());
        }
    }

    private void rescheduleScheduledMessages() {
        ScheduledItem scheduledItem = PreferenceUtils.getObject(Constant.getScheduledMessagesKey(), "", ScheduledItem.class);
        if (scheduledItem == null || scheduledItem.getScheduledMap().isEmpty()) return;
        // The map keys are internet message ids, and a single Realm query uses them to fetch all
        // matching messages.
        String[] internetIds = scheduledItem.getScheduledMap().keySet().toArray(new String[scheduledItem.getScheduledMap().keySet().size()]);
        if (internetIds.length == 0) return;

        Realm realm = Realm.getDefaultInstance();
        RealmResults<MessageEntity> messageEntities =
                realm.where(MessageEntity.class).in("internetMessageId", internetIds).findAll();

        // alarms are spread one second apart
        int delay = 0;
        for (MessageEntity messageEntity : messageEntities) {
            // Each alarm fires at its stored time plus one second per earlier match; for example,
            // the third message gets its stored time plus 2000 ms.
            AnalyticsUtils.scheduleMessage(new MessageItem(messageEntity),
                    scheduledItem.getScheduledMap().get(messageEntity.getInternetMessageId()).getTime() + 1000 * (delay++));
        }
        realm.close();
    }

    private void resetAlarms(Context context, List<AccountItem> list) {
        // Runs before rescheduleEvents, so event alarms are set only after the reset.
        AnalyticsUtils.resetAllAlarms(context, false);
        rescheduleEvents(list);
    }

    private void rescheduleEvents(List<AccountItem> list) {
        // Collects the account ids that limit both event queries to the profile's accounts.
        String[] accountIds = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            accountIds[i] = list.get(i).getId();
        }
        // Three bounds in seconds: the current time, the start of today, and the time addDays
        // returns for the alarm date limit.
        int todaySecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        int startSecond = ((int) (AnalyticsUtils.getStartOfDay().getTimeInMillis() / 1000));
        int endSeconds = (int) (AnalyticsUtils.addDays(Constant.ALARM_REMIND_EVENT_DATE_LIMIT).getTimeInMillis() / 1000);
        Realm realm = Realm.getDefaultInstance();
        // Records of the series master type are left out of both queries.
        RealmResults<EventRecord> eventRecords1 = realm.where(EventRecord.class).in("accountId", accountIds).notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER).beginGroup()
                .greaterThanOrEqualTo("start.timeInSeconds", todaySecond).lessThanOrEqualTo("end.timeInSeconds", startSecond).endGroup().findAll();
        RealmResults<EventRecord> eventRecords2 = realm.where(EventRecord.class).in("accountId", accountIds).notEqualTo("type", OutlookField.Event.Type.SERIES_MASTER).beginGroup()
                .greaterThanOrEqualTo("start.timeInSeconds", startSecond).lessThanOrEqualTo("end.timeInSeconds", endSeconds).endGroup().findAll();
        // Realm is closed on this early return as well as after scheduling.
        if (eventRecords1.isEmpty() && eventRecords2.isEmpty()) {
            realm.close();
            return;
        }
        for (EventRecord record : eventRecords1) {
            AnalyticsUtils.scheduleEvent(record);
        }
        for (EventRecord record : eventRecords2) {
            // For all-day events, the start is shifted by the offset getOffsetMinutes returns for
            // the event's time zone before the window check.
            int start = record.getStart().getTimeInSeconds();
            if (record.isAllDay()) {
                start = start - DateUtils2.getOffsetMinutes(record.getTimeZone());
            }
            // Only starts strictly after now and strictly before the end bound are scheduled; for
            // example, an event that began earlier today is skipped here.
            if (start > todaySecond && (start < endSeconds)) {
                AnalyticsUtils.scheduleEvent(record);
            }
        }
        realm.close();
    }

}
