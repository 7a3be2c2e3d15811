/*
 * Uploads local files to a cloud drive from a background Android service, one task at a time,
 * sending each file as sequential HTTP PUT chunks to an upload session URL. The static starters
 * send an intent whose "type" extra selects a new upload, one stored SyncFile, or every stored
 * SyncFile. handleIntent turns that into UploadTask objects and passes them to enqueue, which
 * drops duplicates, starts the task or parks it in pendingTasks. finishTask then starts the next
 * task or leaves the foreground state. For sync tasks, a successful upload deletes the local file
 * and its SyncFile record unless the record's version has moved on, in which case the file is
 * queued again.
 */
package nl.branorio.checkforhotmail.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alphamailapps.connectmailforoutlook.R;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;
import io.realm.RealmResults;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.drive.UploadResponseVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.UploadSessionVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.db.drive.SyncFile;
import nl.branorio.checkforhotmail.notification.NotificationHelper;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.NetworkUtils;

/**
 * Service that uploads the file in background.
 * Features:</br>
 * - Upload the file in chunks.</br>
 * - Show uploading progress in notification.</br>
 * - Queue other uploading files.</br>
 */

public class UploadService extends Service {

    /**
     * Values for the "type" intent extra that handleIntent switches on.
     */
    private static final int SERVICE_ACTION_UPLOAD_NEW = 591;
    private static final int SERVICE_ACTION_UPLOAD_SYNC = 592;
    private static final int SERVICE_ACTION_UPLOAD_ALL = 593;

    /**
     * Ids start at 101 so per-task notification ids stay above the fixed id 100 used for the
     * foreground notification.
     */
    private AtomicInteger taskIdCounter = new AtomicInteger(101);
    /**
     * True from the first startTask until finishTask finds the queue empty; it decides whether
     * enqueue queues or starts a task, and whether startTask must call startForeground.
     */
    private boolean uploading = false;
    private UploadTask currentTask;
    /**
     * Maps each chunk's byte offset to the bytes reported sent for that chunk, so finished chunks
     * keep counting toward the total; cleared in finishTask between tasks.
     */
    private Map<Long, Long> uploadedBytes = new HashMap<>();
    /**
     * FIFO queue of waiting tasks; finishTask takes from the head.
     */
    private List<UploadTask> pendingTasks = new ArrayList<>();

    /**
     * Starts the service only when at least one SyncFile row exists; on Android O and later it
     * uses startForegroundService, so handleIntent and startTask must reach startForeground.
     */
    public static void startIfPending(Context context) {
        Realm realm = Realm.getDefaultInstance();
        boolean hasPending = realm.where(SyncFile.class).count() > 0;
        realm.close();
        if (hasPending) {
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("type", SERVICE_ACTION_UPLOAD_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static void startSync(Context context, String syncFileId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("type", SERVICE_ACTION_UPLOAD_SYNC);
        intent.putExtra("extra_sync_file_id", syncFileId);
        context.startService(intent);
    }

    public static void startUpload(Context context, String accountId, String pathFile, String folderId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("type", SERVICE_ACTION_UPLOAD_NEW);
        intent.putExtra("extra_account_id", accountId);
        intent.putExtra("extra_path_file", pathFile);
        intent.putExtra("extra_folder_id", folderId);
        context.startService(intent);
    }

    private int nextTaskId() {
        return taskIdCounter.getAndIncrement();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The null-intent check in handleIntent covers the system restarting the service without
        // an intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        // Offline or malformed requests queue nothing; stored SyncFile rows stay in Realm for a
        // later startIfPending.
        if (intent == null || !intent.hasExtra("type") || !NetworkUtils.isConnected()) {
            Log.e("UploadService", "Offline or No data");
            // A request sent through startForegroundService must still call startForeground even
            // when nothing is uploaded, so a placeholder on id 100 is shown and removed at once;
            // if uploading is true the service is already in the foreground.
            if (intent != null && intent.getIntExtra("type", -1) == SERVICE_ACTION_UPLOAD_ALL
                    && !uploading && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(100, buildNotification("", 0, false));
                stopForeground(true);
            }
            return;
        }
        switch (intent.getIntExtra("type", -1)) {
            case SERVICE_ACTION_UPLOAD_NEW:
                enqueueUpload(intent);
                break;
            case SERVICE_ACTION_UPLOAD_SYNC:
                enqueueSync(intent);
                break;
            case SERVICE_ACTION_UPLOAD_ALL:
                enqueueAllPending();
                break;
            default:
        }
    }

    /**
     * One task per stored SyncFile; tasks copy the record's fields, so closing Realm afterwards
     * leaves them usable, and mergeIfQueued absorbs files already queued or running.
     */
    private void enqueueAllPending() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SyncFile> pendingFiles = realm.where(SyncFile.class).findAll();
        for (SyncFile pendingFile : pendingFiles) {
            int taskId = nextTaskId();
            enqueue(new UploadTask(pendingFile, taskId));
        }
        realm.close();
    }

    private void enqueueSync(Intent intent) {
        String syncFileId = intent.getStringExtra("extra_sync_file_id");
        Realm realm = Realm.getDefaultInstance();
        SyncFile pendingFile = realm.where(SyncFile.class).equalTo("id", syncFileId).findFirst();
        if (pendingFile == null) {
            realm.close();
            return;
        }
        int taskId = nextTaskId();
        UploadTask task = new UploadTask(pendingFile, taskId);
        // The task already holds copies of the record's fields, so Realm can be closed before
        // enqueueing.
        realm.close();
        enqueue(task);
    }

    private void enqueueUpload(Intent intent) {
        String accountId = intent.getStringExtra("extra_account_id");
        String pathFile = intent.getStringExtra("extra_path_file");
        String folderId = intent.getStringExtra("extra_folder_id");
        int taskId = nextTaskId();
        enqueue(new UploadTask(accountId, taskId, pathFile, folderId));
    }

    /**
     * A waiting task gets its own notification at 0%, which buildNotification shows as an
     * indeterminate bar; finishTask cancels it by the same task id.
     */
    private void enqueue(UploadTask task) {
        boolean handled = mergeIfQueued(task);
        if (handled) {
            return;
        }
        if (uploading) {
            pendingTasks.add(task);
            boolean isSync = task.hasFileId();
            File uploadFile = new File(task.path);
            showProgress(task.taskId, uploadFile.getName(), 0, isSync);
            Log.e("Service", "Wait " + task.taskId + " " + task.path);
        } else {
            startTask(task);
        }
    }

    /**
     * @return True if merged or discarded.
     */
    private boolean mergeIfQueued(UploadTask task) {
        // A plain upload matching the running task is dropped; a matching sync task is dropped
        // unless it carries a newer version. For example, running version 3 and incoming version 4
        // falls through and is queued, so the newer content uploads after the current pass.
        if (currentTask != null && task.equals(currentTask)) {
            if (!task.hasFileId() || task.version <= currentTask.version) {
                Log.e("Upload", "Is current task");
                return true;
            }
        }
        // A match in the queue always absorbs the new task; for sync tasks the queued version is
        // raised in place, e.g. queued version 2 plus incoming 5 leaves one queued task at version
        // 5.
        for (UploadTask pendingTask : pendingTasks) {
            if (!pendingTask.equals(task)) {
                continue;
            }
            if (pendingTask.hasFileId() && task.version > pendingTask.version) {
                pendingTask.version = task.version;
                Log.e("Upload", "Update current task");
            } else {
                Log.e("Upload", "Existing task");
            }
            return true;
        }
        return false;
    }

    private MailRepository getRepository() {
        return ((AmosApplication) getApplicationContext()).getComponent().getMailRepository();
    }

    /**
     * Sums the latest byte count of every chunk seen so far. Example: totalSize 10,000,000, chunk
     * at offset 0 reported 5,000,000 and chunk at offset 5,000,000 reported 1,000,000 give
     * 6,000,000, so 60%. Multiplying by 100 as a long before dividing avoids int overflow and
     * yields a whole percent.
     */
    private void updateProgress(int taskId, String filename, long start, long chunkTotalBytes, long totalSize, boolean isSync) {
        uploadedBytes.put(start, chunkTotalBytes);
        long totalUploaded = 0;
        for (long bytes : uploadedBytes.values()) {
            totalUploaded += bytes;
        }
        Log.e("Progress", start + "-" + chunkTotalBytes + " " + totalUploaded + "/" + totalSize);
        int progress = (int) (100l * totalUploaded / totalSize);
        showProgress(taskId, filename, progress, isSync);
    }

    private void showProgress(int taskId, String filename, int progress, boolean isSync) {
        Notification notification = buildNotification(filename, progress, isSync);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(taskId, notification);
    }

    private void cancelProgress(int taskId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(taskId);
    }

    private Notification buildNotification(String filename, int progress, boolean isSync) {
        // At 100% the notification stops being ongoing and auto-cancels; at 0% setProgress shows
        // an indeterminate bar.
        boolean finished = progress == 100;
        String message = getString(isSync ? R.string.text_sync_file : R.string.text_uploading_file, filename);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this)
                .setProgress(100, progress, progress == 0)
                .setContentTitle(message)
                .setContentText(progress + "%")
                .setOngoing(!finished)
                .setAutoCancel(finished)
                .setSmallIcon(isSync ? android.R.drawable.ic_popup_sync : android.R.drawable.stat_sys_upload);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationHelper.apply(builder, manager, NotificationHelper.channelId);
        return builder.build();
    }

    /**
     * Start uploading a file.
     *
     * @param task Task to do.
     */
    public void startTask(UploadTask task) {
        // currentTask is set first so mergeIfQueued compares new requests against this task; with
        // no storage account the task is skipped and finishTask moves on.
        currentTask = task;
        Log.e("Service", "Start " + task.taskId + " " + task.path);
        AccountStorageItem accountStorageItem = AccountUtil.getStorageAccount(task.accountId);
        if (accountStorageItem == null) {
            finishTask(task);
            return;
        }
        File file = new File(task.path);
        String chunkFilename = file.getName();
        boolean isSync = task.hasFileId();
        // Fixed id 100 is shared by every task: the first task puts the service in the foreground
        // with it, later tasks just update it, and chunk progress in uploadChunk is reported to
        // the same id.
        int taskId = 100;
        Notification notification = buildNotification(chunkFilename, 0, isSync);

        if (uploading) {
            showProgress(taskId, chunkFilename, 0, isSync);
        } else {
            uploading = true;
            startForeground(taskId, notification);
        }
        MailRepository repository = getRepository();
        // MailHelper.upload hands a token to the lambda to open an upload session, then the file
        // is split into chunks. concatMap uploads one chunk at a time in order, since each chunk
        // observable completes only after its PUT callback. Only the final response passes the
        // filter. Any chunk error ends the chain and finishTask runs without touching the SyncFile
        // record; normal completion also ends in finishTask.
        MailHelper.upload(token -> createUploadSession(repository, task, chunkFilename, (TokenItem) token), accountStorageItem, repository)
                .flatMap(sessionVO -> createChunkUploads(file, (UploadSessionVO) sessionVO))
                .concatMap(chunk -> uploadChunk(chunkFilename, isSync, (UploadChunk) chunk))
                .filter(response -> isFinalResponse((UploadResponseVO) response))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(response -> onChunkUploaded(task, (UploadResponseVO) response),
                        error -> {
                            logError((Throwable) error);
                            finishTask(task);
                        },
                        () -> onTaskFinished(task));
    }

    static rx.Observable createUploadSession(MailRepository repository, UploadTask task, String filename, TokenItem token) {
        return repository.createUploadSession(token, task.folderId, filename);
    }

    static rx.Observable createChunkUploads(File file, UploadSessionVO sessionVO) {
        UploadChunk[] chunks = UploadChunk.split(file, sessionVO.uploadUrl);
        return rx.Observable.from(chunks);
    }

    private rx.Observable uploadChunk(String filename, boolean isSync, UploadChunk chunk) {
        return readChunk(100, filename, chunk, isSync);
    }

    /**
     * Null responses from readChunk are dropped here instead of being raised as errors.
     */
    private static Boolean isFinalResponse(UploadResponseVO response) {
        return response != null && response.isFinal();
    }

    /**
     * Only sync tasks have follow-up work; a plain upload finishes through onTaskFinished.
     */
    private void onChunkUploaded(UploadTask task, UploadResponseVO response) {
        Log.e("Upload", String.valueOf(response));
        if (task.hasFileId()) {
            handleUploadedFile(task);
        }
    }

    private static void logError(Throwable error) {
        Log.e("Upload", "Error " + error.getMessage());
    }

    final void onTaskFinished(UploadTask task) {
        finishTask(task);
    }

    /**
     * Compares the stored record's version with the version this task uploaded. Example: task
     * version 2, record now 3, so a new task is enqueued; since uploading is still true and its
     * version exceeds currentTask's, it goes to pendingTasks. Otherwise the local file and record
     * are removed inside a Realm transaction.
     */
    private void handleUploadedFile(UploadTask task) {
        Realm realm = Realm.getDefaultInstance();
        SyncFile syncFile = realm.where(SyncFile.class).equalTo("id", task.fileId).findFirst();
        if (syncFile == null) {
            realm.close();
            return;
        }
        if (syncFile.getVersion() > task.version) {
            //Modified again
            Log.e("Sync Changes", "Upload again " + task.path);
            int taskId = nextTaskId();
            enqueue(new UploadTask(syncFile, taskId));
        } else {
            File localFile = new File(task.path);
            localFile.delete();
            realm.beginTransaction();
            syncFile.deleteFromRealm();
            realm.commitTransaction();

            Log.e("Sync Changes", "Removed " + task.path);
        }
        realm.close();
    }

    private void finishTask(UploadTask task) {
        // Clearing per-chunk counts keeps the next task's percentage from including this task's
        // bytes.
        uploadedBytes.clear();
        cancelProgress(task.taskId);
        // currentTask is kept while tasks remain because startTask replaces it right away.
        if (pendingTasks.isEmpty()) {
            this.currentTask = null;
            uploading = false;
            stopForeground(true);
        } else {
            UploadTask nextTask = pendingTasks.remove(0);
            startTask(nextTask);
        }
    }

    /**
     * Read a chunk of the file and upload it.
     */
    private rx.Observable<UploadResponseVO> readChunk(int taskId, String filename, UploadChunk chunk, boolean isSync) {
        // Skips to the chunk offset and reads up to chunk.length bytes in one read; a zero-byte
        // file gives one zero-length chunk, the read returns no data, and null is emitted, so no
        // PUT is sent.
        try (InputStream fileInputStream = new FileInputStream(chunk.file)) {
            byte[] data = new byte[chunk.length];
            fileInputStream.skip(chunk.offset);
            int numRead = fileInputStream.read(data, 0, data.length);
            if (numRead <= 0) {
                return rx.Observable.just((UploadResponseVO) null);
            }
            // A short read leaves data longer than numRead, so only the filled prefix is sent.
            byte[] chunkData = trimBytes(data, numRead);
            String contentRange = chunk.getContentRange();
            Log.e("Upload", contentRange);
            // Observable.create defers the PUT until concatMap subscribes to this chunk.
            return rx.Observable.create(subscriber -> putChunk(chunk, numRead, contentRange, taskId, filename, isSync, chunkData, subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rx.Observable.just((UploadResponseVO) null);
    }

    /**
     * Sends the chunk bytes with Ion to the rewritten session URL, forwards Ion's progress
     * callbacks to the notification, and hands the parsed response to notifyResult.
     */
    final void putChunk(UploadChunk chunk, int numRead, String range, int taskId, String filename, boolean isSync, byte[] data, rx.Subscriber emitter) {
        Ion.with(this).load("PUT", ApiUrls.rewrite(chunk.uploadUrl))
                .setHeader("Content-Length", String.valueOf(numRead))
                .setHeader("Content-Range", range)
                .uploadProgress((uploaded, total) -> reportChunkProgress(taskId, filename, chunk, isSync, uploaded, total))
                .setByteArrayBody(data)
                .as(UploadResponseVO.class)
                .setCallback((error, result) -> notifyResult(emitter, error, result));
    }

    private void reportChunkProgress(int taskId, String filename, UploadChunk chunk, boolean isSync, long uploaded, long total) {
        updateProgress(taskId, filename, chunk.offset, uploaded, chunk.totalSize, isSync);
    }

    static void notifyResult(rx.Subscriber emitter, Exception e, UploadResponseVO response) {
        // A transport error or an empty body both become onError, which ends the whole upload
        // chain for the task.
        if (e != null || response == null) {
            emitter.onError(e != null ? e : new IOException("Empty upload response"));
            return;
        }
        // One onNext followed by onCompleted lets concatMap move on to the next chunk.
        emitter.onNext(response);
        emitter.onCompleted();
    }

    private byte[] trimBytes(byte[] data, int numRead) {
        return data.length != numRead ? Arrays.copyOf(data, numRead) : data;
    }

    /**
     * Represent a chunk in a file.
     */
    public static class UploadChunk {
        /**
         * file is the source file, offset the chunk's first byte, length its size, and totalSize
         * the size of the whole file.
         */
        public File file;
        public String uploadUrl;
        public long offset;
        public int length;
        public long totalSize;

        public UploadChunk(File file, String uploadUrl, long offset, int length, long totalSize) {
            this.file = file;
            this.uploadUrl = uploadUrl;
            this.offset = offset;
            this.length = length;
            this.totalSize = totalSize;
        }

        public String getContentRange() {
            // Inclusive end byte, e.g. offset 0, length 6,000,000, total 12,000,000 gives "bytes
            // 0-5999999/12000000".
            return String.format("bytes %d-%d/%d", offset, offset + length - 1, totalSize);
        }

        /**
         * Finds the smallest count n with totalSize / n (integer division) at most 6 MiB
         * (6,291,456). Example: 20,000,000 bytes gives 20M, 10M, 6,666,666, then 5,000,000, so 4.
         * Zero or small sizes give 1.
         */
        private static int computeChunkCount(long totalSize) {
            int chunkCount = 1;
            int chunkSize = 1024 * 1024 * 6;
            while (totalSize / chunkCount > chunkSize) {
                chunkCount++;
            }
            return chunkCount;
        }

        public static UploadChunk[] split(File file, String url) {
            long fileSize = file.length();
            long totalSize = fileSize;
            int chunkCount = computeChunkCount(fileSize);
            // Every chunk gets the floor share and the last takes the remainder. Example:
            // 20,000,001 bytes in 4 chunks gives offsets 0, 5M, 10M, 15M and a last length of
            // 5,000,001.
            int chunkSize = (int) (fileSize / chunkCount);
            UploadChunk[] chunks = new UploadChunk[chunkCount];
            long offset;
            int length;
            int lastChunk = chunks.length - 1;

            for (int i = 0; i < chunks.length; i++) {
                // Multiplying by 1L keeps the offset in long arithmetic for files over 2 GB.
                offset = i * 1l * chunkSize;
                length = (i == lastChunk) ? (int) (fileSize - offset) : chunkSize;
                chunks[i] = new UploadChunk(file, url, offset, length, totalSize);
            }

            return chunks;
        }
    }

    /**
     * Represent an upload task.
     */
    class UploadTask {

        public int taskId;
        public String accountId;
        public String path;
        public String fileId;
        public String folderId;
        /**
         * Copied from the SyncFile at creation, raised by mergeIfQueued, and compared in
         * handleUploadedFile to detect later edits.
         */
        public long version;

        public UploadTask(String accountId, int taskId, String path, String folderId) {
            this.accountId = accountId;
            this.taskId = taskId;
            this.path = path;
            this.folderId = folderId;
        }

        public UploadTask(SyncFile pendingFile, int taskId) {
            this(pendingFile.getAccountId(), taskId, pendingFile.getPath(), pendingFile.getFolderId());
            this.fileId = pendingFile.getId();
            this.version = pendingFile.getVersion();
        }

        public boolean hasFileId() {
            return fileId != null;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UploadTask)) {
                return false;
            }
            UploadTask other = (UploadTask) obj;
            // A sync task never equals a plain upload. Sync tasks match on fileId, folderId and
            // path; plain uploads match on path alone, whatever their account or folder.
            boolean sameType = hasFileId() == other.hasFileId();
            if (!sameType) {
                return false;
            }
            if (hasFileId()) {
                return fileId.equals(other.fileId) && folderId.equals(other.folderId) && path.equals(other.path);
            } else {
                return path.equals(other.path);
            }
        }
    }
}
