package nl.branorio.checkforhotmail.utils;

import android.content.Context;

/**
 * The scheduled-mail folder id the phone mapped for an account (/wear/accounts/&lt;id&gt;/scheduleFolderId);
 * null when none is mapped.
 */
public abstract class GetScheduleFolderIdAction extends GetDataItemAction<String> {

    public GetScheduleFolderIdAction(Context context, String accountId) {
        super(context, "accounts/" + accountId + "/scheduleFolderId");
    }

    @Override
    protected String parse(String data) {
        return data;
    }
}
