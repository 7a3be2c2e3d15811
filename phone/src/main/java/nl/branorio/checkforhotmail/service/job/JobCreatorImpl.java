package nl.branorio.checkforhotmail.service.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Registered once by AmosApplication. Answers the job for each tag this app schedules; any other
 * tag gets null, which JobManager treats as unknown.
 */
public class JobCreatorImpl implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case MailSyncService.TAG:
                return new MailSyncService();
            default:
                return null;
        }
    }
}
