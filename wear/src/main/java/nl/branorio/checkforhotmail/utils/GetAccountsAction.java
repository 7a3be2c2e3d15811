package nl.branorio.checkforhotmail.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.AccountItem;

/**
 * The accounts the phone lists under /wear/accounts ([{type, id, email}]). None written means no
 * account: an empty list.
 */
public abstract class GetAccountsAction extends GetDataItemAction<List<AccountItem>> {

    public GetAccountsAction(Context context) {
        super(context, "accounts");
    }

    @Override
    protected List<AccountItem> parse(String data) {
        return new Gson().fromJson(data, new TypeToken<List<AccountItem>>() {}.getType());
    }

    @Override
    protected void onMissing() {
        onResult(new ArrayList<>());
    }
}
