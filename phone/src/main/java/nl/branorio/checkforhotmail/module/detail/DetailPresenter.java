package nl.branorio.checkforhotmail.module.detail;

import android.app.Activity;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.home.HomeQueryHelper;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The pages of the detail screen: the stored conversations of the folder the screen was opened
 * from, newest first, the way the list shows them. Without a folder (a notification or a widget
 * opens one conversation) only that conversation is shown.
 */
public class DetailPresenter extends BasePresenter<DetailContract.View> {

    private MailDetailActivity.Arguments arguments;

    public DetailPresenter(DetailContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void init(MailDetailActivity.Arguments arguments) {
        this.arguments = arguments;
        // The search (902) hands the id of its row, a conversation, as the message id.
        if (arguments.conversationId == null) {
            arguments.conversationId = arguments.messageId;
        }
        List<ConversationItem> conversations = readConversations(arguments.accountId, arguments.folderId);
        if (!contains(conversations, arguments.conversationId)) {
            conversations = new ArrayList<>();
            ConversationItem item = dataSource.getConversationOffline(arguments.conversationId).toBlocking().first();
            if (item != null && item.messages != null) {
                item.id = arguments.conversationId;
                conversations.add(item);
            }
        }
        mvpView.onConversationsLoaded(false, arguments.conversationId, conversations);
    }

    /** Back leaves the screen; what changed in the store the list reads again itself. */
    public void onBackPressed() {
        mvpView.onNavigateBack();
    }

    /**
     * The result of the screen when it closes after an action on its conversation: the code the
     * lists (home, search, a contact's mail) take the ids and the undo transaction under.
     */
    public int getResultCode() {
        return 20100;
    }

    private static boolean contains(List<ConversationItem> conversations, String id) {
        for (ConversationItem item : conversations) {
            if (TextUtils.equals(item.id, id)) {
                return true;
            }
        }
        return false;
    }

    private List<ConversationItem> readConversations(String accountId, String folderId) {
        List<ConversationItem> list = new ArrayList<>();
        AccountItem account = AccountUtil.getAccount(accountId);
        if (account == null || TextUtils.isEmpty(folderId)) {
            return list;
        }
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MessageEntity> query = realm.where(MessageEntity.class)
                .equalTo("accountId", accountId).contains("folderId", folderId);
        HomeQueryHelper.filterVisible(HomeQueryHelper.filterFolder(query, account, folderId, arguments.folderType));
        RealmResults<MessageEntity> results = query.sort("receivedTime", Sort.DESCENDING).findAll();

        // The messages of one conversation make one page, at the place of its newest message.
        boolean related = PreferenceUtils.getBoolean("key_show_related_email", true);
        Map<String, List<MessageEntity>> groups = new LinkedHashMap<>();
        for (MessageEntity entity : results) {
            String key = related && entity.getConversationId() != null ? entity.getConversationId() : entity.getId();
            List<MessageEntity> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(entity);
        }
        for (List<MessageEntity> group : groups.values()) {
            ConversationItem item = new ConversationItem(folderId, null, group, false);
            if (item.messages != null && !item.messages.isEmpty()) {
                list.add(item);
            }
        }
        realm.close();
        return list;
    }
}
