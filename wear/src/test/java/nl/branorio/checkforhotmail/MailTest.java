/*
 * Opens the remembered account's inbox and drives a mail through reply, delete, archive and
 * snooze. It checks the commands sent to the phone and how the list changes afterwards. Each
 * detail screen's result is handed back to the inbox, and only then does the list drop or update
 * the mail.
 */
package nl.branorio.checkforhotmail;

import static nl.branorio.checkforhotmail.WatchHost.click;
import static nl.branorio.checkforhotmail.WatchHost.clickDebounced;
import static nl.branorio.checkforhotmail.WatchHost.clickRow;
import static nl.branorio.checkforhotmail.WatchHost.next;
import static nl.branorio.checkforhotmail.WatchHost.returnResult;
import static nl.branorio.checkforhotmail.WatchHost.sentToPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.ListMailAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.module.email.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.email.detail.action.confirm.ConfirmActivity;
import nl.branorio.checkforhotmail.module.email.detail.action.reply.QuickReplyActivity;
import nl.branorio.checkforhotmail.module.email.detail.action.snooze.SnoozeActivity;
import nl.branorio.checkforhotmail.module.email.list.ListMailActivity;
import nl.branorio.checkforhotmail.module.home.HomeWearActivity;

/** The inbox of the remembered account, a mail's detail and the actions on it. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Set in openInbox before every test and shared with the helpers below.
     */
    private ListMailActivity inbox;
    private RecyclerView rows;

    @Before
    public void openInbox() {
        WatchHost.seed();
        // Storing the account first makes the mails entry open the inbox directly instead of the
        // chooser.
        PreferenceUtils.saveString("last_email_account_id", "acc-outlook");
        HomeWearActivity home = Robolectric.buildActivity(HomeWearActivity.class).setup().get();
        clickDebounced(home, R.id.ll_mails);
        inbox = next(home, ListMailActivity.class);
        rows = (RecyclerView) inbox.findViewById(R.id.rv_data);
        // Lays out the views so the RecyclerView creates view holders that
        // findViewHolderForAdapterPosition can return.
        WatchHost.layout(rows.getRootView());
    }

    @Test
    public void inboxMarksTheUnreadMails() {
        assertEquals("anna@outlook.example", ((android.widget.TextView) inbox.findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.iv_list_acc).getVisibility());
        // The three seeded mails, plus one more row from the adapter.
        assertEquals(3 + 1, rows.getAdapter().getItemCount());
        // Only the first two mails are unread, so only their rows show the mark.
        boolean[] unread = {true, true, false};
        for (int i = 0; i < unread.length; i++) {
            View mark = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_unread);
            assertEquals("row " + i, unread[i] ? View.VISIBLE : View.GONE, mark.getVisibility());
        }
    }

    @Test
    public void quickReplySendsTheChosenTextAndOpeningAnUnreadMailMarksItRead() {
        MailDetailActivity detail = openDetail(0);
        click(detail.findViewById(R.id.ll_reply));
        QuickReplyActivity replies = next(detail, QuickReplyActivity.class);
        // Index 2 is the reply whose text is checked below as "Sounds good.".
        clickRow((RecyclerView) replies.findViewById(R.id.rv_data), 2);
        click(replies.findViewById(R.id.tv_choose));
        returnResult(detail, replies);

        List<DataMap> sent = sentToPhone();
        // Opening an unread mail sends markRead before the reply, so the reply is the second
        // command sent.
        assertEquals("markRead", sent.get(0).getString("action"));
        assertEquals("m-o-1", sent.get(0).getString("data"));
        assertEquals("replyMessage", sent.get(1).getString("action"));
        JsonObject reply = new JsonParser().parse(sent.get(1).getString("data")).getAsJsonObject();
        assertEquals("m-o-1", reply.get("id").getAsString());
        assertEquals("acc-outlook", reply.get("accountId").getAsString());
        assertEquals("Sounds good.", reply.get("replyContent").getAsString());
        // The quick reply goes only to the sender, not to all recipients.
        assertTrue(!reply.get("isReplyAll").getAsBoolean());

        returnResult(inbox, detail);
        // Once the detail's result reaches the inbox, the opened mail no longer counts as unread.
        assertTrue(!items().get(0).isUnread);
    }

    /**
     * Delete, archive and snooze each take the mail now at the top, so the three seeded mails drop
     * to zero.
     */
    @Test
    public void deleteArchiveAndSnoozeEachConfirmSendTheCommandAndDropTheMail() {
        deleteOrArchive(R.id.ll_delete, "deleteMessage");
        deleteOrArchive(R.id.ll_archive, "archiveMessage");

        MailDetailActivity detail = openDetail(0);
        String id = items().get(0).id;
        click(detail.findViewById(R.id.ll_snooze));
        SnoozeActivity snooze = next(detail, SnoozeActivity.class);
        clickRow((RecyclerView) snooze.findViewById(R.id.rv_data), 1);
        click(snooze.findViewById(R.id.tv_choose));
        // The chosen time is read from the snooze screen's result, so the command can be compared
        // with exactly that value.
        long until = org.robolectric.Shadows.shadowOf(snooze).getResultIntent()
                .getLongExtra(SnoozeActivity.EXTRA_DATA_SNOOZE, 0);
        returnResult(detail, snooze);
        DataMap command = last();
        assertEquals("snoozeMessage", command.getString("action"));
        JsonObject data = new JsonParser().parse(command.getString("data")).getAsJsonObject();
        assertEquals(id, data.get("messageId").getAsString());
        assertEquals(until, data.get("timeSchedule").getAsLong());
        // A snooze time always lies in the future.
        assertTrue(until > System.currentTimeMillis());
        afterDetail(detail, id);
        assertEquals(0, items().size());
    }

    /**
     * Opens the top mail, confirms the action, and expects the action name with the mail id as the
     * last command sent.
     */
    private void deleteOrArchive(int actionView, String action) {
        MailDetailActivity detail = openDetail(0);
        String id = items().get(0).id;
        click(detail.findViewById(actionView));
        ConfirmActivity confirm = next(detail, ConfirmActivity.class);
        click(confirm.findViewById(R.id.tv_choose));
        returnResult(detail, confirm);
        assertEquals(action, last().getString("action"));
        assertEquals(id, last().getString("data"));
        afterDetail(detail, id);
    }

    /**
     * Detail should finish itself after an action; passing its result to the inbox should remove
     * that mail.
     */
    private void afterDetail(MailDetailActivity detail, String id) {
        assertTrue(detail.isFinishing());
        returnResult(inbox, detail);
        for (EmailItem item : items()) {
            assertTrue(id + " left the list", !item.id.equals(id));
        }
    }

    private MailDetailActivity openDetail(int position) {
        clickRow(rows, position);
        return next(inbox, MailDetailActivity.class);
    }

    private List<EmailItem> items() {
        return ((ListMailAdapter) rows.getAdapter()).getItems();
    }

    /**
     * The most recent command sent to the phone.
     */
    private DataMap last() {
        List<DataMap> sent = sentToPhone();
        return sent.get(sent.size() - 1);
    }
}
