/*
 * Supplies the repository's two sources. A Context builds the local one, and five service clients
 * build the remote one: two for Outlook, one for OneDrive and two for Gmail. Each call constructs
 * a new object, so whether one instance is shared depends on how callers keep the result.
 */
package nl.branorio.checkforhotmail.data.source;

import android.content.Context;

import nl.branorio.checkforhotmail.data.api.GmailApiService;
import nl.branorio.checkforhotmail.data.api.GmailAuthService;
import nl.branorio.checkforhotmail.data.api.OneDriveApiService;
import nl.branorio.checkforhotmail.data.api.OutlookApiService;
import nl.branorio.checkforhotmail.data.api.OutlookAuthService;
import nl.branorio.checkforhotmail.data.source.local.MailLocalDataSource;
import nl.branorio.checkforhotmail.data.source.remote.MailRemoteDataSource;

public class MailRepositoryModule {

    MailDataSource provideMailLocalDataSource(Context context) {
        return new MailLocalDataSource(context);
    }

    MailDataSource provideMailRemoteDataSource(OutlookAuthService outlookAuthService,
                                               OutlookApiService outlookApiService,
                                               OneDriveApiService oneDriveApiService,
                                               GmailAuthService gmailAuthService,
                                               GmailApiService gmailApiService) {
        // The arguments must follow MailRemoteDataSource's constructor order: the Outlook and
        // OneDrive services come first, then the two Gmail services.
        return new MailRemoteDataSource(outlookAuthService, outlookApiService, oneDriveApiService, gmailAuthService, gmailApiService);
    }
}
