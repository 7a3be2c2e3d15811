package nl.branorio.checkforhotmail.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import nl.branorio.checkforhotmail.data.EventItem;

/**
 * The events the phone wrote for one account under /wear/accounts/&lt;id&gt;/events; null when it
 * wrote none.
 */
public abstract class GetEventsAction extends GetDataItemAction<List<EventItem>> {

    public GetEventsAction(Context context, String accountId) {
        super(context, "accounts/" + accountId + "/events");
    }

    @Override
    protected List<EventItem> parse(String data) {
        return new Gson().fromJson(data, new TypeToken<List<EventItem>>() {}.getType());
    }
}
