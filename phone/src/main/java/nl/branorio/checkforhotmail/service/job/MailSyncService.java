package nl.branorio.checkforhotmail.service.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.service.SyncDataService;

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
     * The run queues the full sync of all accounts (SyncDataService.syncAll: every inbox, then the
     * other folders, settings and storage); SyncDataService carries it out in the background.
     */
    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        SyncDataService.syncAll(getContext());
        return Result.SUCCESS;
    }
}
