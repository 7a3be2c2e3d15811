/*
 * Checks the watch's notification path end to end: a DataMap delivered on "/wear/notification"
 * starts services that WatchHost then runs, and the posted notification is read back from
 * Robolectric's notification manager shadow. Dismissal runs WearServiceNotification with the
 * intent saved in the notification's delete PendingIntent, and the reply is read from the messages
 * sent to the phone, oldest first. Order matters: the do-not-disturb config is put only after the
 * first push and its dismissal.
 */
package nl.branorio.checkforhotmail;

import static nl.branorio.checkforhotmail.WatchHost.sentToPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push from the phone becomes a watch notification, unless do-not-disturb is on; dismiss goes back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void pushShowsUnlessDoNotDisturbAndDismissTellsThePhone() throws Exception {
        // Seeding resets the shared WearableStandIn state before loading the seed file, so each
        // test starts from the same data.
        WatchHost.seed();
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        push(app, 7);
        Notification shown = notifications.getNotification(7);
        assertNotNull(shown);
        assertEquals("Ben Baker", shown.extras.getString(Notification.EXTRA_TITLE));

        // Nothing swipes here, so the intent the delete PendingIntent would fire is run straight
        // as a service command.
        WatchHost.runService(WearServiceNotification.class, shadowOf(shown.deleteIntent).getSavedIntent());
        DataMap dismiss = sentToPhone().get(0);
        assertEquals("com.alphamailapps.connectmailforoutlook.wear.DISMISS", dismiss.getString("action"));
        assertEquals(7, dismiss.getInt("notification_id"));

        // Do-not-disturb all day long (minutes 0 to 1439): the next push stays silent.
        WatchHost.putFromPhone("/wear/configNotify", "{\"hasNotify\":true,\"accountNotify\":[{\"accountId\":\"acc-outlook\",\"isNotify\":true}],"
                + "\"alertNotify\":{\"isSound\":true,\"isVibration\":true,\"isLed\":true},\"disturb\":{\"isOn\":true,\"timeFrom\":0,\"timeTo\":1439}}");
        // Push 8 comes after the config item, and the window of minutes 0 to 1439 covers the whole
        // day, so the result does not depend on the clock.
        push(app, 8);
        assertNull(notifications.getNotification(8));
    }

    @Test
    public void swipingAwayAReminderOnlyDismissesIt() throws Exception {
        WatchHost.seed();
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        DataMap reminder = new DataMap();
        reminder.putString("action", "action_push_notification_reminder");
        reminder.putInt("notification_id", 0);
        reminder.putString("data", "{\"id\":\"e-1\",\"subject\":\"Design review\"}");
        reminder.putString("content", "In 15 minutes");
        reminder.putString("accountId", "acc-outlook");
        // This flag and the "reminder" action take the reminder path rather than the plain mail
        // push that push() builds.
        reminder.putBoolean("extra_data_boolean_notification", true);
        WearableStandIn.deliverMessage(app, "phone", "/wear/notification", reminder.toByteArray());
        WatchHost.runStartedServices();

        WatchHost.runService(WearServiceNotification.class, shadowOf(notifications.getNotification(0).deleteIntent).getSavedIntent());
        DataMap dismiss = sentToPhone().get(0);
        assertEquals(0, dismiss.getInt("notification_id"));
        // The payload carried event "e-1", yet the swipe sends back only the notification id, with
        // no event id.
        assertNull(dismiss.getString("extra_data_event_id"));
    }

    /**
     * The id is both the message's notification_id and the key the test looks the notification up
     * by; running the started services makes the notification post before this returns.
     */
    private static void push(Context app, int id) throws Exception {
        DataMap push = new DataMap();
        push.putString("action", "action_push_notification");
        push.putInt("notification_id", id);
        push.putString("title", "Ben Baker");
        push.putString("content", "Lunch on Friday?");
        push.putString("accountId", "acc-outlook");
        WearableStandIn.deliverMessage(app, "phone", "/wear/notification", push.toByteArray());
        WatchHost.runStartedServices();
    }
}
