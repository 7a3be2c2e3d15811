/*
 * Downloads message attachments one at a time from an Android service that can be both started and
 * bound, and shows their progress as notifications. Callers use startDownload or startDownloads,
 * which pack each request into intent extras. onStartCommand turns a type-1 intent into a
 * DownloadTask, which either runs at once or waits in pendingTasks. runDownload gets a token for
 * the account, fetches the attachment with Ion, saves it and tells the bound listener. Each task
 * that ends, whether it succeeded or failed, goes through processNextTask, which starts the next
 * queued task or leaves the foreground. currentTask, the downloading flag and the queue are shared
 * by these callbacks.
 */
package nl.branorio.checkforhotmail.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;
import com.koushikdutta.ion.Ion;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.analytics.ApiException;
import nl.branorio.checkforhotmail.util.NetworkUtils;

public class DownloadService extends Service {

  /**
   * Per-task notification ids start at 1001, above 1000, which is the fixed id for the foreground
   * notification and the live progress notification.
   */
  private AtomicInteger notificationIdCounter = new AtomicInteger(1001);

  private final IBinder binder = new LocalBinder();
  private DownloadListener listener;
  /**
   * True while a task runs in the foreground; while it is set, new single downloads are queued
   * instead of started.
   */
  private boolean downloading = false;
  private DownloadTask currentTask;
  /**
   * Tasks waiting behind currentTask, taken in arrival order by processNextTask.
   */
  private List<DownloadTask> pendingTasks = new ArrayList<>();

  /**
   * Sends one single-download intent per attachment, each with openAfterDownload false; the
   * service drops duplicates and queues the rest.
   */
  public static void startDownloads(Context context, String accountId, String conversationId,
      String messageId, int position, List<AttachmentItem> attachmentItems) {
    for (AttachmentItem attachmentItem : attachmentItems) {
      DownloadService.startDownload(context, accountId, conversationId, messageId,
          position, attachmentItem, false);
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  /**
   * Builds a type-1 intent carrying the account, conversation, message, list position and the
   * attachment as a Parcelable, starts the service with it and returns the intent; the extra keys
   * must match those read in handleSingleDownload.
   */
  public static Intent startDownload(Context context, String accountId, String conversationId,
      String messageId, int position, AttachmentItem attachmentItem, boolean openAfterDownload) {
    Intent i = new Intent(context, DownloadService.class);
    Bundle args = new Bundle();
    args.putInt("type", 1);
    args.putBoolean("extra_open", openAfterDownload);
    args.putString("extra_account_id", accountId);
    args.putString("extra_conversation_id", conversationId);
    args.putString("extra_message_id", messageId);
    args.putInt("extra_position_att", position);
    args.putParcelable("extra_single_data", attachmentItem);
    i.putExtras(args);
    context.startService(i);
    return i;
  }

  public @Override int onStartCommand(Intent intent, int flags, int startId) {
    handleIntent(intent);
    return super.onStartCommand(intent, flags, startId);
  }

  private void handleIntent(Intent intent) {
    // Intents with no type, or arriving while NetworkUtils.isConnected() is false, are only logged
    // and do nothing.
    if (intent != null && intent.hasExtra("type") && NetworkUtils.isConnected()) {
      int type = intent.getIntExtra("type", -1);
      Log.e("handleIntent: ", String.valueOf(type));
      // Type 1 is a single attachment and type 2 goes to the batch handler; any other value falls
      // through and does nothing.
      switch (type) {
        case 1:
          handleSingleDownload(intent);
          break;
        case 2:
          this.handleBatchRequest(intent);
          break;
      }
    } else {
      Log.e("DownloadService", "Offline or No data");
    }
  }

  /**
   * The request is made only when the Observable is subscribed, and the task is emitted once the
   * file has been saved.
   */
  private rx.Observable<DownloadTask> createDownloadObservable(DownloadTask attachmentUrlTask,
      TokenItem token) {
    return rx.Observable.create(subscriber -> fetchAttachment(attachmentUrlTask, token, subscriber));
  }

  /**
   * Hands MailHelper.withAccount a step from a token to the download Observable, so the request
   * runs with whatever token it supplies for the account.
   */
  public rx.functions.Func1<TokenItem, rx.Observable<DownloadTask>> createDownloadFunction(
      DownloadTask attachmentUrlTask) {
    return token -> createDownloadObservable(attachmentUrlTask, token);
  }

  private void fetchAttachment(DownloadTask task, TokenItem tokenItem,
      rx.Subscriber<? super DownloadTask> subscriber) {
    AttachmentItem item = task.getAttachment();
    // The Authorization header carries the token value as returned; the body is parsed into
    // AttachmentItemVO, and the response is kept so its HTTP status can be checked.
    Ion.with(this)
        .load("GET",
            buildAttachmentUrl(tokenItem.getAccountType(), task.messageId, item.id))
        .setHeader("Authorization", tokenItem.getToken())
        .progress((downloaded, total) -> updateProgress(item, task, downloaded, total))
        .as(AttachmentItemVO.class)
        .withResponse()
        .setCallback((exception, response) -> handleResponse(subscriber, item, task, exception, response));
  }

  /**
   * Progress always goes to the shared notification 1000 and is measured against the attachment's
   * recorded size, not the total that Ion reports.
   */
  private void updateProgress(AttachmentItem item, DownloadTask task,
      long last, long total) {
    notifyProgressBytes(1000, item.name, last, item.size, task);
  }

  private void handleResponse(rx.Subscriber<? super DownloadTask> subscriber, AttachmentItem item,
      DownloadTask task, Exception e, com.koushikdutta.ion.Response<AttachmentItemVO> tResponse) {
    // A transport failure or a missing response is reported with the underlying cause when there
    // is one, and otherwise with a generic exception.
    if (e != null || tResponse == null) {
      subscriber.onError(e == null ? new Exception("No response")
          : e.getCause() != null ? e.getCause() : e);
      subscriber.onCompleted();
    } else {
      // A non-2xx status such as 401 is reported as an ApiException carrying the status, so
      // nothing is saved.
      int code = tResponse.getHeaders().code();
      if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
        subscriber.onError(new ApiException(code, tResponse.getHeaders().message()));
        subscriber.onCompleted();
      } else {
        // The parsed body is merged into the attachment, which is then marked as not downloading
        // and given its local file path before being written to storage; the task is emitted only
        // after saveAttachment returns.
        item.update(tResponse.getResult());
        item.isDownloading = false;
        item.downloadedFile = FileUtils.getDownloadedFile(item, null);

        FileUtils.saveAttachment(this, item);
        subscriber.onNext(task);
        subscriber.onCompleted();
      }
    }
  }

  /**
   * currentTask is set first so that isDuplicate sees it. If the account cannot be found, the task
   * is marked failed in its own notification and the queue moves on.
   */
  private void runDownload(DownloadTask task) {
    this.currentTask = task;
    AccountItem account = AccountUtil.findAccount(task.accountId);
    if (account == null) {
      showNotification(task.getNotificationId(), task.getAttachment().name, -1, task);
      processNextTask(task);
      return;
    }
    // If a download already runs, the service is already in the foreground and notification 1000
    // is only updated; otherwise startForeground is called with it.
    Notification notification = buildNotification(task.getAttachment().name, 0, task);
    if (downloading) {
      showNotification(1000, task.getAttachment().getName(), 0, task);
    } else {
      downloading = true;
      startForeground(1000, notification);
    }

    MailRepository repository = getRepository();
    // The token lookup and the fetch are subscribed on the IO scheduler; success, error and
    // completion each route back into this service.
    MailHelper.withAccount(createDownloadFunction(task), account, repository)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(this::onDownloadSucceeded,
            throwable -> onDownloadError(task, throwable),
            () -> onTaskFinished(task));
  }

  /**
   * The result goes under the task's own notification id, whose notification carries the open-file
   * action; the listener is told only when one is set.
   */
  final void onDownloadSucceeded(DownloadTask task) {
    showNotification(task.getNotificationId(), task.getAttachment().name, 100, task);
    if (listener != null) {
      listener.onDownloaded(task);
    }
  }

  private void onDownloadError(DownloadTask task, Throwable e) {
    showNotification(task.getNotificationId(), task.getAttachment().name, -1, task);
    processNextTask(task);
  }

  final void onTaskFinished(DownloadTask task) {
    processNextTask(task);
  }

  /**
   * With the queue empty, the state is cleared, notification 1000 is removed and the service
   * leaves the foreground. Otherwise the next task's queued notification is cancelled, because
   * runDownload shows its progress under 1000.
   */
  private void processNextTask(DownloadTask task) {
    if (pendingTasks.isEmpty()) {
      currentTask = null;
      downloading = false;
      cancelNotification(1000);
      stopForeground(true);
    } else {
      DownloadTask nextTask = pendingTasks.remove(0);
      cancelNotification(nextTask.getNotificationId());
      runDownload(nextTask);
    }
  }

  private void handleSingleDownload(Intent intent) {
    // All five extras must be present; otherwise the intent is only logged.
    if (intent.hasExtra("extra_account_id")
        && intent.hasExtra("extra_message_id")
        && intent.hasExtra("extra_single_data")
        && intent.hasExtra("extra_conversation_id")
        && intent.hasExtra("extra_position_att")) {

      boolean openAfterDownload = intent.getBooleanExtra("extra_open", false);
      String accountId = intent.getStringExtra("extra_account_id");
      String conversationId = intent.getStringExtra("extra_conversation_id");
      String messageId = intent.getStringExtra("extra_message_id");
      int position = intent.getIntExtra("extra_position_att", -1);
      AttachmentItem item = intent.getParcelableExtra("extra_single_data");

      // An id is taken from the counter even if the task is dropped just below; for example, the
      // first two requests get 1001 and 1002.
      DownloadTask task =
          new DownloadTask(accountId, conversationId, messageId, position, nextNotificationId(),
              item, openAfterDownload);
      // A task that matches the running task or a queued one is dropped, and so is one whose
      // position came back as the -1 default.
      if (isDuplicate(task) || position == -1) {
        return;
      }
      // A queued task shows a 0% notification under its own id until processNextTask starts it.
      if (downloading) {
        pendingTasks.add(task);
        showNotification(task.getNotificationId(), task.getAttachment().getName(), 0, task);
      } else {
        runDownload(task);
      }
    } else {
      Log.e("downloadMultipleCase", "No data");
    }
  }

  /**
   * Tasks count as the same when matches finds equal attachment, message and conversation ids.
   */
  private boolean isDuplicate(DownloadTask task) {
    if (currentTask != null && task.matches(currentTask)) return true;
    if (!pendingTasks.isEmpty()) {
      for (DownloadTask pendingTask : pendingTasks) {
        if (pendingTask.matches(task)) {
          return true;
        }
      }
    }

    return false;
  }

  private void handleBatchRequest(Intent intent) {
    // Batch requests are not handled.
  }

  public interface DownloadListener {
    void onDownloaded(DownloadTask task);
  }

  private void notifyProgressBytes(int notificationId, String name, long onceDownloaded,
      long total, DownloadTask task) {
    // Example: a 3000-byte attachment gives expectedSize 4000, so 2000 bytes received shows 50%.
    long expectedSize = (4 * total) / 3; // expected transfer size: 4/3 of the attachment size
    int percentDownloaded = expectedSize > 0 ? (int) ((100 * onceDownloaded) / expectedSize) : 0;

    // Progress is capped at 99 so that a download still in progress never reads as complete,
    // because buildNotification treats 100 as done and the byte count can exceed the expected
    // size.
    showNotification(notificationId, name, percentDownloaded <= 99 ? percentDownloaded : 99,
        task);
  }

  /**
   * @param notificationId notification-id to display
   * @param name attachment name need download
   * @param progressPercent -1 : error -- 100: downloaded -- 0 < progress < 100: percent downloaded
   */
  private void showNotification(int notificationId, String name, int progressPercent,
      DownloadTask task) {
    Notification notification = buildNotification(name, progressPercent, task);
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, notification);
  }

  private void cancelNotification(int notificationId) {
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);
  }

  /**
   * Progress 100 or -1 gives a finished notification that can be dismissed and is titled with the
   * bare name; any other value gives an ongoing notification titled through text_download_file and
   * showing a percentage.
   */
  private Notification buildNotification(String name, int progress, DownloadTask task) {
    boolean isCompleted = progress == 100;
    boolean isError = progress == -1;
    String title =
        isCompleted || isError ? name : getString(R.string.text_download_file, name);

    android.support.v4.app.NotificationCompat.Builder builder =
        new android.support.v4.app.NotificationCompat.Builder(this)
        .setContentTitle(title)
        .setSmallIcon(isCompleted ? android.R.drawable.stat_sys_download_done
            : isError ? android.R.drawable.stat_notify_error
                : android.R.drawable.stat_sys_download)
        .setOngoing(!(isCompleted || isError))
        .setPriority(Notification.PRIORITY_LOW)
        .setAutoCancel(isCompleted || isError);

    if (isCompleted) {
      builder.setContentText(getString(R.string.text_download_complete));
    } else if (isError) {
      builder.setContentText(getString(R.string.error_failure_on_download_file));
    } else {
      builder.setContentText(progress + "%");
    }

    if (!(isCompleted || isError)) {
      // At 0 the bar is indeterminate; above 0 it shows progress out of 100.
      builder.setProgress(progress == 0 ? 0 : 100, progress, progress == 0);
    }
    // A completed notification opens the saved file. The task's notification id is used as the
    // PendingIntent request code so that each task keeps its own intent, and FLAG_CANCEL_CURRENT
    // replaces any earlier intent with that code.
    if (isCompleted) {
      AttachmentItem item = task.getAttachment();
      Intent targetIntent =
          FileUtils.createOpenIntent(this, item.downloadedFile, item.contentType);
      PendingIntent pendingIntent =
          PendingIntent.getActivity(this, task.getNotificationId(), targetIntent,
              PendingIntent.FLAG_CANCEL_CURRENT);
      builder.setContentIntent(pendingIntent);
    }
    NotificationHelper.setChannel(builder,
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE),
        NotificationHelper.channelId);
    return builder.build();
  }

  private int nextNotificationId() {
    return notificationIdCounter.getAndIncrement();
  }

  private MailRepository getRepository() {
    return ((AmosApplication) getApplicationContext()).getComponent().getMailRepository();
  }

  /**
   * GMAIL accounts use the Gmail messages path and every other account type falls to the Outlook
   * path; either URL then passes through ApiUrls.rewrite.
   */
  private String buildAttachmentUrl(AccountType accountType, String messageId, String attachId) {
    String baseUrl;
    switch (accountType) {
      case GMAIL:
        baseUrl = "https://www.googleapis.com/gmail/v1/users/me/messages/" + messageId
            + "/attachments/" + attachId;
        break;
      default:
        baseUrl = "https://outlook.office.com/api/v2.0/me/messages/" + messageId
            + "/attachments/" + attachId;
        break;
    }

    return ApiUrls.rewrite(baseUrl);
  }

  /**
   * Lets a bound client in the same process reach the service, for example to call setListener.
   */
  public class LocalBinder extends Binder {
    public DownloadService getService() {
      return DownloadService.this;
    }
  }

  /**
   * One queued or running download; as an inner class, each task holds a reference to the service.
   */
  public class DownloadTask {
    private boolean openAfterDownload = false;
    private String accountId;
    private String conversationId;
    private String messageId;
    private int position;
    private int notificationId;
    private AttachmentItem attachment;

    public boolean isOpenAfterDownload() {
      return openAfterDownload;
    }

    public DownloadTask(String accountId, String conversationId, String messageId, int position,
        int notificationId, AttachmentItem attachment,
        boolean openAfterDownload) {
      this.accountId = accountId;
      this.conversationId = conversationId;
      this.messageId = messageId;
      this.position = position;
      this.notificationId = notificationId;
      this.attachment = attachment;
      this.openAfterDownload = openAfterDownload;
    }

    public String getMessageId() {
      return messageId;
    }

    public int getNotificationId() {
      return notificationId;
    }

    public AttachmentItem getAttachment() {
      return attachment;
    }

    public String getConversationId() {
      return conversationId;
    }

    public int getPosition() {
      return position;
    }

    /**
     * Identity ignores account, position and notification id; the attachment, message and
     * conversation ids of the task passed in must be non-null.
     */
    public boolean matches(DownloadTask task) {
      return task.getAttachment().id.equals(getAttachment().id)
          && task.getMessageId().equals(getMessageId())
          && task.getConversationId().equals(getConversationId());
    }
  }
}
