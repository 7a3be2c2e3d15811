package nl.branorio.checkforhotmail.service.job;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/**
 * The periodic background sync. AmosApplication schedules it at every start; updateCurrent keeps
 * one pending request, so the schedule is replaced rather than doubled.
 */
public class MailSyncService extends Job {

    public static final String TAG = "mail_sync_job";

    public static void schedule() {
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * The run queues the full sync, SyncDataService.syncAll, which is not in the build yet; until
     * it is, each run reports failure so the job does not pass for a sync that never happened.
     */
    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        Log.w(TAG, "SyncDataService is not in the build yet: no sync ran");
        return Result.FAILURE;
    }
}
