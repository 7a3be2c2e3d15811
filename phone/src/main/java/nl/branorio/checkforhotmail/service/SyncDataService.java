/*
 * Runs the app's background sync jobs for mail, folders, contacts, calendars, events, settings and
 * cloud storage inside one IntentService. The static queue methods build an Intent with a
 * data-type code and optional account, folder, item or transaction extras, then start the service.
 * onHandleIntent reads that code, checks the network and resolves the account, and hands off to
 * one sync routine. Most routines get a token through MailHelper.requestWithToken, call
 * MailRepository, write the result into Realm, and record next or delta links in SyncStateManager.
 * While a next link exists they queue another intent or recurse, and they report to the UI with
 * local broadcasts unless running in the background.
 */
package nl.branorio.checkforhotmail.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.realm.RealmResults;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MailFolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.StatusItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderContactVO;
import nl.branorio.checkforhotmail.data.model.vo.ListCalendarVO;
import nl.branorio.checkforhotmail.data.model.vo.ListEventVO;
import nl.branorio.checkforhotmail.data.model.vo.MailFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.NewEventVO;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveStorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelsVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;
import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.db.event.TimeEntity;
import nl.branorio.checkforhotmail.db.event.EventRecord;
import nl.branorio.checkforhotmail.db.event.StatusEntity;
import nl.branorio.checkforhotmail.db.mail.FolderRecord;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.drive.CachedOneDriveFile;
import nl.branorio.checkforhotmail.module.contact.list.ContactsActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.FolderMessageFragment;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.sync.SyncStateManager;
import nl.branorio.checkforhotmail.sync.action.EventAction;
import nl.branorio.checkforhotmail.sync.action.EventActionItem;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventSyncNotifier;
import nl.branorio.checkforhotmail.util.LinkUtils;
import nl.branorio.checkforhotmail.util.NotificationUtils;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.util.NetworkUtils;
import nl.branorio.checkforhotmail.util.rx.RxUtils;

/**
 * IntentService hands each queued intent to onHandleIntent one at a time, in arrival order, on its
 * worker thread. The Rx chains started there may keep running on their own schedulers after
 * onHandleIntent returns.
 */
public class SyncDataService extends IntentService {

    private static final String TAG = "SyncDataService";
    /**
     * Values stored under the DATA_TYPE extra and matched in the switch in onHandleIntent. A code
     * with no case there falls through to default and does nothing.
     */
    public static final int DATATYPE_MESSAGES = 1;
    public static final int DATATYPE_FOLDERS = 2;
    public static final int DATATYPE_FOLDER = 3;
    public static final int DATATYPE_MESSAGES_FOLDER = 4;
    public static final int DATATYPE_ACTIONS = 6;
    public static final int DATATYPE_CONTACTS = 7;
    public static final int DATATYPE_LOCAL_CONTACTS = 9;
    public static final int DATATYPE_CALENDARS = 10;
    public static final int DATATYPE_EVENTS = 11;
    public static final int DATATYPE_SYNC_EVENTS = 12;
    public static final int DATATYPE_CALENDAR_LIST = 13;
    public static final int DATATYPE_SETTINGS = 14;
    public static final int DATATYPE_STORAGE = 15;
    /**
     * An intent with this code carries MESSAGE_ID, RESPONSE_STATUS and NOTIFICATION_ID, and may
     * carry SYNC_ITEMS_ID. It answers an event invitation and then pushes the pending event
     * actions.
     */
    public static final int DATATYPE_EVENT_RESPONSE = 121;

    /**
     * An intent without this extra is logged and dropped before the network check.
     */
    private static final String DATA_TYPE = "sync_data_data_type";

    /**
     * Usually a mail account id. For DATATYPE_STORAGE it holds a storage account id, which is
     * resolved with AccountUtil.getStorageAccount instead.
     */
    private static final String ACCOUNT_ID = "sync_data_account_id";
    private static final String FOLDER_ID = "sync_data_folder_id";
    /**
     * When true, broadcastIntent discards UI broadcasts, so background syncs change Realm quietly.
     */
    private static final String IS_BACKGROUND = "sync_data_background";

    /**
     * Holds event ids for DATATYPE_SYNC_EVENTS and DATATYPE_EVENT_RESPONSE, and action ids for
     * DATATYPE_ACTIONS.
     */
    private static final String SYNC_ITEMS_ID = "sync_data_sync_items_id";
    /**
     * Holds the ordinal of OutlookField.Event.ResponseType, which is read back with
     * values()[ordinal].
     */
    private static final String RESPONSE_STATUS = "sync_data_response_status";
    private static final String MESSAGE_ID = "sync_data_message_id";
    /**
     * Paired with the tag "Message" when the notification is cancelled.
     */
    private static final String NOTIFICATION_ID = "sync_data_notification_id";

    /**
     * When no action ids are given, ActionSyncHelper uses this to push every action in one
     * transaction.
     */
    private static final String TRANSACTION_ID = "sync_data_transaction_id";

    public SyncDataService() {
        super("SyncDataService");
    }

    /**
     * The Intent only names this service as the component to stop. Its extras play no part.
     */
    public static void stopSync(Context context) {
        Intent intent = new Intent(context, SyncDataService.class);
        context.stopService(intent);
    }

    /**
     * Sends three intents, handled in this order: an inbox pass over every profile account (the
     * null account id routes to syncAllInbox, run in the background), a settings upload, and a
     * sync of all storage accounts (the missing account id routes to syncStorages).
     */
    public static void syncAll(Context context) {
        queueFolderMessagesSync(context, null, null, true);
        queueUploadSettings(context);
        queueStorageSync(context);
    }

    /**
     * Queues a one-time import of device contacts. syncContacts skips it once the "local_id"
     * contact state reports synced.
     */
    public static void syncContactsLocal(Context context) {
        queueContactsLocalSync(context);
    }

    /**
     * Queues four separate intents for one account: a message page sync, a folder delta sync, a
     * server contacts sync and a calendar events sync. Each one checks its own sync state when it
     * runs.
     */
    public static void syncAccount(Context context, String accountId) {
        queueMessagesSync(context, accountId);
        queueFoldersSync(context, accountId);
        queueContactsSync(context, accountId);
        queueCalendarsSync(context, accountId);
    }

    /**
     * A null accountId makes onHandleIntent call syncAllEvents, which fans out to every profile
     * account. For a known non-GMAIL account it runs syncAccountEvents, once the event sync state
     * reports synced.
     */
    public static void syncEvents(Context context, String accountId, boolean isBackground) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_EVENTS);
        intent.putExtra(ACCOUNT_ID, accountId);
        intent.putExtra(IS_BACKGROUND, isBackground);
        context.startService(intent);
    }

    /**
     * Handled by syncCalendarEvents, which fetches paged events for every calendar of the account.
     * onEventsPageLoaded queues this again while a next link remains.
     */
    private static void queueCalendarsSync(Context context, String accountId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_CALENDARS);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startService(intent);
    }

    /**
     * Handled by syncCalendarList, which replaces the account's stored calendar list with the
     * server's.
     */
    public static void queueCalendarListSync(Context context, String accountId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_CALENDAR_LIST);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startService(intent);
    }

    /**
     * Carries no account id. The device-contacts job does not depend on an account.
     */
    private static void queueContactsLocalSync(Context context) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_LOCAL_CONTACTS);
        context.startService(intent);
    }

    private static void queueContactsSync(Context context, String accountId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_CONTACTS);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startService(intent);
    }

    /**
     * Handled by syncMessages, which pages through messages until the message sync state is marked
     * finished.
     */
    public static void queueMessagesSync(Context context, String accountId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_MESSAGES);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startService(intent);
    }

    /**
     * Handled by syncFolders. The Outlook path queues this again while the folder delta reports a
     * next link.
     */
    public static void queueFoldersSync(Context context, String accountId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_FOLDERS);
        intent.putExtra(ACCOUNT_ID, accountId);
        context.startService(intent);
    }

    /**
     * Syncs one page of a single folder. onFolderSyncResult queues this again with the same extras
     * while hasNextPage is true.
     */
    public static void queueFolderSync(Context context, String accountId, String folderId,
            boolean isBackground) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_FOLDER);
        intent.putExtra(ACCOUNT_ID, accountId);
        intent.putExtra(FOLDER_ID, folderId);
        intent.putExtra(IS_BACKGROUND, isBackground);
        context.startService(intent);
    }

    /**
     * A non-null folderId makes that folder sync before the account's other sync folders. A null
     * account id turns the request into an inbox pass over all accounts.
     */
    public static void queueFolderMessagesSync(Context context, String accountId, String folderId,
            boolean isBackground) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_MESSAGES_FOLDER);
        intent.putExtra(ACCOUNT_ID, accountId);
        intent.putExtra(FOLDER_ID, folderId);
        intent.putExtra(IS_BACKGROUND, isBackground);
        context.startService(intent);
    }

    /**
     * A null list leaves SYNC_ITEMS_ID unset, so onHandleIntent pushes every pending EventAction
     * through syncPendingEvents. The list is copied because putStringArrayListExtra needs an
     * ArrayList.
     */
    public static void queueItemsSync(Context context, List<String> itemsId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_SYNC_EVENTS);
        if (itemsId != null) intent.putStringArrayListExtra(SYNC_ITEMS_ID, new ArrayList<>(itemsId));
        context.startService(intent);
    }

    /**
     * actionsId must not be null, since new ArrayList<>(null) throws. An empty list makes
     * onHandleIntent fall back to TRANSACTION_ID, then to ACCOUNT_ID.
     */
    public static void queueActionsSync(Context context, List<String> actionsId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_ACTIONS);
        intent.putStringArrayListExtra(SYNC_ITEMS_ID, new ArrayList<>(actionsId));
        context.startService(intent);
    }

    /**
     * Sets no item ids and no transaction id, so onHandleIntent ends in
     * ActionSyncHelper.syncAccountActions for this account id.
     */
    public static void queueAccountActions(Context context, AccountItem account) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_ACTIONS);
        intent.putExtra(ACCOUNT_ID, account.getId());
        context.startService(intent);
    }

    /**
     * Only reached when SYNC_ITEMS_ID is absent or empty, which this builder ensures.
     */
    public static void queueTransactionActions(Context context, String transactionId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_ACTIONS);
        intent.putExtra(TRANSACTION_ID, transactionId);
        context.startService(intent);
    }

    /**
     * uploadSettings does nothing unless the settings-changed preference flag is set, so queuing
     * this often is cheap.
     */
    public static void queueUploadSettings(Context context) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_SETTINGS);
        context.startService(intent);
    }

    /**
     * Without ACCOUNT_ID, getStorageAccount(null) decides the route. The log in onHandleIntent
     * expects it to give null, which fans out through syncStorages.
     */
    public static void queueStorageSync(Context context) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_STORAGE);
        context.startService(intent);
    }

    /**
     * Puts the storage id in the ACCOUNT_ID extra. onHandleIntent resolves it with
     * getStorageAccount, not getAccount.
     */
    public static void queueAccountStorageSync(Context context, String storageId) {
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(DATA_TYPE, DATATYPE_STORAGE);
        intent.putExtra(ACCOUNT_ID, storageId);
        context.startService(intent);
    }

    /**
     * Casts the application context to AmosApplication on every call. The repository comes from
     * that application's component and is not cached in a field.
     */
    private MailRepository getMailRepository() {
        return ((AmosApplication) getApplicationContext()).getComponent().getMailRepository();
    }

    private AmosRepository getAmosRepository() {
        return ((AmosApplication) getApplicationContext()).getComponent().getAmosRepository();
    }

    /**
     * Overriding sendBroadcast sends every direct call in this class through
     * LocalBroadcastManager, with isBackground false. These intents reach only receivers in this
     * process.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        broadcastIntent(intent, false);
    }

    /**
     * A background request drops the intent entirely rather than delaying it. Callers pass the
     * IS_BACKGROUND value of the intent that started the work.
     */
    public void broadcastIntent(Intent intent, boolean isBackground) {
        if (!isBackground) android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or one without a data type is dropped before anything else runs.
        if (intent == null || !intent.hasExtra(DATA_TYPE)) {
            Log.e("SyncDataService", "No match response");
            return;
        }
        // A missing code is already excluded above. The 0 default is never matched by a case.
        int dataType = intent.getIntExtra(DATA_TYPE, 0);
        boolean isBackground = intent.getBooleanExtra(IS_BACKGROUND, false);
        // When offline, the folder UI update is still sent (unless background) so waiting screens
        // get a refresh signal. Nothing is queued for later.
        if (!NetworkUtils.isConnected()) {
            Log.e("Network", "No connection");
            broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
            return;
        }
        String accountId = intent.getStringExtra(ACCOUNT_ID);
        // account is null when the id is null or unknown. Several cases treat null as "every
        // account" instead of as an error.
        AccountItem account = AccountUtil.getAccount(accountId);
        switch (dataType) {
            case DATATYPE_FOLDERS:
                if (account == null) {
                    Log.e(TAG, "No match account");
                    return;
                }
                syncFolders(account);
                break;
            case DATATYPE_FOLDER:
                if (account == null) {
                    Log.e(TAG, "No match account");
                    return;
                }
                // The folder must belong to this account. An unknown id sends a UI update and
                // stops.
                String folderId = intent.getStringExtra(FOLDER_ID);
                FolderItem folder = account.getFolderById(folderId);
                if (folder == null) {
                    Log.e(TAG, "No match folder");
                    broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
                    return;
                }
                syncFolder(account, folder, isBackground);
                break;
            case DATATYPE_MESSAGES_FOLDER:
                // With no account, every profile account gets its inbox synced first and its other
                // folders after.
                if (account == null) {
                    Log.e(TAG, "Sync messages all accounts");
                    syncAllInbox(isBackground);
                    return;
                }
                // Unless SyncStateManager reports the account's message sync state as synced, the
                // folder pass is skipped and only the UI update is sent. syncMessages keeps paging
                // until that state becomes finished.
                String syncState =  SyncStateManager.getMessageSyncState(account);
                if (!SyncStateManager.isSynced(syncState)) {
                    Log.e(TAG, "SyncMessages wait " + accountId + " " + syncState);
                    broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
                    return;
                }
                String selectedFolderId = intent.getStringExtra(FOLDER_ID);
                syncFolderMessages(account, selectedFolderId, isBackground);
                break;
            case DATATYPE_MESSAGES:
                if (account == null) {
                    Log.e(TAG, "No match account");
                    return;
                }
                syncMessages(account);
                break;
            // Precedence: explicit action ids first, then a transaction id, then the account id,
            // which may be null here.
            case DATATYPE_ACTIONS:
                Log.e(TAG, "syncAction");
                List<String> actionsId = intent.getStringArrayListExtra(SYNC_ITEMS_ID);
                if (actionsId != null && !actionsId.isEmpty()) {
                    ActionSyncHelper.syncActions(this, actionsId);
                } else {
                    String transactionId = intent.getStringExtra(TRANSACTION_ID);
                    if (transactionId != null) {
                        ActionSyncHelper.syncTransaction(this, transactionId, false);
                    } else {
                        ActionSyncHelper.syncAccountActions(this, accountId);
                    }
                }
                break;
            case DATATYPE_CONTACTS:
                // GMAIL accounts are excluded from server contacts, calendar list, calendar events
                // and event sync. Only mail and folders run for them.
                if (account == null || account.accountType == AccountType.GMAIL) {
                    Log.e(TAG, "No match account");
                    return;
                }
                syncContactsServer(account);
                break;
            case DATATYPE_SYNC_EVENTS:
                // Given ids are pushed directly. Otherwise every stored EventAction is collected
                // and pushed.
                List<String> eventsId = intent.getStringArrayListExtra(SYNC_ITEMS_ID);
                if (eventsId != null && !eventsId.isEmpty()) {
                    syncEventsById(eventsId);
                } else {
                    syncPendingEvents();
                }
                break;
            case DATATYPE_CALENDAR_LIST:
                if (account == null || account.accountType == AccountType.GMAIL) {
                    Log.e(TAG, "No match account");
                    return;
                }
                syncCalendarList(account);
                break;
            case DATATYPE_CALENDARS:
                if (account == null || account.accountType == AccountType.GMAIL) {
                    Log.e(TAG, "No match account");
                    return;
                }
                syncCalendarEvents(account);
                break;
            case DATATYPE_EVENTS:
                if (account == null) {
                    Log.e(TAG, "Sync events all accounts");
                    syncAllEvents(isBackground);
                    return;
                }
                if (account.accountType == AccountType.GMAIL) {
                    Log.e(TAG, "No match account");
                    return;
                }
                // The event state is read with false here and with true in syncCalendarEvents.
                // Each reader uses it only through isSynced.
                String syncStateEvent = SyncStateManager.getEventSyncState(accountId, false);
                if (!SyncStateManager.isSynced(syncStateEvent)) {
                    Log.e(TAG, "SyncEvents wait " + accountId + " " + syncStateEvent);
                    return;
                }
                syncAccountEvents(account, isBackground);
                break;
            case DATATYPE_SETTINGS:
                uploadSettings();
                break;
            case DATATYPE_STORAGE:
                // ACCOUNT_ID holds a storage id in this case. When it resolves to nothing, one
                // storage intent is queued per profile storage.
                AccountStorageItem accountStorage = AccountUtil.getStorageAccount(accountId);
                if (accountStorage == null) {
                    Log.e(TAG, "Sync storage all accounts");
                    syncStorages();
                    return;
                }
                syncStorage(accountStorage);
                break;
            case DATATYPE_LOCAL_CONTACTS:
                syncContacts();
                break;
            case DATATYPE_EVENT_RESPONSE: {
                // Answers an event invitation from its notification and moves the invitation message to trash
                String messageId = intent.getStringExtra(MESSAGE_ID);
                // The extra must be a valid ordinal of ResponseType. The default 0 picks the first
                // constant.
                OutlookField.Event.ResponseType responseType =
                        OutlookField.Event.ResponseType.values()[intent.getIntExtra(RESPONSE_STATUS, 0)];
                int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
                // The notification is cancelled before the lookup, so it is dismissed even when
                // the message or its event is gone.
                android.support.v4.app.NotificationManagerCompat.from(this).cancel("Message", notificationId);
                io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                MessageEntity message = realm.where(MessageEntity.class)
                        .equalTo("id", messageId)
                        .findFirst();
                if (message == null) {
                    realm.close();
                    return;
                }
                // Only messages that carry an event can be answered. Otherwise the Realm instance
                // is closed and nothing is written.
                EventRecord event = message.getEvent();
                if (event == null) {
                    realm.close();
                    return;
                }
                EventItem eventItem = new EventItem(event);
                realm.beginTransaction();
                // With no earlier status the old response is NotResponded. The EventAction records
                // that as the state to compare against.
                OutlookField.Event.ResponseType oldResponseType = OutlookField.Event.ResponseType.NotResponded;
                if (eventItem.responseStatus != null) {
                    oldResponseType = OutlookField.Event.ResponseType.valueOf(eventItem.responseStatus.response);
                    // The previous StatusEntity row is deleted before a new one is created, so the
                    // event is left with no unreferenced status row.
                    event.getResponseStatus().deleteFromRealm();
                }
                eventItem.responseStatus = new StatusItem(responseType);
                // createObject needs the open transaction above. The new row gets the response and
                // time of the StatusItem just built.
                event.setResponseStatus(realm.createObject(StatusEntity.class));
                event.getResponseStatus().setResponse(eventItem.responseStatus.response);
                event.getResponseStatus().setTime(eventItem.responseStatus.time);
                realm.copyToRealmOrUpdate(event);
                OutlookField.Event.ResponseType newResponseType =
                        OutlookField.Event.ResponseType.valueOf(eventItem.responseStatus.response);
                // At most one EventAction per event id is looked up. An existing one only gets the
                // new response type and keeps the old response it first recorded.
                EventAction eventAction = realm.where(EventAction.class)
                        .equalTo("eventId", eventItem.id)
                        .findFirst();
                if (eventAction == null) {
                    eventAction = new EventAction(eventItem.id, eventItem.accountId, oldResponseType,
                            newResponseType, null, true);
                    realm.copyToRealmOrUpdate(eventAction);
                } else {
                    eventAction.setResponseType(newResponseType);
                    realm.copyToRealmOrUpdate(eventAction);
                }
                // Updates the event reminder from the new response in eventItem.
                NotificationUtils.updateEventReminder(eventItem);
                List<MessageEntity> messages = new ArrayList<>();
                List<PendingMoveOperation> messageActions = new ArrayList<>();
                // A fresh UUID groups this message move so ActionSyncHelper.syncTransaction can
                // push exactly this move below.
                String transactionId = UUID.randomUUID().toString();
                // The trash folder comes from the message's own account, which may differ from any
                // ACCOUNT_ID extra. getAccount must return an account here.
                String trashFolderId = AccountUtil.getAccount(message.getAccountId()).getTrashFolder().id;
                PendingMoveOperation messageAction = realm.where(PendingMoveOperation.class)
                        .equalTo("messageId", message.getId())
                        .findFirst();
                // One PendingMoveOperation per message id. An existing one is moved onto this transaction
                // and pointed at trash instead of getting a second action.
                if (messageAction == null) {
                    messageAction = new PendingMoveOperation(eventAction.getAccountId(), message.getId(), transactionId,
                            message.getParentFolderId(), trashFolderId);
                } else {
                    messageAction.update(transactionId, trashFolderId);
                }
                messageActions.add(messageAction);
                // The local copy is moved to trash right away by rewriting parentFolderId, so
                // lists show it in trash before the server confirms.
                MessageItem messageItem = new MessageItem(message);
                messageItem.parentFolderId = trashFolderId;
                messages.add(new MessageEntity(messageItem));
                NotificationUtils.cancelMessageNotification(messageItem);
                realm.copyToRealmOrUpdate(messages);
                realm.copyToRealm(messageActions);
                // The commit comes before syncTransaction, so ActionSyncHelper reads the committed
                // move and the updated message.
                realm.commitTransaction();
                realm.close();
                Log.e(TAG, "sync actions event");
                ActionSyncHelper.syncTransaction(this, transactionId, false);
                // Afterwards the pending event actions are synced as well
                List<String> pendingIds = intent.getStringArrayListExtra(SYNC_ITEMS_ID);
                if (pendingIds != null && !pendingIds.isEmpty()) {
                    syncEventsById(pendingIds);
                } else {
                    syncPendingEvents();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only when the settings-changed flag is set, a profile exists and stored user settings
     * JSON is non-empty. The flag is cleared only on success, so a failed upload is retried by the
     * next settings intent.
     */
    private void uploadSettings() {
        if (!PreferenceUtils.getBoolean(Constant.getSettingsChangedKey(), false)) return;
        Log.e(TAG, "uploadSettings");
        if (AccountUtil.getProfile() == null) return;
        String data = PreferenceUtils.getString(Constant.getUserSettingsKey(), "");
        if (TextUtils.isEmpty(data)) return;
        UserVO user = PreferenceUtils.fromJson(data, UserVO.class);
        getAmosRepository().uploadSettings(user)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.OTHER))
                .subscribe(SyncDataService::onUploadSettingsSuccess, SyncDataService::onUploadSettingsError);
    }

    /**
     * Clearing the flag marks the uploaded settings as current until something sets it again.
     */
    private static void onUploadSettingsSuccess(Object o) {
        Log.e(TAG, "uploadSettings Success");
        PreferenceUtils.saveBoolean(Constant.getSettingsChangedKey(), false);
    }

    static void onUploadSettingsError(Throwable t) {
        Log.e(TAG, "uploadSettings Error " + t.getMessage(), t);
    }

    /**
     * Each id is turned into an EventAction snapshot, and ids without one are dropped. The action
     * is sent by its kind, and only non-empty returned ids are collected. Their EventAction rows
     * are deleted before the success log. Example: ids [a, b, c] where b has no action and c fails
     * with 404 end with [a] removed here. c's action is removed by handleSyncError.
     */
    private void syncEventsById(List<String> items) {
        Log.e("SyncEvent", "Start " + items);
        // An empty list returns before the chain starts, so onEventSyncComplete does not run and
        // no UI update is sent.
        if (items == null || items.isEmpty()) return;
        rx.Observable.from(items)
                .map(SyncDataService::findEventStatus)
                .filter(SyncDataService::hasEventStatus)
                .flatMap(this::syncEventRemote)
                .filter(SyncDataService::hasEventId)
                .toList()
                .doOnNext(this::removeEventActionList)
                .subscribe(SyncDataService::onEventSyncSuccess, SyncDataService::onEventSyncError, this::onEventSyncComplete);
    }

    /**
     * The Realm object is copied into an EventActionItem before the instance is closed, because
     * managed Realm objects cannot be read after close.
     */
    private static EventActionItem findEventStatus(String id) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        EventAction eventAction = realm.where(EventAction.class)
                .equalTo("eventId", id)
                .findFirst();
        if (eventAction == null) {
            realm.close();
            return null;
        }
        EventActionItem result = new EventActionItem(eventAction);
        realm.close();
        return result;
    }

    private static Boolean hasEventStatus(EventActionItem item) {
        return item != null;
    }

    /**
     * Delete wins over update, and update covers both create and update. Anything else is treated
     * as an invitation response.
     */
    private rx.Observable<String> syncEventRemote(EventActionItem action) {
        rx.Observable<String> pendingEvent;
        if (action.isDelete()) {
            pendingEvent = deleteEventRemote(action);
        } else if (action.isUpdate()) {
            pendingEvent = createOrUpdateEvent(action);
        } else {
            pendingEvent = sendEventResponse(action);
        }
        // A failed request yields null through handleEventActionError. hasEventId rejects
        // empty ids, so only successful ids reach removeEventActionList, and failed actions stay
        // queued for a later attempt.
        return pendingEvent
                .onErrorReturn(t -> handleEventActionError(action, t));
    }

    /**
     * Returning null marks the action as failed for hasEventId. HTTP 400 and 404 also drop the
     * action and the local event through handleSyncError.
     */
    private String handleEventActionError(EventActionItem action, Throwable t) {
        handleSyncError(t, action.eventId);
        return null;
    }

    private static Boolean hasEventId(String eventId) {
        return !TextUtils.isEmpty(eventId);
    }

    /**
     * Converts to an array for the varargs removeEventActions, which deletes all the rows in one
     * transaction.
     */
    private void removeEventActionList(List<String> actionIds) {
        removeEventActions(actionIds.toArray(new String[0]));
    }

    private static void onEventSyncSuccess(List<String> syncId) {
        Log.e("SyncEvent", "Success " + syncId);
    }

    static void onEventSyncError(Throwable t) {
        Log.e("SyncEvent", "Error " + t, t);
    }

    /**
     * Called only when the chain completes without error. It notifies EventSyncNotifier and asks
     * the event view to refresh.
     */
    final void onEventSyncComplete() {
        Log.e("SyncEvent", "Complete");
        EventSyncNotifier.notifyChanged(getApplicationContext());
        broadcastIntent(EventViewActivity.createUpdateUiIntent(), false);
    }

    /**
     * After the server accepts the delete, the local record is removed, and the action's event id
     * is emitted so its EventAction is deleted.
     */
    private rx.Observable<String> deleteEventRemote(EventActionItem action) {
        AccountItem account = AccountUtil.getAccount(action.accountId);
        MailRepository mailRepository = getMailRepository();
        return MailHelper.requestWithToken(token -> deleteEventRequest(mailRepository, action, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .doOnNext(body -> deleteEventRecord(action, body))
                .map(body -> extractEventId(action, body));
    }

    private static rx.Observable<Object> deleteEventRequest(MailRepository mailRepository, EventActionItem action, TokenItem token) {
        return mailRepository.deleteEvent(token, action.eventId);
    }

    /**
     * A record that is already gone locally is left alone. Otherwise deleteLocal runs inside its
     * own transaction.
     */
    private static void deleteEventRecord(EventActionItem action, Object message) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        EventRecord event = realm.where(EventRecord.class)
                .equalTo("id", action.eventId)
                .findFirst();
        if (event == null) {
            realm.close();
            return;
        }
        realm.beginTransaction();
        event.deleteLocal();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The response body is ignored. The id comes from the action, because the delete returns no
     * event.
     */
    private static String extractEventId(EventActionItem action, Object body) {
        return action.eventId;
    }

    /**
     * Accepted, TentativelyAccepted and Declined map to the accept, tentativelyaccept and decline
     * endpoints. Any other response type emits the id with no request, so the action counts as
     * done and is removed.
     */
    private rx.Observable<String> sendEventResponse(EventActionItem action) {
        OutlookField.Event.ResponseType responseType = action.getResponseType();
        String responseAction;
        switch (responseType) {
            case Accepted:
                responseAction = "accept";
                break;
            case TentativelyAccepted:
                responseAction = "tentativelyaccept";
                break;
            case Declined:
                responseAction = "decline";
                break;
            default:
                return rx.Observable.just(action.eventId);
        }
        AccountItem account = AccountUtil.getAccount(action.accountId);
        MailRepository mailRepository = getMailRepository();
        // Carries the action's comment and whether the organizer should be told of the response.
        ResponseVO response = new ResponseVO(action.comment, action.sendResponse);
        return MailHelper.requestWithToken(token -> sendEventResponseRequest(mailRepository, action, responseAction, response, token), account, mailRepository)
                .map(body -> extractCreatedEventId(action, body));
    }

    private static rx.Observable<Object> sendEventResponseRequest(MailRepository mailRepository, EventActionItem action, String responseAction, ResponseVO response, TokenItem token) {
        return mailRepository.sendEventResponse(token, action.eventId, responseAction, response);
    }

    private static String extractCreatedEventId(EventActionItem action, Object body) {
        return action.eventId;
    }

    /**
     * A missing account or local record emits the id with no request, which removes the pending
     * action. A local id from DataUtils.isLocalId means the event is created in its calendar. A
     * server id means it is updated in place. The request body is built from the record before
     * Realm is closed.
     */
    private rx.Observable<String> createOrUpdateEvent(EventActionItem action) {
        String remoteId = action.eventId;
        AccountItem account = AccountUtil.getAccount(action.accountId);
        if (account == null) return rx.Observable.just(remoteId);
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        EventRecord event = realm.where(EventRecord.class)
                .equalTo("id", remoteId)
                .findFirst();
        if (event == null) {
            realm.close();
            return rx.Observable.just(remoteId);
        }
        boolean isNew = DataUtils.isLocalId(remoteId);
        String calendarId = event.getCalendarId();
        final NewEventVO eventBody = new NewEventVO(event);
        realm.close();
        MailRepository mailRepository = getMailRepository();
        return MailHelper.requestWithToken(token -> createOrUpdateRequest(isNew, mailRepository, calendarId, eventBody, remoteId, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .doOnNext((EventVO eventVo) -> storeEventVo(account, calendarId, isNew, remoteId, eventVo))
                .map((EventVO eventVo) -> extractEventIdFromVo(action, eventVo));
    }

    private static rx.Observable<EventVO> createOrUpdateRequest(boolean isNew, MailRepository mailRepository, String calendarId, NewEventVO eventBody, String eventId, TokenItem token) {
        return isNew ? mailRepository.createEvent(token, calendarId, eventBody) : mailRepository.updateEvent(token, eventId, eventBody);
    }

    /**
     * A null body stores nothing. For a newly created event, the temporary local record is deleted
     * and its reminder cancelled. The reminder is then scheduled for the server copy when that
     * copy has reminders on. The server copy is upserted in the same transaction.
     */
    private static void storeEventVo(AccountItem account, String calendarId, boolean remove, String tempId, EventVO eventVo) {
        if (eventVo == null) return;
        EventRecord event = new EventRecord(eventVo, account.getId(), calendarId);
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        if (remove) {
            EventRecord otherEvent = realm.where(EventRecord.class)
                    .equalTo("id", tempId)
                    .findFirst();
            if (otherEvent != null) {
                NotificationUtils.cancelEventReminder(new EventItem(otherEvent));
                if (event.isReminderOn()) NotificationUtils.scheduleEventReminder(event);
                Log.e("Delete Local", tempId);
                otherEvent.deleteLocal();
            }
        }
        realm.copyToRealmOrUpdate(event);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns the action's own id, which may be the temporary local id, not the server id. That is
     * the key its EventAction row is stored under and deleted by.
     */
    private static String extractEventIdFromVo(EventActionItem action, EventVO eventVo) {
        return action.eventId;
    }

    /**
     * Does nothing when no profile is loaded. No UI update is sent in that case either.
     */
    private void syncAllInbox(boolean isBackground) {
        ProfileItem profile = AccountUtil.getProfile();
        if (profile != null) syncInboxes(profile.getAccounts(), isBackground);
    }

    /**
     * Queues three intents per profile account, in order: paged calendar events, calendar delta
     * sync and calendar list. onHandleIntent later drops them for GMAIL accounts.
     */
    private void syncAllEvents(boolean isBackground) {
        ProfileItem profile = AccountUtil.getProfile();
        if (profile == null) return;
        for (AccountItem account: profile.getAccounts()) {
            String accountId = account.getId();
            queueCalendarsSync(this, accountId);
            syncEvents(this, accountId, isBackground);
            queueCalendarListSync(this, accountId);
        }
    }

    /**
     * Deletes every EventAction row whose event id is in the list, in one transaction. An empty
     * array returns before Realm is opened.
     */
    private void removeEventActions(String... eventIds) {
        Log.e("RemoveAction", String.valueOf(Arrays.asList(eventIds)));
        if (eventIds == null || eventIds.length == 0) return;
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(EventAction.class)
                .in("eventId", eventIds)
                .findAll()
                .deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Needs the caller's Realm to already be inside a transaction. It neither begins nor commits
     * one.
     */
    private void removeEventActionsInRealm(io.realm.Realm realm, String... eventIds) {
        Log.e("RemoveAction", String.valueOf(Arrays.asList(eventIds)));
        if (eventIds == null || eventIds.length == 0) return;
        realm.where(EventAction.class)
                .in("eventId", eventIds)
                .findAll()
                .deleteAllFromRealm();
    }

    private void handleSyncError(Throwable t, String id) {
        // Only HttpException errors carry a status here. Status 400 or 404 drops the pending action for the
        // id, and the not-found broadcast is sent only when deleteLocalEvent finds a local event
        // with that id.
        if (!(t instanceof retrofit2.HttpException)) return;
        int status = ((retrofit2.HttpException) t).code();
        String action = null;
        switch (status) {
            case 400:
            case 404:
                Log.e("SyncAction Event", status + " " + id);
                if (removeEventLocal(id)) action = "com.alphamailapps.connectmailforoutlook.not.found.item";
                break;
            default:
                break;
        }
        if (action != null) broadcastIntent(BaseActivity.createBroadcastIntent(action), false);
    }

    /**
     * Pending actions are dropped before the record. The result is true only when a local event
     * with that id existed.
     */
    private boolean removeEventLocal(String id) {
        removeEventActions(id);
        return deleteLocalEvent(id);
    }

    /**
     * Deletes every record with this id. The return value is decided before the delete, and a
     * missing id still commits an empty transaction.
     */
    private boolean deleteLocalEvent(String id) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmResults<EventRecord> list = realm.where(EventRecord.class)
                .equalTo("id", id)
                .findAll();
        boolean isMatch = !list.isEmpty();
        realm.beginTransaction();
        list.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        return isMatch;
    }

    private void syncFolderMessages(AccountItem account, String folderId, boolean isBackground) {
        String accountId = account.getId();
        Log.e(TAG, "SyncMessages for " + accountId);
        MailRepository mailRepository = getMailRepository();
        // getSyncFolders returns the list that the priority path edits in place with
        // folders.remove.
        List<FolderItem> folders = account.getSyncFolders(account);
        if (folderId != null) {
            syncPriorityFolder(account, folderId, isBackground, accountId, mailRepository, folders);
        } else {
            syncOtherFolders(account, null, isBackground, accountId, mailRepository, folders);
        }
    }

    /**
     * Folders are ordered by MessageSyncHelper.sortFolders before syncing. A null or empty list
     * does nothing: no broadcast, no completeFullSync, no event or action sync.
     */
    private void syncOtherFolders(AccountItem account, String folderId, boolean isBackground, String accountId, MailRepository mailRepository, List<FolderItem> folders) {
        Log.e(TAG, "Start others for " + accountId);
        if (folders != null && !folders.isEmpty()) {
            MessageSyncHelper.syncFolders(MessageSyncHelper.sortFolders(folders, accountId), accountId, account, mailRepository)
                    .subscribe((List result) -> onOthersEnd(accountId, folderId, isBackground, account, mailRepository, result),
                            (Throwable t) -> onMessagesError(folderId, isBackground, t));
        }
    }

    /**
     * The UI broadcast is skipped when a priority folder exists, since that path already
     * broadcast. It then completes the full sync and queues a background event sync. When
     * syncFolders returned an empty list, it also queues the account's pending actions.
     */
    private void onOthersEnd(String accountId, String folderId, boolean isBackground, AccountItem account, MailRepository mailRepository, List folders) {
        Log.e(TAG, "End others for " + accountId);
        if (folderId == null && !isBackground) sendBroadcast(FolderMessageFragment.getUiUpdateIntent());
        MessageSyncHelper.completeFullSync(account, mailRepository);
        syncEvents(this, accountId, true);
        if (folders.isEmpty()) queueAccountActions(this, account);
    }

    /**
     * Mirrors the broadcast rule of onOthersEnd, so a failed pass still releases a waiting folder
     * screen.
     */
    private void onMessagesError(String folderId, boolean isBackground, Throwable t) {
        Log.e(TAG, "SyncMessages for " + t.getMessage(), t);
        if (folderId == null && !isBackground) sendBroadcast(FolderMessageFragment.getUiUpdateIntent());
    }

    /**
     * Every account's inbox is synced and the results are collected. One UI update is sent after
     * all inboxes, then each account's other folders are started. An error from any inbox ends the
     * whole chain, so no account reaches the other-folder step.
     */
    private void syncInboxes(List<AccountItem> accounts, boolean isBackground) {
        Log.e("SyncAllInbox", "Start");
        MailRepository mailRepository = getMailRepository();
        rx.Observable.from(accounts)
                .flatMap((AccountItem account) -> syncAccountInbox(mailRepository, account))
                .toList()
                .doOnNext((List<AccountItem> list) -> onAllInboxEnd(isBackground, list))
                .flatMap((List<AccountItem> list) -> rx.Observable.from(list))
                .doOnNext((AccountItem account) -> syncOtherInboxFolders(mailRepository, account))
                .subscribe(SyncDataService::onOtherFoldersDone, (Throwable t) -> onAllInboxError(isBackground, t));
    }

    /**
     * Accounts that are not yet synced or have no inbox pass through unchanged, so they still
     * reach syncOtherInboxFolders, which queues their message and folder syncs.
     */
    private static rx.Observable<AccountItem> syncAccountInbox(MailRepository mailRepository, AccountItem account) {
        Log.e("SyncAllInbox", "Account " + account.getEmail());
        String accountId = account.getId();
        String syncState =  SyncStateManager.getMessageSyncState(account);
        if (!SyncStateManager.isSynced(syncState)) {
            Log.e(TAG, "SyncMessages wait " + accountId + " " + syncState);
            return rx.Observable.just(account);
        }
        FolderItem inbox = account.getInboxFolder();
        if (inbox == null) return rx.Observable.just(account);
        return MessageSyncHelper.syncFolders(Arrays.asList(inbox), accountId, account, mailRepository)
                .doOnNext((List messages) -> finishInboxSync(account, mailRepository, messages))
                .map((List messages) -> selectAccount(account, messages));
    }

    private static void finishInboxSync(AccountItem account, MailRepository mailRepository, List messages) {
        MessageSyncHelper.completeSync(account, mailRepository);
    }

    /**
     * Replaces the synced message list with the account, so the stream downstream carries accounts
     * only.
     */
    private static AccountItem selectAccount(AccountItem account, List messages) {
        return account;
    }

    private void onAllInboxEnd(boolean isBackground, List accounts) {
        Log.e("SyncAllInbox", "End All Inbox");
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
    }

    /**
     * The message and folder sync intents are queued before the state check, so even an unsynced
     * account keeps advancing its initial sync.
     */
    private void syncOtherInboxFolders(MailRepository mailRepository, AccountItem account) {
        String accountId = account.getId();
        Log.e("SyncAllInbox", "Other for " + account.getEmail());
        queueMessagesSync(this, accountId);
        queueFoldersSync(this, accountId);
        String syncState =  SyncStateManager.getMessageSyncState(account);
        if (!SyncStateManager.isSynced(syncState)) {
            Log.e(TAG, "SyncMessages wait " + accountId + " " + syncState);
            return;
        }
        List<FolderItem> folders = account.getSyncFolders(account);
        FolderItem inboxFolder = account.getInboxFolder();
        // The inbox was already synced in the first step, so it is left out of this background
        // pass.
        if (inboxFolder != null) folders.remove(inboxFolder);
        syncOtherFolders(account, null, true, accountId, mailRepository, folders);
    }

    private static void onOtherFoldersDone(AccountItem account) {
        Log.e("SyncAllInbox", "Finished others");
    }

    private void onAllInboxError(boolean isBackground, Throwable t) {
        Log.e("SyncAllInbox", t.getMessage());
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
    }

    /**
     * An unknown folder id falls back to the normal pass but keeps folderId. onOthersEnd and
     * onMessagesError then send no broadcast for this request.
     */
    private void syncPriorityFolder(AccountItem account, String folderId, boolean isBackground, String accountId, MailRepository mailRepository, List<FolderItem> folders) {
        FolderItem folder = account.getFolderById(folderId);
        if (folder == null) {
            syncOtherFolders(account, folderId, isBackground, accountId, mailRepository, folders);
        } else {
            // The priority folder is taken out of the shared list so the later pass does not sync
            // it a second time.
            folders.remove(folder);
            Log.e(TAG, "Start Priority for " + folder.displayName);
            MessageSyncHelper.syncFolders(Arrays.asList(folder), accountId, account, mailRepository)
                    .subscribe((List result) -> onPriorityFolderEnd(folder, account, mailRepository, isBackground, folderId, accountId, folders, result),
                            (Throwable t) -> onSyncMessagesError(isBackground, t));
        }
    }

    /**
     * completeSync and the UI update run before the remaining folders start. The remaining pass
     * gets the non-null folderId, so it does not broadcast again.
     */
    private void onPriorityFolderEnd(FolderItem folder, AccountItem account, MailRepository mailRepository, boolean isBackground, String folderId, String accountId, List<FolderItem> folders, List messageIds) {
        Log.e(TAG, "End Priority for " + folder.displayName);
        MessageSyncHelper.completeSync(account, mailRepository);
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
        syncOtherFolders(account, folderId, isBackground, accountId, mailRepository, folders);
    }

    private void onSyncMessagesError(boolean isBackground, Throwable t) {
        Log.e(TAG, "SyncMessages for " + t.getMessage(), t);
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
    }

    /**
     * Syncs one page per intent. Each true result queues the same folder again, and both
     * completion and error send the folder UI update.
     */
    private void syncFolder(AccountItem account, FolderItem folder, boolean isBackground) {
        String accountId = account.getId();
        MailRepository mailRepository = getMailRepository();
        MessageSyncHelper.syncFolderPage(mailRepository, folder, account, accountId)
                .subscribe((Boolean hasNextPage) -> onFolderSyncResult(account, folder, isBackground, hasNextPage),
                        (Throwable t) -> onFolderSyncError(folder, isBackground, t),
                        () -> onFolderSyncEnd(folder, isBackground));
    }

    private void onFolderSyncResult(AccountItem account, FolderItem folder, boolean isBackground, Boolean hasNextPage) {
        if (hasNextPage) queueFolderSync(this, account.getId(), folder.id, isBackground);
    }

    private void onFolderSyncError(FolderItem folder, boolean isBackground, Throwable t) {
        Log.e(TAG, "SyncFolder Error " + folder.displayName, t);
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
    }

    private void onFolderSyncEnd(FolderItem folder, boolean isBackground) {
        Log.e(TAG, "SyncFolder End " + folder.displayName);
        broadcastIntent(FolderMessageFragment.getUiUpdateIntent(), isBackground);
    }

    /**
     * GMAIL labels replace the whole folder list. Other accounts apply an incremental delta with
     * paging.
     */
    private void syncFolders(AccountItem account) {
        if (account.accountType == AccountType.GMAIL) {
            syncGmailFolders(account);
        } else {
            syncOutlookFolders(account);
        }
    }

    /**
     * Labels are stored in doOnNext before the subscriber sees them. Completion and error both
     * send the folders update so the home screen refreshes either way.
     */
    private void syncGmailFolders(AccountItem account) {
        MailRepository mailRepository = getMailRepository();
        MailHelper.requestWithToken(token -> requestLabels(mailRepository, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL))
                .doOnNext((LabelsVO labels) -> onLabelsLoaded(account, labels))
                .subscribe(SyncDataService::onFoldersSuccess, this::onFoldersError, () -> onFoldersEnd(account));
    }

    private static rx.Observable<LabelsVO> requestLabels(MailRepository mailRepository, TokenItem token) {
        return mailRepository.getLabels(token);
    }

    private void onLabelsLoaded(AccountItem account, LabelsVO labels) {
        storeLabelFolders(account, labels.values);
    }

    private static void onFoldersSuccess(LabelsVO labels) {
        Log.e(TAG, "SyncFolders Success ");
    }

    final void onFoldersError(Throwable t) {
        Log.e(TAG, "SyncFolders Error " + t.getMessage(), t);
        broadcastIntent(HomeActivity.createFoldersUpdateIntent(), false);
    }

    private void onFoldersEnd(AccountItem account) {
        Log.e(TAG, "SyncFolders End " + account.getId());
        broadcastIntent(HomeActivity.createFoldersUpdateIntent(), false);
    }

    /**
     * The folder list is rebuilt from labels. The first label whose id matches the scheduled
     * folder inherits its local type, so that type survives the rebuild. The whole AccountRealm is
     * then upserted in one transaction.
     */
    private void storeLabelFolders(AccountItem account, List<LabelVO> labels) {
        String accountId = account.getId();
        FolderItem scheduledFolder = account.getScheduledFolder();
        List<FolderItem> folders = FolderItem.from(labels, accountId);
        if (scheduledFolder != null) {
            for (FolderItem folder: folders) {
                if (TextUtils.equals(scheduledFolder.id, folder.id)) {
                    folder.type = scheduledFolder.type;
                    break;
                }
            }
        }
        account.setFoldersList(folders);
        AccountRealm accountRealm = new AccountRealm(account);
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(accountRealm);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The delta request uses the stored folder state. The response is converted, and folders are
     * written with saveMailFolders on the Android main thread. Next or delta links are stored on
     * the scheduler RxUtils picks for EMAIL. A next link queues another folders intent for the
     * following page.
     */
    private void syncOutlookFolders(AccountItem account) {

        String accountId = account.getId();
        String syncState = SyncStateManager.getFolderSyncState(accountId);
        Log.e(TAG, "SyncFolders for " + accountId + " " + syncState);
        MailRepository mailRepository = getMailRepository();
        MailHelper.requestWithToken(token -> requestSyncFolders(mailRepository, syncState, token), account, mailRepository)
                .map(SyncDataService::toMailFolderItem)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((MailFolderItem items) -> onMailFoldersLoaded(accountId, items))
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL))
                .map((MailFolderItem items) -> storeFolderDelta(accountId, items))
                .subscribe((Boolean hasNext) -> onFoldersStored(accountId, hasNext), this::onFolderListError, () -> onFoldersEndFor(accountId));
    }

    static rx.Observable<MailFolderVO> requestSyncFolders(MailRepository repository, String syncState, TokenItem token) {
        return repository.syncFolders(token, syncState);
    }

    private static MailFolderItem toMailFolderItem(MailFolderVO folders) {
        return new MailFolderItem(folders);
    }

    private void onMailFoldersLoaded(String accountId, MailFolderItem items) {
        saveMailFolders(accountId, items);
    }

    private Boolean storeFolderDelta(String accountId, MailFolderItem items) {
        return storeFolderLinks(accountId, items);
    }

    /**
     * Only a next page queues another intent. A delta link ends the paging, and the End callback
     * sends the UI update.
     */
    private void onFoldersStored(String accountId, Boolean hasNext) {
        if (hasNext) {
            queueFoldersSync(this, accountId);
            Log.e(TAG, "SyncFolders Success ");
        }
    }

    final void onFolderListError(Throwable t) {
        Log.e(TAG, "SyncFolders Error " + t.getMessage(), t);
        broadcastIntent(HomeActivity.createFoldersUpdateIntent(), false);
    }

    private void onFoldersEndFor(String accountId) {
        Log.e(TAG, "SyncFolders End " + accountId);
        broadcastIntent(HomeActivity.createFoldersUpdateIntent(), false);
    }

    /**
     * Folders with an id already in the account are updated in place. Unseen folders with a
     * non-empty display name are appended. Change entries whose changedType is "deleted" are
     * removed by changedId. Example: existing A, new B and nameless C leave A updated, B added and
     * C ignored. A missing account writes nothing.
     */
    private void saveMailFolders(String accountId, MailFolderItem items) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        AccountRealm accountRealm = realm.where(AccountRealm.class)
                .equalTo("id", accountId)
                .findFirst();
        if (accountRealm == null) {
            realm.close();
            return;
        }
        realm.beginTransaction();
        List<FolderItem> list = new ArrayList<>();
        for (FolderItem folderItem: items.folderItems) {
            if (TextUtils.isEmpty(folderItem.displayName)) continue;
            boolean isExist = false;
            for (FolderRecord folder: accountRealm.getFolders()) {
                if (folderItem.id.equals(folder.getId())) {
                    folder.update(folderItem);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) list.add(folderItem);
        }
        if (!list.isEmpty()) {
            Log.e("SyncFolders", "Update " + list.size());
            io.realm.RealmList<FolderRecord> realmList = FolderRecord.fromList(list);
            accountRealm.getFolders().addAll(realmList);
        }
        if (!items.changeItems.isEmpty()) {
            Log.e("SyncFolders", "Deleted " + items.changeItems.size());
            for (FolderItem folderItem: items.changeItems) {
                if (!TextUtils.equals("deleted", folderItem.changedType)) continue;
                // The lookup matches any FolderRecord with that id, not only rows in this
                // account's folder list.
                FolderRecord folder = realm.where(FolderRecord.class)
                        .equalTo("id", folderItem.changedId)
                        .findFirst();
                if (folder != null) folder.deleteFromRealm();
            }
            realm.commitTransaction();
            realm.close();
            return;
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * A next link takes precedence and means more pages, so a delta link in the same response is
     * not stored. A response with neither leaves the stored state unchanged and returns false.
     */
    private boolean storeFolderLinks(String accountId, MailFolderItem items) {
        boolean hasNext = false;
        if (!TextUtils.isEmpty(items.nextLink)) {
            SyncStateManager.setFolderNextLink(accountId, LinkUtils.getRelativeLink(items.nextLink));
            hasNext = true;
        } else if (!TextUtils.isEmpty(items.deltaLink)) {
            SyncStateManager.setFolderDeltaLink(accountId, LinkUtils.getRelativeLink(items.deltaLink));
        }
        return hasNext;
    }

    /**
     * A one-time import keyed by the "local_id" contact state. The contacts are stored before
     * success is reported, and only success marks the import finished and refreshes the contacts
     * screen.
     */
    private void syncContacts() {
        MailRepository mailRepository = getMailRepository();
        String syncState = SyncStateManager.getContactSyncState("local_id");
        if (SyncStateManager.isSynced(syncState)) return;
        mailRepository.getContactsLocal(getBaseContext())
                .doOnNext((List items) -> storeContactsLocally(mailRepository, items))
                .subscribe(this::onContactsLocalSuccess, SyncDataService::onContactsLocalError);
    }

    private static void storeContactsLocally(MailRepository mailRepository, List items) {
        Log.e(TAG, "getContactLocal: " + items.size());
        mailRepository.storeContactsLocal(items);
    }

    private void onContactsLocalSuccess(List items) {
        Log.e(TAG, "getContactLocal Success ");
        SyncStateManager.setContactSyncFinished("local_id");
        broadcastIntent(ContactsActivity.createUpdateBroadcastIntent(), false);
    }

    static void onContactsLocalError(Throwable t) {
        Log.e(TAG, "getContactLocal Error " + t.getMessage(), t);
    }

    /**
     * Pages through server contacts. Each page is stored, and then storeContactsPage saves the
     * next link or marks the account finished. A next page queues another contacts intent, and an
     * already-synced account returns at once.
     */
    private void syncContactsServer(AccountItem account) {
        String accountId = account.getId();
        MailRepository mailRepository = getMailRepository();
        String syncState = SyncStateManager.getContactSyncState(accountId);
        Log.e(TAG, "Sync for getContactServer " + account.getEmail() + " " + syncState);
        if (SyncStateManager.isSynced(syncState)) {
            Log.e(TAG, accountId + " is Synced");
            return;
        }
        MailHelper.requestWithToken(token -> requestContacts(mailRepository, syncState, token), account, mailRepository)
                .filter(SyncDataService::hasContactsPage)
                .doOnNext((FolderContactVO result) -> storeContactsPageRemote(mailRepository, accountId, result))
                .map((FolderContactVO result) -> storeContactsPageNext(accountId, result))
                .subscribe((Boolean hasNextPage) -> onContactsPageStored(accountId, hasNextPage), SyncDataService::onContactsServerError, this::onContactsServerSuccess);
    }

    static rx.Observable<FolderContactVO> requestContacts(MailRepository repository, String syncState, TokenItem token) {
        return repository.getContactsOnline(token, syncState);
    }

    /**
     * A null response is dropped here and not stored, so the sync state and paging links stay as
     * they were.
     */
    private static Boolean hasContactsPage(FolderContactVO result) {
        return result != null;
    }

    private static void storeContactsPageRemote(MailRepository mailRepository, String accountId, FolderContactVO folders) {
        Log.e(TAG, "getContactServer: " + folders.values.size());
        mailRepository.storeContactsOnline(folders, accountId);
    }

    private Boolean storeContactsPageNext(String accountId, FolderContactVO result) {
        return storeContactsPage(accountId, result);
    }

    private void onContactsPageStored(String accountId, Boolean hasNextPage) {
        if (hasNextPage) {
            queueContactsSync(this, accountId);
            Log.e(TAG, "getContactServer Success ");
        }
    }

    static void onContactsServerError(Throwable t) {
        Log.e(TAG, "getContactServer Error " + t.getMessage(), t);
    }

    final void onContactsServerSuccess() {
        Log.e(TAG, "getContactServer Success ");
        broadcastIntent(ContactsActivity.createUpdateBroadcastIntent(), false);
    }

    /**
     * The absolute next link is reduced to a relative link for storage. An empty result marks
     * contact sync finished. Otherwise the link becomes the state for the next request.
     */
    private boolean storeContactsPage(String accountId, FolderContactVO folders) {
        Log.e(TAG, "getContactServer Success " + accountId);
        boolean hasNextPage = false;
        String nextLink = LinkUtils.getRelativeLink(folders.nextLink);
        if (TextUtils.isEmpty(nextLink)) {
            SyncStateManager.setContactSyncFinished(accountId);
        } else {
            SyncStateManager.setContactNextLink(accountId, nextLink);
            hasNextPage = true;
        }
        return hasNextPage;
    }

    /**
     * Runs only while the message sync state is not finished. fetchMessages then pages through the
     * rest within this one intent.
     */
    private void syncMessages(AccountItem account) {
        MailRepository mailRepository = getMailRepository();
        String accountId = account.getId();
        String syncState = SyncStateManager.getMessageSyncState(account);
        Log.e(TAG, "Sync for " + accountId + " " + syncState);
        if (SyncStateManager.isSynced(syncState)) {
            Log.e(TAG, accountId + " is Synced");
            return;
        }
        fetchMessages(account, mailRepository, syncState)
                .subscribe(SyncDataService::onMessagesSuccess, SyncDataService::onMessagesFailure);
    }

    private static void onMessagesSuccess(String nextLink) {
        Log.e(TAG, "GetMessages Success");
    }

    static void onMessagesFailure(Throwable t) {
        Log.e(TAG, "GetMessages Error " + t.getMessage(), t);
    }

    /**
     * Each page is handled, and the returned next link is fed back in as the new sync state,
     * recursing until a null link arrives. Example: state S gives page 1 with link L2, and L2
     * gives the last page with no link. saveMessagesNextLink marks the sync finished, returns
     * null, and the recursion stops.
     */
    private rx.Observable<String> fetchMessages(AccountItem account, MailRepository mailRepository, String syncState) {
        return MailHelper.requestWithToken(token -> requestMessages(mailRepository, syncState, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EMAIL))
                .flatMap((AllMessageDAO result) -> handleMessagesPage(mailRepository, account, result))
                .concatMap((String nextLink) -> syncMessagesPageIfNeeded(account, mailRepository, nextLink));
    }

    static rx.Observable<AllMessageDAO> requestMessages(MailRepository mailRepository, String syncState, TokenItem token) {
        return mailRepository.getMessages(token, syncState);
    }

    private rx.Observable<String> handleMessagesPage(MailRepository mailRepository, AccountItem account, AllMessageDAO result) {
        // An empty or missing page emits null and ends paging, even if the page also had a next
        // link.
        if (result == null || result.getValues() == null || result.getValues().isEmpty()) return rx.Observable.just((String) null);
        if (result instanceof GMailVO) {
            // For GMAIL the page only lists messages. Their contents are fetched with one batch
            // request, and the batch response body is parsed in syncMessagesPage.
            String batchRequest = GmailBatchHelper.buildBatchRequest(result.getValues(), true);
            // The batch call uses the account's current token directly rather than going through
            // requestWithToken.
            return mailRepository.batchRequest(account.getToken(), batchRequest)
                    .flatMap((String batchResult) -> syncNextMessagesPage(account, result, batchResult));
        }
        return syncMessagesFromPage(account, result);
    }

    private rx.Observable<String> syncNextMessagesPage(AccountItem account, AllMessageDAO result, String batchResult) {
        return syncMessagesPage(batchResult, account, result.getNextLink());
    }

    private rx.Observable<String> syncMessagesPageIfNeeded(AccountItem account, MailRepository mailRepository, String nextLink) {
        if (nextLink == null) return rx.Observable.just((String) null);
        return fetchMessages(account, mailRepository, nextLink);
    }

    /**
     * The batch response body is split into message DAOs by GmailBatchHelper, stored, and then the
     * next link is saved.
     */
    public rx.Observable<String> syncMessagesPage(String batchResult, AccountItem account, String nextLink) {
        MessageSyncHelper.storeMessages(account, GmailBatchHelper.toMessageDAOs(account, batchResult));
        return rx.Observable.just(saveMessagesNextLink(account, nextLink));
    }

    private rx.Observable<String> syncMessagesFromPage(AccountItem account, AllMessageDAO result) {
        // When the preference first_time_token_ plus the account id equals "end_sync", the page is
        // not stored and paging stops. The message sync state is not changed here.
        String isEnd = PreferenceUtils.getString("first_time_token_" + account.getId(), "");
        if ("end_sync".equals(isEnd)) {
            return rx.Observable.just((String) null);
        }
        List<AllMessageDAO> resultList = new ArrayList<>();
        resultList.add(result);
        MessageSyncHelper.storeMessages(account, resultList);
        String nextLink = LinkUtils.getRelativeLink(result.getNextLink());
        return rx.Observable.just(saveMessagesNextLink(account, nextLink));
    }

    /**
     * An empty link, or a state already equal to "end_sync", marks message sync finished and
     * returns null. Otherwise the link is stored as the new state and returned for the next
     * request.
     */
    private String saveMessagesNextLink(AccountItem account, String nextLink) {
        Log.e(TAG, "GetMessages Success " + account.getId());
        if (TextUtils.isEmpty(nextLink) || "end_sync".equals(SyncStateManager.getMessageSyncState(account))) {
            SyncStateManager.setMessageSyncFinished(account.getId());
            nextLink = null;
        } else {
            // A GMAIL state is a full query rather than a link. Example:
            // "messages?q=x&pageToken=AAA" with next "BBB" becomes "messages?q=x&pageToken=BBB".
            // The regex strips from the first "&pageToken=" to the end, so parameters after it are
            // dropped.
            if (account.accountType == AccountType.GMAIL) {
                String syncState = SyncStateManager.getMessageSyncState(account);
                syncState = syncState.replaceAll("&pageToken=.*", "") + "&pageToken=" + nextLink;
                nextLink = syncState;
            }
            SyncStateManager.setMessageNextLink(account.getId(), nextLink);
        }
        return nextLink;
    }

    /**
     * All calendars share one account-level sync state. The event pages of every calendar are
     * fetched, reminders are rescheduled after all pages, and an already-synced state returns at
     * once.
     */
    private void syncCalendarEvents(AccountItem account) {
        String accountId = account.getId();
        MailRepository mailRepository = getMailRepository();
        String syncState = SyncStateManager.getEventSyncState(accountId, true);
        Log.e(TAG, "Sync for " + accountId + " " + syncState);
        if (SyncStateManager.isSynced(syncState)) {
            Log.e(TAG, accountId + " is Synced");
            return;
        }

        rx.Observable.from(account.getCalendars())
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .flatMap((CalendarItem calendar) -> fetchCalendarEvents(mailRepository, syncState, account, accountId, calendar))
                .toList()
                .subscribe(this::onEventsStored, SyncDataService::onEventsError);
    }

    private rx.Observable<ListEventVO> fetchCalendarEvents(MailRepository mailRepository, String syncState, AccountItem account, String accountId, CalendarItem calendar) {
        return MailHelper.requestWithToken(token -> requestCalendarEvents(mailRepository, calendar, syncState, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .doOnNext((ListEventVO result) -> processCalendarEvents(account, calendar, mailRepository, accountId, result));
    }

    static rx.Observable<ListEventVO> requestCalendarEvents(MailRepository mailRepository, CalendarItem calendar, String syncState, TokenItem token) {
        return mailRepository.getCalendarEvents(token, calendar.id, syncState);
    }

    /**
     * The account id is passed on through saveEventBatch to onEventsPageLoaded.
     */
    private void processCalendarEvents(AccountItem account, CalendarItem calendar, MailRepository mailRepository, String accountId, ListEventVO result) {
        List<String> masterEventIds = new ArrayList<>();
        List<EventRecord> calendarRecords = EventRecord.fromList(result, account.getId(), calendar.id);
        // Schedules a reminder per record and resolves each record's series master, locally or by
        // fetch. The non-empty master ids are collected, and saveEventBatch then links
        // occurrences, stores the page and advances paging.
        rx.Observable.from(calendarRecords)
                .flatMap((EventRecord record) -> syncEventRecord(account, mailRepository, masterEventIds, record))
                .filter(SyncDataService::isIdNotEmpty)
                .toList()
                .subscribe((List<String> ids) -> saveEventBatch(calendarRecords, accountId, result, ids), SyncDataService::onRecurrenceError);
    }

    /**
     * The true isChanges flag makes addIfAbsent return null for a master already seen, so each
     * master id reaches saveEventBatch once.
     */
    private rx.Observable<String> syncEventRecord(AccountItem account, MailRepository mailRepository, List<String> masterEventIds, EventRecord item) {
        NotificationUtils.scheduleEventReminder(item);
        return syncRecurrenceEvents(account, mailRepository, masterEventIds, item.getSeriesMasterId(), item.getCalendarId(), true);
    }

    private static Boolean isIdNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Each occurrence is linked to the first stored series master with a matching id. The whole
     * page is then upserted in one transaction, and only after that is the next link saved or the
     * sync marked finished.
     */
    private void saveEventBatch(List<EventRecord> calendarRecords, String accountId, ListEventVO result, List<String> masterEventIds) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        // With no masters collected, the records are stored without links, and the Realm instance
        // is still closed after the write.
        if (!masterEventIds.isEmpty()) {
            RealmResults<EventRecord> existingMasterEvents = realm.where(EventRecord.class)
                    .in("id", masterEventIds.toArray(new String[masterEventIds.size()]))
                    .equalTo("type", OutlookField.Event.Type.SERIES_MASTER)
                    .findAll();
            for (EventRecord occurrence: calendarRecords) {
                if (TextUtils.isEmpty(occurrence.getSeriesMasterId())) continue;
                for (EventRecord master: existingMasterEvents) {
                    if (TextUtils.equals(occurrence.getSeriesMasterId(), master.getId())) {
                        occurrence.setSeriesMaster(master);
                        break;
                    }
                }
            }
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(calendarRecords);
        realm.commitTransaction();
        realm.close();

        onEventsPageLoaded(accountId, result);
    }

    static void onRecurrenceError(Throwable t) {
        Log.e("GetRecurrenceEvents", "Error" + t.getMessage(), t);
    }

    /**
     * Rescheduling here runs once for all calendars, after every page has been stored.
     */
    private void onEventsStored(List masterEventIds) {
        Log.e(TAG, "GetEvents Success");
        NotificationUtils.rescheduleReminders(this, false);
    }

    static void onEventsError(Throwable t) {
        Log.e(TAG, "GetEvents Error " + t.getMessage(), t);
    }

    /**
     * Returns null rather than an Observable when the master id is empty. Otherwise it resolves
     * the master and records its id through addIfAbsent.
     */
    private rx.Observable<String> syncRecurrenceEvents(AccountItem account, MailRepository mailRepository, List<String> masterEventIds, String seriesMasterId, String calendarId, boolean isChanges) {
        if (TextUtils.isEmpty(seriesMasterId)) return null;
        return rx.Observable.just(seriesMasterId)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .flatMap((String masterId) -> resolveMasterEvent(masterEventIds, seriesMasterId, mailRepository, account, calendarId, masterId))
                .map((String masterId) -> addIfAbsent(masterEventIds, isChanges, masterId));
    }

    /**
     * eventId and id carry the same value here. A master already in the list or stored locally is
     * emitted at once. Otherwise it is fetched from the server and stored before its id is
     * emitted.
     */
    private static rx.Observable<String> resolveMasterEvent(List<String> masterEventIds, String eventId, MailRepository mailRepository, AccountItem account, String calendarId, String id) {
        if (masterEventIds.contains(eventId)) return rx.Observable.just(eventId);
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        EventRecord masterEvent = realm.where(EventRecord.class)
                .equalTo("id", eventId)
                .equalTo("type", OutlookField.Event.Type.SERIES_MASTER)
                .findFirst();
        if (masterEvent != null) {
            realm.close();
            return rx.Observable.just(eventId);
        }
        realm.close();
        return MailHelper.requestWithToken(token -> requestEventById(mailRepository, eventId, token), account, mailRepository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .map((EventVO eventVO) -> onMasterEventSaved(account, calendarId, eventId, eventVO));
    }

    static rx.Observable<EventVO> requestEventById(MailRepository mailRepository, String masterId, TokenItem token) {
        return mailRepository.getEventById(token, masterId);
    }

    /**
     * Stores the fetched master under the given account and calendar and returns its id, so the
     * chain continues with that id.
     */
    private static String onMasterEventSaved(AccountItem account, String calendarId, String masterId, EventVO eventVO) {
        Log.i("GetMasterEvent", "success");
        EventRecord event = new EventRecord(eventVO, account.getId(), calendarId);
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(event);
        realm.commitTransaction();
        realm.close();
        return masterId;
    }

    /**
     * The first sighting adds the id to the list and returns it. A repeat returns null when
     * isChanges is true, and the id again when it is false. Example: with an empty list, "m1" is
     * added and returned. "m1" again with true gives null, and with false gives "m1".
     */
    private static String addIfAbsent(List<String> masterEventIds, boolean isChanges, String masterId) {
        if (!masterEventIds.contains(masterId)) {
            masterEventIds.add(masterId);
        } else {
            if (isChanges) {
                masterId = null;
            }
        }
        return masterId;
    }

    /**
     * A next link is saved and another calendars intent is queued for the following page. An empty
     * link marks the account's event sync finished.
     */
    private void onEventsPageLoaded(String accountId, ListEventVO result) {
        Log.e(TAG, "GetEvents Success " + accountId);
        String nextLink = LinkUtils.getRelativeLink(result.nextLink);
        if (TextUtils.isEmpty(nextLink)) {
            SyncStateManager.setEventSyncFinished(accountId);
        } else {
            SyncStateManager.setEventNextLink(accountId, nextLink);
            queueCalendarsSync(this, accountId);
        }
    }

    /**
     * Delta-syncs every calendar and repeats for calendars that reported more pages until none
     * remain. The final step then records the sync date and pushes pending actions.
     */
    private void syncAccountEvents(AccountItem account, boolean isBackground) {
        String accountId = account.getId();
        Log.e(TAG, "SyncEvents for " + accountId);
        MailRepository mailRepository = getMailRepository();
        final List<CalendarItem> calendars = account.getCalendars();
        syncCalendars(calendars, account, mailRepository, isBackground, true)
                .subscribe((List<CalendarItem> result) -> finishEventSync(accountId, account, result), SyncDataService::onEventsSyncError);
    }

    /**
     * The date uses the locale date format, so later calls compare against a value with only the
     * date. Pending event actions are queued, and occurrences older than their series master are
     * pruned.
     */
    private void finishEventSync(String accountId, AccountItem account, List<CalendarItem> baseCalendar) {
        AccountUtil.setLastEventSyncDate(accountId, DateUtils2.format(Calendar.getInstance().getTime(), DateUtils2.getDateFormat(this)));
        broadcastIntent(EventViewActivity.createUpdateUiIntent(), false);
        queueItemsSync(this, null);
        removeOldSeriesEvents(account);
    }

    static void onEventsSyncError(Throwable t) {
        Log.e(TAG, "SyncEvents for " + t.getMessage(), t);
    }

    /**
     * Each calendar's delta request reports whether a next page exists. Calendars with more pages
     * are collected and synced again, and an empty list ends the recursion. Example: A and B,
     * where only A has a next link, give a second round with [A]. That round returns [], which is
     * the list finishEventSync receives.
     */
    private rx.Observable<List<CalendarItem>> syncCalendars(final List<CalendarItem> calendar, AccountItem account, final MailRepository mailRepository, final boolean isBackground, boolean isFirstSync) {
        return rx.Observable.from(calendar)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .flatMap((CalendarItem item) -> syncCalendar(mailRepository, account, isFirstSync, item))
                .filter(SyncDataService::isCalendarPresent)
                .toList()
                .concatMap((List<CalendarItem> calendars) -> syncCalendarsIfAny(account, mailRepository, isBackground, calendars));
    }

    /**
     * The isFirstSync value from syncCalendars arrives here, and in syncCalendarDelta, as
     * isBackground. It is true in the first round and false in later rounds.
     */
    private rx.Observable<CalendarItem> syncCalendar(MailRepository mailRepository, AccountItem account, boolean isBackground, CalendarItem calendar) {
        return syncCalendarDelta(mailRepository, calendar, account, isBackground)
                .map((Boolean hasChanges) -> filterCalendar(calendar, hasChanges));
    }

    /**
     * Maps a calendar with no further pages to null, and isCalendarPresent drops it from the next
     * round.
     */
    private static CalendarItem filterCalendar(CalendarItem calendar, Boolean hasChanges) {
        return hasChanges ? calendar : null;
    }

    private static Boolean isCalendarPresent(CalendarItem calendar) {
        return calendar != null;
    }

    private rx.Observable<List<CalendarItem>> syncCalendarsIfAny(AccountItem account, MailRepository mailRepository, boolean isBackground, List<CalendarItem> sync) {
        if (sync.isEmpty()) return rx.Observable.just(sync);
        return syncCalendars(sync, account, mailRepository, isBackground, false);
    }

    /**
     * For each series master of the account, occurrences last modified before the master are
     * deleted locally, with one transaction per master that has occurrences. Example: a master at
     * 10:00 removes an occurrence at 09:00 and keeps one at 11:00.
     */
    private void removeOldSeriesEvents(AccountItem account) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmResults<EventRecord> seriesList = realm.where(EventRecord.class)
                .equalTo("type", OutlookField.Event.Type.SERIES_MASTER)
                .equalTo("accountId", account.getId())
                .findAll();
        if (seriesList.isEmpty()) {
            realm.close();
            return;
        }
        for (EventRecord series: seriesList) {
            RealmResults<EventRecord> occurrences = realm.where(EventRecord.class)
                    .equalTo("seriesMasterId", series.getId())
                    .findAll();
            if (occurrences.isEmpty()) continue;
            realm.beginTransaction();
            for (int i = 0; i < occurrences.size(); i++) {
                EventRecord event = occurrences.get(i);
                long occurrenceTime = DateUtils2.toMillis(event.getLastModifiedDateTime());
                long seriesTime = DateUtils2.toMillis(series.getLastModifiedDateTime());
                if (occurrenceTime < seriesTime) {
                    Log.i("deleteEvent", event.getSubject() + " " + DateUtils2.formatDateTime(event.getStart().getDateTime(), Constant.getFormatEventDate()));
                    event.deleteLocal();
                }
            }
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * The state rewrite below applies only in the first round of syncCalendars, because that is
     * when this flag is true. Later rounds use the next link stored by storeEventLinks.
     */
    private rx.Observable<Boolean> syncCalendarDelta(MailRepository repository, CalendarItem calendar, AccountItem account, boolean isBackground) {
        String state = SyncStateManager.getCalendarSyncState(account.getId(), calendar.id);
        String currentTime = DateUtils2.format(Calendar.getInstance().getTime(), DateUtils2.getDateFormat(this));
        String lastSync = AccountUtil.getLastEventSyncDate(account.getId());
        // When a last sync date is stored and the freshly formatted current time differs from it,
        // the delta token in the stored calendar state is appended to the account's calendar delta
        // URL, and that replaces the stored state for this request. With no token, the stored
        // state is used unchanged.
        if (isBackground && !TextUtils.isEmpty(lastSync) && !TextUtils.equals(currentTime, lastSync)) {
            String deltaToken = LinkUtils.getDeltaToken(state);
            if (!TextUtils.isEmpty(deltaToken)) {
                deltaToken = SyncStateManager.getCalendarDeltaUrl(account.getId()) + deltaToken;
                state = deltaToken;
            }
        }
        Log.e(TAG, "SyncCalendar for " + calendar.name + " " + state);
        final String syncState = state;
        return MailHelper.requestWithToken(token -> requestCalendarSync(repository, calendar, syncState, token), account, repository)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .doOnNext((ListEventVO result) -> applyCalendarChanges(account, calendar, repository, result))
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.EVENT))
                .map((ListEventVO result) -> hasMoreEventPages(calendar, result));
    }

    static rx.Observable<ListEventVO> requestCalendarSync(MailRepository mailRepository, CalendarItem calendar, String syncState, TokenItem token) {
        return mailRepository.syncCalendarEvents(token, calendar.id, syncState);
    }

    /**
     * Change entries are collected for deletion. Series masters are written at once. Exceptions
     * and occurrences resolve their master and are stored by linkSeriesOccurrence. Other events
     * are upserted in one batch with reminders scheduled. Deletions run in the same transaction as
     * that batch.
     */
    private void applyCalendarChanges(AccountItem account, CalendarItem calendar, MailRepository repository, ListEventVO result) {
        List<EventRecord> calendarRecords = new ArrayList<>();
        List<EventVO> changeCalendarRecords = new ArrayList<>();
        List<String> masterEventIds = new ArrayList<>();

        for (EventVO event: result.values) {
            if (event.isChangeItem()) {
                changeCalendarRecords.add(event);
                continue;
            }
            EventRecord calendarRecord = new EventRecord(event, account.getId(), calendar.id);
            if (TextUtils.equals(calendarRecord.getType(), OutlookField.Event.Type.SERIES_MASTER)) {
                io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(calendarRecord);
                realm.commitTransaction();
                realm.close();
            } else if (TextUtils.equals(calendarRecord.getType(), OutlookField.Event.Type.SERIES_EXCEPTION) || TextUtils.equals(calendarRecord.getType(), OutlookField.Event.Type.SERIES_OCCURRENCE)) {
                // Each occurrence or exception is saved by linkSeriesOccurrence from this
                // subscription, not by the batch write below.
                rx.Observable.just(calendarRecord)
                        .flatMap((EventRecord record) -> syncCalendarRecurrence(account, repository, masterEventIds, calendar, record))
                        .subscribe((String masterId) -> linkSeriesOccurrence(calendarRecord, event, masterId), SyncDataService::onCalendarChangesError);
            } else {
                calendarRecords.add(calendarRecord);
                NotificationUtils.scheduleEventReminder(calendarRecord);
            }
        }
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        if (!calendarRecords.isEmpty()) {
            Log.e("SyncCalendars", "Update " + calendarRecords.size());
            realm.copyToRealmOrUpdate(calendarRecords);
        }
        if (!changeCalendarRecords.isEmpty()) {
            Log.e("SyncCalendars", "Deleted " + changeCalendarRecords.size());
            for (EventVO event: changeCalendarRecords) {
                // Only "deleted" entries act. Deleting a series master also deletes its
                // occurrences and cancels their reminders.
                switch (event.changedType) {
                    case "deleted":
                        String itemId = event.getChangedId();
                        EventRecord calendarRecord = realm.where(EventRecord.class)
                                .equalTo("id", itemId)
                                .findFirst();
                        if (calendarRecord != null) {
                            if (TextUtils.equals(calendarRecord.getType(), OutlookField.Event.Type.SERIES_MASTER)) {
                                RealmResults<EventRecord> occurrences = realm.where(EventRecord.class)
                                        .equalTo("seriesMasterId", itemId)
                                        .findAll();
                                for (EventRecord occurrence: occurrences) {
                                    NotificationUtils.cancelEventReminder(new EventItem(occurrence));
                                }
                                occurrences.deleteAllFromRealm();
                                calendarRecord.deleteFromRealm();
                            } else {
                                NotificationUtils.cancelEventReminder(new EventItem(calendarRecord));
                                calendarRecord.deleteFromRealm();
                            }
                        }
                        // Pending actions for the id are removed inside the open transaction, even
                        // when no local record existed.
                        removeEventActionsInRealm(realm, itemId);
                        break;
                    default:
                        break;
                }
            }
        }
        realm.commitTransaction();
        realm.close();
        // Stored or removed events reach the watch with its next data sync.
        if (!result.values.isEmpty()) {
            nl.branorio.checkforhotmail.module.wear.WearService.syncData(getApplicationContext());
        }
    }

    /**
     * The false isChanges flag lets repeated masters through, so every occurrence of a series gets
     * linked to its master.
     */
    private rx.Observable<String> syncCalendarRecurrence(AccountItem account, MailRepository repository, List<String> masterEventIds, CalendarItem calendar, EventRecord item) {
        return syncRecurrenceEvents(account, repository, masterEventIds, item.getSeriesMasterId(), calendar.id, false);
    }

    /**
     * Nothing is stored unless the master is present locally. An occurrence takes the master's
     * time zones and becomes a copy of the master with its own id, change key, type and times. An
     * exception is linked to the master and given its last-modified time, so removeOldSeriesEvents
     * does not prune it, because equal times are not "older".
     */
    private static void linkSeriesOccurrence(EventRecord item, EventVO occurrenceVo, String id) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        EventRecord master = realm.where(EventRecord.class)
                .equalTo("id", id)
                .equalTo("type", OutlookField.Event.Type.SERIES_MASTER)
                .findFirst();
        if (master != null) {
            if (TextUtils.equals(item.getType(), OutlookField.Event.Type.SERIES_OCCURRENCE)) {
                // The time zones are written into the VO first, so the TimeEntity built from it
                // carries the master's zone.
                occurrenceVo.start.timeZone = master.getStart().getTimeZone();
                item.setStart(new TimeEntity(occurrenceVo.start));
                occurrenceVo.end.timeZone = master.getEnd().getTimeZone();
                item.setEnd(new TimeEntity(occurrenceVo.end));
                EventRecord occurrence = master.copyAsOccurrence(item.getId(), item.getChangeKey(), item.getType(), item.getSeriesMasterId(), item.getStart(), item.getEnd());
                NotificationUtils.scheduleEventReminder(occurrence);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(occurrence);
                realm.commitTransaction();
            } else if (TextUtils.equals(item.getType(), OutlookField.Event.Type.SERIES_EXCEPTION)) {
                item.setSeriesMaster(master);
                item.setLastModifiedDateTime(master.getLastModifiedDateTime());
                NotificationUtils.scheduleEventReminder(item);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(item);
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    static void onCalendarChangesError(Throwable t) {
        Log.e("SyncCalendars", "Error" + t.getMessage(), t);
    }

    private Boolean hasMoreEventPages(CalendarItem calendar, ListEventVO result) {
        return storeEventLinks(calendar, result);
    }

    /**
     * Links are kept per calendar. A next link wins and means another round. A delta link is saved
     * for the next background delta.
     */
    private boolean storeEventLinks(CalendarItem calendar, ListEventVO result) {
        boolean hasNext = false;
        if (!TextUtils.isEmpty(result.nextLink)) {
            String nextLink = LinkUtils.getRelativeLink(result.nextLink);
            SyncStateManager.setCalendarNextLink(calendar.id, nextLink);
            hasNext = true;
        } else if (!TextUtils.isEmpty(result.deltaLink)) {
            String nextLink = LinkUtils.getRelativeLink(result.deltaLink);
            SyncStateManager.setCalendarDeltaLink(calendar.id, nextLink);
        }
        return hasNext;
    }

    /**
     * Ids are deduplicated with a set, so their order is lost. When there are no actions,
     * syncEventsById returns early and sends no UI update.
     */
    private void syncPendingEvents() {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmResults<EventAction> actionsList = realm.where(EventAction.class).findAll();
        Set<String> itemsId = new HashSet<>();
        for (EventAction action: actionsList) {
            itemsId.add(action.getEventId());
        }
        realm.close();
        List<String> items = new ArrayList<>(itemsId);
        syncEventsById(items);
    }

    /**
     * The calendar list is replaced on the Android main thread and then saved through AccountUtil.
     * A failure leaves the stored calendars unchanged.
     */
    private void syncCalendarList(AccountItem account) {
        MailRepository mailRepository = getMailRepository();
        MailHelper.requestWithToken(token -> requestCalendars(mailRepository, token), account, mailRepository)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((ListCalendarVO result) -> storeCalendars(account, result))
                .subscribe(SyncDataService::onCalendarsSuccess, SyncDataService::onCalendarListError);
    }

    private static rx.Observable<ListCalendarVO> requestCalendars(MailRepository mailRepository, TokenItem token) {
        return mailRepository.getAllCalendarsBeta(token);
    }

    /**
     * Clearing before setCalendars leaves no calendar from the old list in the account.
     */
    private static void storeCalendars(AccountItem account, ListCalendarVO result) {
        account.getCalendars().clear();
        account.setCalendars(result.values);
        AccountUtil.save(account);
    }

    private static void onCalendarsSuccess(ListCalendarVO result) {
        Log.e(TAG, "SyncCalendar Success");
    }

    static void onCalendarListError(Throwable t) {
        Log.e(TAG, "SyncCalendar Error " + t.getMessage(), t);
    }

    /**
     * Queues one intent per storage account, so each storage syncs in its own onHandleIntent call.
     */
    private void syncStorages() {
        ProfileItem profile = AccountUtil.getProfile();
        if (profile == null) return;
        for (AccountStorageItem storage : profile.getAccountStorages()) {
            queueAccountStorageSync(this, storage.getId());
        }
    }

    private void syncStorage(AccountStorageItem account) {
        Log.e(TAG, "SyncStorage for " + account.getId());
        MailRepository mailRepository = getMailRepository();
        syncStorageItem(mailRepository, account)
                .subscribe(SyncDataService::onStorageSuccess, SyncDataService::onStorageError);
    }

    private static void onStorageSuccess(Boolean hasMore) {
        Log.e(TAG, "SyncStorage success ");
    }

    static void onStorageError(Throwable t) {
        Log.e(TAG, "SyncStorage error " + t.getMessage(), t);
    }

    /**
     * Fetches and stores one page, then repeats within the same intent while a next link exists.
     * Example: pages P1 (next), P2 (next) and P3 (delta) make three requests, and the stream ends
     * after P3 with false.
     */
    private rx.Observable<Boolean> syncStorageItem(MailRepository mailRepository, AccountStorageItem account) {
        return fetchStorageChanges(mailRepository, account)
                .compose(RxUtils.applySchedulers(RxUtils.SchedulerType.DRIVE))
                .concatMap((Boolean hasChanges) -> syncStorageIfChanged(mailRepository, account, hasChanges));
    }

    private rx.Observable<Boolean> syncStorageIfChanged(MailRepository mailRepository, AccountStorageItem account, Boolean hasChanges) {
        if (hasChanges) return syncStorageItem(mailRepository, account);
        return rx.Observable.just(hasChanges);
    }

    /**
     * The state is read again in every round, so the next link saved by the previous round is what
     * the following request uses.
     */
    private rx.Observable<Boolean> fetchStorageChanges(MailRepository mailRepository, AccountStorageItem account) {
        String syncState = SyncStateManager.getStorageSyncState(account.getId());
        Log.e(TAG, "SyncStorage for " + syncState);
        return MailHelper.requestWithToken(token -> requestStorageSync(mailRepository, syncState, token), account, mailRepository)
                .doOnNext((OneDriveStorageVO result) -> storeStorageChanges(account, result))
                .map((OneDriveStorageVO result) -> storeStoragePage(account, result));
    }

    static rx.Observable<OneDriveStorageVO> requestStorageSync(MailRepository mailRepository, String syncState, TokenItem token) {
        return mailRepository.syncStorage(token, syncState);
    }

    private void storeStorageChanges(AccountStorageItem account, OneDriveStorageVO result) {
        storeStorageFiles(account.getId(), result);
    }

    private Boolean storeStoragePage(AccountStorageItem account, OneDriveStorageVO result) {
        return saveStorageLinks(account.getId(), result);
    }

    /**
     * A next link means another round. A delta link ends the rounds and is saved for the next
     * sync.
     */
    private boolean saveStorageLinks(String accountId, OneDriveStorageVO folders) {
        boolean hasNext = false;
        if (!TextUtils.isEmpty(folders.nextLink)) {
            SyncStateManager.setStorageNextLink(accountId, LinkUtils.getRelativeLink(folders.nextLink));
            hasNext = true;
        } else if (!TextUtils.isEmpty(folders.deltaLink)) {
            SyncStateManager.setStorageDeltaLink(accountId, LinkUtils.getRelativeLink(folders.deltaLink));
        }
        return hasNext;
    }

    /**
     * Only page entries that match an already cached file of this account are handled. Deleted
     * ones are removed through CachedOneDriveFile.deleteAll. Ones whose content hash changed are
     * skipped. The rest are upserted in one transaction.
     */
    private void storeStorageFiles(String accountId, OneDriveStorageVO oneDrive) {
        List<StorageVO> list = matchStorageFiles(accountId, oneDrive.values);

        List<CachedOneDriveFile> items = new ArrayList<>();
        List<StorageVO> deletedItems = new ArrayList<>();

        for (StorageVO item : list) {
            if (item.deleted != null) {
                deletedItems.add(item);
            } else {
                if (item.isSyncDownload) continue;
                items.add(new CachedOneDriveFile(item, accountId));
            }
        }
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        if (!items.isEmpty()) {
            Log.e("SyncStorage", "Update " + items.size());
            realm.copyToRealmOrUpdate(items);
        }
        if (!deletedItems.isEmpty()) {
            Log.e("SyncStorage", "Deleted " + deletedItems.size());
            List<String> ids = new ArrayList<>();
            for (StorageVO storageVO : deletedItems) {
                ids.add(storageVO.id);
            }
            CachedOneDriveFile.deleteAll(realm.where(CachedOneDriveFile.class)
                    .in("id", ids.toArray(new String[ids.size()]))
                    .findAll());
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Each cached file of the account that has a file part is matched by id to a page entry. A
     * differing SHA-1 hash marks the entry isSyncDownload when both hashes exist. Each match moves
     * from the input list to the result, so every page entry is matched at most once. An empty
     * cache returns an empty list.
     */
    private List<StorageVO> matchStorageFiles(String accountId, List<StorageVO> oneDrive) {
        List<StorageVO> list = new ArrayList<>();

        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmResults<CachedOneDriveFile> storageItems = realm.where(CachedOneDriveFile.class)
                .equalTo("accountId", accountId)
                .isNotNull("file")
                .findAll();
        if (storageItems.isEmpty()) {
            realm.close();
            return list;
        }
        for (int i = 0; i < storageItems.size(); i++) {
            CachedOneDriveFile fileItem = storageItems.get(i);
            for (int j = 0; j < oneDrive.size(); j++) {
                StorageVO storage = oneDrive.get(j);
                if (!TextUtils.equals(fileItem.getId(), storage.id)) continue;
                // getFile() is non-null because of the isNotNull query, but the server file, its
                // hashes and the cached hashes must all be present before the hashes are compared.
                if (storage.file != null && storage.file.hashes != null && fileItem.getFile().getHashes() != null &&
                        !TextUtils.equals(fileItem.getFile().getHashes().getSha1Hash(), storage.file.hashes.sha1Hash)) {
                    storage.isSyncDownload = true;
                }
                list.add(storage);
                // Removes the entry from the caller's list, which is the page's values list, so
                // later cached files scan fewer entries.
                oneDrive.remove(storage);
                break;
            }
        }
        realm.close();
        return list;
    }
}
