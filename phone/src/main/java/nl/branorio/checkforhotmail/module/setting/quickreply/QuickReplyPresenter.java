/*
 * start and saveItems share only the preference key. start turns the stored text into the list the
 * view shows, and saveItems overwrites that text with whatever list the view hands back, replacing
 * it rather than merging into it.
 */
package nl.branorio.checkforhotmail.module.setting.quickreply;

import android.text.TextUtils;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.QuickReplyItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.module.wear.WearService;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Reads and saves the quick replies under "key_quick_replies", as the JSON list WearService sends
 * to the watch ([{"data": "..."}]). Until a list is saved, the four built-in replies are shown.
 * Every save is pushed to the watch.
 */
public class QuickReplyPresenter extends BasePresenter<QuickReplyContract.View> {

    /**
     * Both methods use this key, so a renamed key would make start fall back to the built-in
     * replies and lose what was saved.
     */
    static final String KEY_QUICK_REPLIES = "key_quick_replies";

    public QuickReplyPresenter(QuickReplyContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void start() {
        String saved = PreferenceUtils.getString(KEY_QUICK_REPLIES, "");
        List<QuickReplyItem> items;
        // TextUtils.isEmpty covers the empty default; a saved empty list is stored by Gson as
        // "[]", which is not empty, so it stays empty instead of reverting to the four built-ins.
        if (TextUtils.isEmpty(saved)) {
            items = new ArrayList<>();
            for (int text : new int[]{R.string.text_quick_reply_default_1, R.string.text_quick_reply_default_2,
                    R.string.text_quick_reply_default_3, R.string.text_quick_reply_default_4}) {
                items.add(new QuickReplyItem(context.getString(text)));
            }
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // QuickReplyItem objects rather than generic maps.
            items = new Gson().fromJson(saved, new TypeToken<List<QuickReplyItem>>() {
            }.getType());
        }
        mvpView.setItems(items);
    }

    public void saveItems(List<QuickReplyItem> items) {
        // Gson writes the same list shape that start reads back, so a save followed by start shows
        // the same items.
        PreferenceUtils.saveString(KEY_QUICK_REPLIES, new Gson().toJson(items));
        WearService.sendQuickReplySync(context);
    }
}
