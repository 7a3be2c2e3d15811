/*
 * Builds the rows of a collection widget from recent inbox mail. onDataSetChanged reads the
 * widget's stored account ids and expands the unified-inbox entry into every profile account. It
 * maps each account to its inbox folder id, then queries Realm for messages in those folders,
 * newest first, and copies at most MAX_ROWS of them into plain Row objects before closing the
 * Realm. getViewAt draws only from those copies, and each row's click fill-in carries the ids the
 * tapped mail needs.
 */
package nl.branorio.checkforhotmail.module.widget.email;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.WidgetAccountStore;

/**
 * The rows of the mail widget: the newest inbox mails of the accounts the widget shows. A tap
 * fills in the mail's account, conversation, message and folder, which the provider opens in the
 * mail detail.
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * The copy loop stops once the row list reaches this size, so the widget never shows more than
     * twenty mails.
     */
    private static final int MAX_ROWS = 20;

    private final Context context;
    private final int appWidgetId;
    /**
     * Rows hold copied strings rather than Realm objects, so getViewAt can still read them after
     * onDataSetChanged has closed the Realm.
     */
    private final List<Row> rows = new ArrayList<>();

    static final class Row {
        String accountId, conversationId, messageId, folderId, sender, subject, time;
        boolean unread;
    }

    public WidgetListFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no id, and the account store is
        // then queried with that value as it stands.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Cleared first, so the early return for no inboxes leaves an empty widget instead of the
        // previous rows.
        rows.clear();
        ArrayList<String> accountIds = WidgetAccountStore.getAccountIds(appWidgetId);
        // "unified_inbox_id" (the config screen's "All accounts") stands for every account.
        if (accountIds.contains("unified_inbox_id") && AccountUtil.getProfile() != null) {
            for (AccountItem account : AccountUtil.getProfile().getAccounts()) {
                accountIds.add(account.getId());
            }
        }
        List<String> inboxIds = new ArrayList<>();
        for (String accountId : accountIds) {
            AccountItem account = AccountUtil.getAccount(accountId);
            // An id with no account or no inbox folder adds nothing. If an account is listed both
            // on its own and through the unified entry, its inbox id appears twice, but the query
            // still matches each message once.
            FolderItem inbox = account == null ? null : account.getInboxFolder();
            if (inbox != null) {
                inboxIds.add(inbox.id);
            }
        }
        // With no inbox ids the Realm is never opened and getCount returns zero.
        if (inboxIds.isEmpty()) {
            return;
        }
        // getDefaultInstance must be paired with close. That happens after the copy loop, once
        // every needed field has been read into a Row.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MessageEntity> query = realm.where(MessageEntity.class)
                .in("folderId", inboxIds.toArray(new String[0]));
        // Sorting by receivedTime descending puts the newest mail first, so the break at MAX_ROWS
        // keeps the newest twenty across all chosen inboxes.
        for (MessageEntity message : query.sort("receivedTime", Sort.DESCENDING).findAll()) {
            if (rows.size() == MAX_ROWS) {
                break;
            }
            Row row = new Row();
            row.accountId = message.getAccountId();
            row.conversationId = message.getConversationId();
            row.messageId = message.getId();
            row.folderId = message.getFolderId();
            row.sender = message.getSenderName();
            row.subject = message.getSubject();
            // The time text is formatted at refresh, so it only changes on the next
            // onDataSetChanged.
            row.time = DateUtils2.formatDate(context, message.getReceivedTime(), true);
            row.unread = !message.isRead();
            rows.add(row);
        }
        realm.close();
    }

    @Override
    public void onDestroy() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Row row = rows.get(position);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_widget_email);
        // A null sender becomes an empty string. For unread mail a bold span covers the whole
        // name.
        SpannableString sender = new SpannableString(row.sender == null ? "" : row.sender);
        if (row.unread) {
            sender.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), 0);
        }
        views.setTextViewText(R.id.tv_widget_sender, sender);
        views.setTextViewText(R.id.tv_widget_subject, row.subject);
        views.setTextViewText(R.id.tv_widget_time, row.time);

        // The stored list is read again for each row and sent as "customInfo". This is the
        // unexpanded list, which may still contain the unified id.
        ArrayList<String> accounts = WidgetAccountStore.getAccountIds(appWidgetId);
        Intent fillIn = new Intent()
                .putStringArrayListExtra("customInfo", accounts)
                .putExtra("extra_account_id", row.accountId)
                .putExtra("extra_conversation_id", row.conversationId)
                .putExtra("extra_message_id", row.messageId)
                .putExtra("extra_folder_id", row.folderId);
        // The fill-in extras are merged into the click template set on the collection, with the
        // row's root layout as the tap target.
        views.setOnClickFillInIntent(R.id.ll_widget_row, fillIn);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and hasStableIds is false, so rows carry no identity across
        // refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
