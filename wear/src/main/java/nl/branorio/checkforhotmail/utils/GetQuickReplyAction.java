package nl.branorio.checkforhotmail.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import nl.branorio.checkforhotmail.data.QuickReplyItem;

/**
 * The quick replies the phone wrote under /wear/replies ([{data}]); null when it wrote none.
 */
public abstract class GetQuickReplyAction extends GetDataItemAction<List<QuickReplyItem>> {

    public GetQuickReplyAction(Context context) {
        super(context, "replies");
    }

    @Override
    protected List<QuickReplyItem> parse(String data) {
        return new Gson().fromJson(data, new TypeToken<List<QuickReplyItem>>() {}.getType());
    }
}
