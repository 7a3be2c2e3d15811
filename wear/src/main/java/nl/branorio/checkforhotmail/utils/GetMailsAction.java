package nl.branorio.checkforhotmail.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import nl.branorio.checkforhotmail.data.EmailItem;

/**
 * The inbox mails the phone wrote for one account under /wear/accounts/&lt;id&gt;; null when it wrote
 * none.
 */
public abstract class GetMailsAction extends GetDataItemAction<List<EmailItem>> {

    public GetMailsAction(Context context, String accountId) {
        super(context, "accounts/" + accountId);
    }

    @Override
    protected List<EmailItem> parse(String data) {
        return new Gson().fromJson(data, new TypeToken<List<EmailItem>>() {}.getType());
    }
}
