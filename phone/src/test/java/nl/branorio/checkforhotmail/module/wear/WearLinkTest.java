/*
 * Checks that commands from the watch reach WearService and change the stored mail, with answers
 * sent back on the same path, and that phone notifications mirror onto the watch. setUp registers
 * one connected node named "watch" and seeds one account with two inbox mails. sendFromWatch
 * delivers a command through WearableStandIn, then drains the started-service queue by hand. It
 * runs each WearService start and only records a SyncDataService start. The notification test uses
 * runNotificationService in the same way, but for WearServiceNotification only. Each test then
 * reads what was sent to the watch from the messages recorded by WearableStandIn.
 */
package nl.branorio.checkforhotmail.module.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;

import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.home.label.HomeTestData;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.service.SyncDataService;

/**
 * The phone side of the watch link: a command the watch sends is delivered to WearService,
 * which changes the stored mail, queues its sync and answers the watch on the command's path.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    /**
     * Set in setUp; it serves as both the context and the source of the started-service queue that
     * the helpers drain.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset runs first so that sentMessages holds only this test's answers; the count of
        // exactly two in the mark-read test depends on it.
        WearableStandIn.reset();
        // The node id must match the sender id passed to deliverMessage, "watch".
        WearableStandIn.addConnectedNode("watch");
        // Clearing before seeding keeps messages stored by earlier test classes out of the store.
        HomeTestData.clear();
        HomeTestData.account();
        HomeTestData.message("m1", "c1", HomeTestData.INBOX, 5, false, false, false);
        HomeTestData.message("m2", "c2", HomeTestData.INBOX, 10, false, false, false);
    }

    @After
    public void tearDown() {
        HomeTestData.clear();
    }

    /** Sends a command as the watch's SendMessage does, and runs the listener service it reaches. */
    private boolean sendFromWatch(String action, String messageId) {
        DataMap command = new DataMap();
        command.putString("action", action);
        command.putString("data", messageId);
        // The request id differs per action ("rq-markRead", "rq-deleteMessage"), so each answer
        // can be matched to its command.
        command.putString("requestId", "rq-" + action);
        WearableStandIn.deliverMessage(app, "watch", "/wear/action", command.toByteArray());
        boolean syncQueued = false;
        Intent started;
        // Each pass takes one start off the queue, so a service started while another runs is
        // picked up on a later pass; the loop ends only when the queue is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (WearService.class.getName().equals(name)) {
                // The intent the listener started is built and run with flags 0 and start id 1, as
                // the system would deliver it.
                Robolectric.buildService(WearService.class, started).create().startCommand(0, 1);
            } else if (SyncDataService.class.getName().equals(name)) {
                // SyncDataService is never run here; seeing its start is enough to report that a
                // sync was queued.
                syncQueued = true;
            }
            // Idling after each service runs the work it posted to the main looper before the next
            // start is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return syncQueued;
    }

    /** The command syncData ends in (after its 30 second debounce) puts the data items the watch reads. */
    @Test
    public void fullSyncPutsTheAccountsAndTheInboxForTheWatch() {
        Intent sync = new Intent(app, WearService.class).putExtra("type", 7802);
        // WearService is started directly, without the debounce, and the looper is idled so the
        // posted work has put its items before they are read.
        Robolectric.buildService(WearService.class, sync).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        String accounts = WatchItems.read(app, "/wear/accounts");
        assertTrue(accounts, accounts.contains(HomeTestData.ACCOUNT));
        // The inbox item's path is the accounts path plus the account id, and it must name both
        // seeded subjects.
        String inbox = WatchItems.read(app, "/wear/accounts/" + HomeTestData.ACCOUNT);
        assertTrue(inbox, inbox.contains("Subject m1") && inbox.contains("Subject m2"));
        assertNotNull(WatchItems.read(app, "/wear/replies"));
        assertNotNull(WatchItems.read(app, "/wear/configNotify"));
    }


    @Test
    public void markReadAndDeleteFromTheWatchChangeTheMailAndAnswerIt() {
        // true here means a SyncDataService start was seen while handling the command.
        assertTrue(sendFromWatch("markRead", "m1"));
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(MessageEntity.class).equalTo("id", "m1").findFirst().isRead());
        // Besides the read flag, a ComposeAction for m1 must be stored so that the change is
        // synced later.
        assertNotNull(realm.where(ComposeAction.class).equalTo("messageId", "m1").findFirst());
        realm.close();

        assertTrue(sendFromWatch("deleteMessage", "m2"));
        assertEquals(HomeTestData.TRASH, HomeTestData.folderOf("m2"));

        int answers = 0;
        // Only answers on the command path with success set are counted, one per command, so two
        // are expected.
        for (WearableStandIn.SentMessage sent : WearableStandIn.sentMessages()) {
            if ("/wear/action".equals(sent.path) && sent.dataMap().getBoolean("success")) {
                answers++;
            }
        }
        assertEquals(2, answers);
    }

    /** Runs the WearServiceNotification commands started so far, as the system would. */
    private void runNotificationService() {
        Intent started;
        // Starts of any other service are taken off the queue and dropped without being run.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (WearServiceNotification.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(WearServiceNotification.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPushIsMirroredOnTheWatchAndItsDismissCancelsThePhoneNotification() {
        // The service is started as a push would start it; the title must come back in the data
        // sent to the watch.
        app.startService(new Intent(app, WearServiceNotification.class).putExtra("type", 1001)
                .putExtra("title", "New mail").putExtra("content", "The train leaves at 9:12"));
        runNotificationService();
        DataMap push = WatchItems.lastSent("action_push_notification");
        assertEquals("New mail", push.getString("title"));
        // The id sent to the watch has to be the id of the posted phone notification, which the
        // next assertion checks.
        int id = push.getInt("notification_id");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(id));

        DataMap dismiss = new DataMap();
        dismiss.putString("action", "com.alphamailapps.connectmailforoutlook.wear.DISMISS");
        dismiss.putInt("notification_id", id);
        // The dismiss comes back from the watch on the notification path, not on the command path.
        WearableStandIn.deliverMessage(app, "watch", "/wear/notification", dismiss.toByteArray());
        runNotificationService();

        assertEquals(null, shadowOf(manager).getNotification(id));
        // Besides cancelling the phone notification, the service sends a DISMISS back carrying the
        // same id.
        assertEquals(id, WatchItems.lastSent("com.alphamailapps.connectmailforoutlook.app.DISMISS").getInt("notification_id"));
    }
}
