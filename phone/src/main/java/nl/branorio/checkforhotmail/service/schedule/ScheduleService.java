/*
 * Moves the conversation of a scheduled message from the account's scheduled folder to its inbox
 * when an intent naming that message arrives. Callers start work through scheduleMessage, which
 * puts the message in an intent extra. The IntentService handles each intent on its worker thread,
 * using the repository obtained in onCreate to look up the conversation for the message's account,
 * and then starts an asynchronous move. When the move succeeds, a local broadcast reports the
 * conversation and the move's transaction id is passed to SyncDataService.queueTransactionActions.
 */
package nl.branorio.checkforhotmail.service.schedule;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.util.rx.RxUtils;

public class ScheduleService extends IntentService {
    /**
     * Set in onCreate from the application's component; onHandleIntent does no lookup or move
     * while it is null.
     */
    MailRepository mailRepository;

    public ScheduleService() {
        super("ScheduleService");
    }

    /**
     * onHandleIntent reads the extra back with getSerializableExtra under the same
     * Constant.getMessageExtra() key, so both sides must keep that key.
     */
    public static void scheduleMessage(Context context, MessageItem messageItem) {
        Intent intent = new Intent(context, ScheduleService.class);
        intent.putExtra(Constant.getMessageExtra(), messageItem);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Casts the application context to AmosApplication; onCreate runs before any intent is
        // delivered, so the repository is ready when onHandleIntent runs.
        mailRepository = ((AmosApplication) getApplicationContext()).getComponent().getMailRepository();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without the message extra, is ignored.
        if (intent == null || !intent.hasExtra(Constant.getMessageExtra())) return;

        MessageItem messageItem = (MessageItem) intent.getSerializableExtra(Constant.getMessageExtra());
        AccountItem accountItem = AccountUtil.getAccountItem(messageItem.accountId);
        if (mailRepository != null && messageItem != null) {
            // The conversation is found by the message's internet message id within the owning
            // account, not by a local id.
            ConversationItem conversationItem = mailRepository.getConversationForSchedule
                    (messageItem.internetMessageId, accountItem);
            moveScheduledToInbox(conversationItem, accountItem);
        }
    }

    /**
     * Does nothing unless the conversation has at least one message and the account has both a
     * scheduled folder and an inbox.
     */
    private void moveScheduledToInbox(ConversationItem conversationItem, AccountItem accountItem) {
        if (conversationItem == null || conversationItem.messages == null ||
                conversationItem.messages.isEmpty()) return;

        FolderItem scheduledFolder = accountItem.getScheduledFolder();
        FolderItem inboxFolder = accountItem.getInboxFolder();
        if (scheduledFolder == null || inboxFolder == null) return;

        // A new random id is created for each move and later handed to the sync service in
        // onConversationMoved.
        String transactionId = UUID.randomUUID().toString();
        Log.e("TransactionId", transactionId);

        // Passes the inbox id and then the scheduled folder id. The chain runs on RxUtils' EMAIL
        // scheduler, and this method returns before it finishes. A failure is only logged, so no
        // broadcast is sent and nothing is queued for sync.
        mailRepository.moveToFolder(conversationItem, inboxFolder.id, scheduledFolder.id, transactionId)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL))
                .subscribe(movedConversation -> onConversationMoved(conversationItem, transactionId, movedConversation),
                        throwable -> Log.e("ScheduleService", "Moving scheduled conversation failed", throwable));
    }

    /**
     * Success callback. The broadcast carries the id of the conversation as it was before the
     * move, and only then is the transaction queued.
     */
    final void onConversationMoved(ConversationItem conversationItem, String transactionId,
                             ConversationItem newConversationItem) {
        sendUpdateBroadcast(conversationItem);
        SyncDataService.queueTransactionActions(getApplicationContext(), transactionId);
    }

    /**
     * Uses LocalBroadcastManager, so only receivers in this process that are registered for this
     * action receive the move notice.
     */
    private void sendUpdateBroadcast(ConversationItem conversationItem) {
        Intent uiIntent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        uiIntent.putExtra(Constant.getFilterKey(), Constant.getMoveFilter());
        uiIntent.putExtra(Constant.getMessageIdKey(), conversationItem.id);

        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uiIntent);
    }
}
