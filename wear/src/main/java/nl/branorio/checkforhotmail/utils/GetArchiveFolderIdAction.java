package nl.branorio.checkforhotmail.utils;

import android.content.Context;

/**
 * The archive folder id the phone mapped for an account (/wear/accounts/&lt;id&gt;/archiveFolderId);
 * null when none is mapped.
 */
public abstract class GetArchiveFolderIdAction extends GetDataItemAction<String> {

    public GetArchiveFolderIdAction(Context context, String accountId) {
        super(context, "accounts/" + accountId + "/archiveFolderId");
    }

    @Override
    protected String parse(String data) {
        return data;
    }
}
