package nl.branorio.checkforhotmail.module.home.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.module.composing.ComposingPresenter;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.HomeQueryHelper;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The conversations of one folder of one account, or of that kind of folder in every account when
 * no account id is given. The list is read from the local store, a page at a time; a refresh asks
 * SyncDataService for the folder's new mail, and the end of the stored mail asks the server for
 * older mail. Selection, the bulk actions of the host's bar, swipe actions and their undo are kept
 * here too. Filter codes are OutlookField.Filter's (700-709), sort codes OutlookField.Sort's
 * (800-803) and swipe actions OutlookField.SwipeAction's (31001-31007).
 */
public class FolderMessagePresenter extends BasePresenter<FolderMessageContract.FolderView> {

    /** The folder key of the all-mail view: every visible message outside Trash, Spam, Draft and Outbox. */
    public static final String ALL_MAIL = "ALL_MAIL";

    private static final int PAGE_SIZE = 20;

    private static final String STATE_FILTER = "state_filter_property";
    private static final String STATE_SORT = "state_sort_property";
    private static final String STATE_INBOX_FILTER = "state_inbox_filter";
    private static final String STATE_PAGES = "state_pages";

    /** Set when the host's folder list must be read again before the list is shown. */
    public boolean folderListChanged;

    private final HomeActivity host;

    private String accountId;
    private FolderItem folder;

    private int filterProperty = OutlookField.Filter.FILTER_ALL;
    private int sortProperty;
    private int inboxFilter = OutlookField.Filter.FILTER_INBOX_ALL;
    private boolean focusedOthers;
    private boolean relatedEnabled;
    private boolean loadingEnabled;

    private int pages = 1;
    private boolean loadingMore;
    private boolean allSynced;
    private Boolean lastEmpty;

    private List<ConversationItem> conversations = new ArrayList<>();
    private final Map<String, ConversationItem> selection = new LinkedHashMap<>();
    private ConversationItem openedConversation;
    private MailDetailActivity.Arguments detailArguments;

    /** The conversations moved by each transaction, and the folder they left, for its undo. */
    private final Map<String, List<ConversationItem>> movedByTransaction = new HashMap<>();
    private final Map<String, String> sourceFolderByTransaction = new HashMap<>();
    private final Map<String, String> targetFolderByTransaction = new HashMap<>();
    private String lastTransactionId;

    private CompositeSubscription requests = new CompositeSubscription();

    public FolderMessagePresenter(FolderMessageContract.FolderView view, HomeActivity host,
                                  SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
        this.host = host;
        this.sortProperty = PreferenceUtils.getInt("key_default_sort", OutlookField.Sort.SORT_DEFAULT);
    }

    // ----- the folder -----

    public String getFolderKey() {
        return folder == null ? null : folder.id;
    }

    public boolean isInboxFolder() {
        return folder != null && folder.type == OutlookFolder.Inbox.ordinal();
    }

    /**
     * A category is a view found by search over the folders, not a server folder: its mail can't be
     * archived, scheduled or moved from it. A real folder, the inbox too, is not searchable.
     */
    public boolean isFolderSearchable() {
        return folder != null && folder.type == OutlookFolder.Category.ordinal();
    }

    public void loadFolder(String accountId, FolderItem folder) {
        this.accountId = accountId;
        this.folder = folder;
        resetPaging();
        lastEmpty = null;
        loadFolder(getFolderKey());
        // A folder with nothing stored yet is fetched at once.
        if (conversations.isEmpty() && loadingEnabled) {
            mvpView.setLoading(true);
        }
    }

    /**
     * Reads the folder with this key again from the store and shows the pages read so far. The
     * empty layout is switched only when the list becomes empty or stops being empty.
     */
    public void loadFolder(String folderKey) {
        if (folder == null || mvpView == null || !TextUtils.equals(folderKey, getFolderKey())) {
            return;
        }
        List<ConversationItem> all = readConversations();
        int shown = Math.min(all.size(), pages * PAGE_SIZE);
        conversations = new ArrayList<>(all.subList(0, shown));
        for (ConversationItem item : conversations) {
            item.isSelect = selection.containsKey(item.id);
        }
        mvpView.onMessagesLoaded(new ArrayList<>(conversations), false, shown);
        mvpView.showAllSynced(allSynced && shown == all.size());
        boolean empty = conversations.isEmpty();
        if (lastEmpty == null || lastEmpty != empty) {
            lastEmpty = empty;
            mvpView.onLoadingChanged(empty);
        }
    }

    private List<AccountItem> accounts() {
        List<AccountItem> result = new ArrayList<>();
        if (accountId != null) {
            AccountItem account = AccountUtil.getAccount(accountId);
            if (account != null) result.add(account);
        } else if (AccountUtil.getProfile() != null) {
            result.addAll(AccountUtil.getProfile().getAccounts());
        }
        return result;
    }

    /** The folder of the same kind in the given account: the folder itself for its own account. */
    private FolderItem folderOf(AccountItem account) {
        if (TextUtils.equals(account.getId(), accountId) || ALL_MAIL.equals(folder.id)) {
            return folder;
        }
        return account.getFolderByName(folder.wellKnownName);
    }

    private List<ConversationItem> readConversations() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MessageEntity> query = realm.where(MessageEntity.class);
        List<AccountItem> accounts = accounts();
        boolean any = false;
        query.beginGroup();
        for (AccountItem account : accounts) {
            FolderItem accountFolder = folderOf(account);
            if (accountFolder == null) continue;
            if (any) query.or();
            any = true;
            query.beginGroup();
            if (ALL_MAIL.equals(accountFolder.id)) {
                HomeQueryHelper.applyAllFolderFilter(query, account, accountFolder.id, OutlookFolder.Archive.ordinal());
            } else {
                query.equalTo("accountId", account.getId()).contains("folderId", accountFolder.id);
                HomeQueryHelper.filterVisible(HomeQueryHelper.filterFolder(query, account, accountFolder.id, accountFolder.type));
            }
            query.endGroup();
        }
        query.endGroup();
        if (!any) {
            realm.close();
            return new ArrayList<>();
        }
        applyFilter(query);
        RealmResults<MessageEntity> results = query.sort("receivedTime", Sort.DESCENDING).findAll();

        // Messages of one conversation are shown as one row, at the place of its newest message.
        Map<String, List<MessageEntity>> groups = new LinkedHashMap<>();
        for (MessageEntity entity : results) {
            String key = relatedEnabled && entity.getConversationId() != null ? entity.getConversationId() : entity.getId();
            List<MessageEntity> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(entity);
        }
        List<ConversationItem> list = new ArrayList<>();
        for (List<MessageEntity> group : groups.values()) {
            String folderId = accountId != null ? folder.id : folderOfMessage(group.get(0));
            ConversationItem item = new ConversationItem(folderId, null, group, false);
            if (item.messages != null && !item.messages.isEmpty()) {
                list.add(item);
            }
        }
        realm.close();
        sort(list);
        return list;
    }

    private String folderOfMessage(MessageEntity entity) {
        AccountItem account = AccountUtil.getAccount(entity.getAccountId());
        FolderItem accountFolder = account == null ? null : folderOf(account);
        return accountFolder == null ? null : accountFolder.id;
    }

    private void applyFilter(RealmQuery<MessageEntity> query) {
        switch (filterProperty) {
            case OutlookField.Filter.FILTER_READ:
                query.equalTo("isRead", true);
                break;
            case OutlookField.Filter.FILTER_UNREAD:
                query.equalTo("isRead", false);
                break;
            case OutlookField.Filter.FILTER_ATTACHMENT:
                query.equalTo("hasAttachments", true);
                break;
            case OutlookField.Filter.FILTER_FLAGGED:
                query.equalTo("isFlagged", true);
                break;
            case OutlookField.Filter.FILTER_IMPORTANCE:
                query.contains("importance", "high", Case.INSENSITIVE);
                break;
            case OutlookField.Filter.FILTER_TO_ME:
                List<AccountItem> accounts = accounts();
                query.beginGroup();
                for (int i = 0; i < accounts.size(); i++) {
                    if (i > 0) query.or();
                    query.contains("toRecipients.email", accounts.get(i).getEmail(), Case.INSENSITIVE);
                }
                query.endGroup();
                break;
            default:
                break;
        }
        // The focused and other tabs split the inbox by the server's classification.
        if (isInboxFolder() && inboxFilter == OutlookField.Filter.FILTER_INBOX_OTHERS) {
            query.contains("inferenceClassification", "other", Case.INSENSITIVE);
        } else if (isInboxFolder() && inboxFilter == OutlookField.Filter.FILTER_INBOX_FOCUSED) {
            query.not().contains("inferenceClassification", "other", Case.INSENSITIVE);
        }
    }

    private void sort(List<ConversationItem> list) {
        Comparator<ConversationItem> comparator;
        switch (sortProperty) {
            case OutlookField.Sort.SORT_SENDER:
                comparator = (a, b) -> text(senderOf(a)).compareToIgnoreCase(text(senderOf(b)));
                break;
            case OutlookField.Sort.SORT_SIZE:
                comparator = (a, b) -> b.messages.size() - a.messages.size();
                break;
            case OutlookField.Sort.SORT_SUBJECT:
                comparator = (a, b) -> text(a.latest().subject).compareToIgnoreCase(text(b.latest().subject));
                break;
            default:
                return;
        }
        Collections.sort(list, comparator);
    }

    private static String senderOf(ConversationItem item) {
        MessageItem latest = item.latest();
        return latest == null || latest.sender == null ? null : latest.sender.name;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The store changed: the pages shown are read again, with the selection kept. */
    @Override
    public void refresh() {
        loadFolder(getFolderKey());
    }

    public void reloadFolderList() {
        folderListChanged = false;
        host.loadFolders();
    }

    // ----- loading and paging -----

    public void resetPaging() {
        pages = 1;
        allSynced = false;
    }

    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    /**
     * True asks the server for the folder's new mail; the list is read again when SyncDataService
     * reports the end of the sync.
     */
    public void updateLoading(boolean loading) {
        if (!loading || folder == null) {
            return;
        }
        if (!loadingEnabled) {
            mvpView.setRefreshing(false);
            return;
        }
        for (AccountItem account : accounts()) {
            FolderItem accountFolder = folderOf(account);
            if (accountFolder != null) {
                SyncDataService.queueFolderMessagesSync(context, account.getId(), accountFolder.id, false);
            }
        }
        host.setLastRefresh(System.currentTimeMillis());
    }

    public void cancelRequests() {
        requests.clear();
        loadingMore = false;
    }

    public boolean isEmptyList() {
        return conversations.isEmpty();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** The end of the list was reached by scrolling. */
    public void loadNextPage() {
        if (loadingMore || conversations.isEmpty()) {
            return;
        }
        loadMore();
    }

    /**
     * Shows the next stored page; past the end of the stored mail, the older mail is fetched from
     * the server first. An empty answer means the folder is synced to its end.
     */
    public void loadMore() {
        if (loadingMore || folder == null) {
            return;
        }
        int stored = readConversations().size();
        if (stored > pages * PAGE_SIZE) {
            pages++;
            loadFolder(getFolderKey());
            mvpView.onLoadMoreDone();
            return;
        }
        if (allSynced || accountId == null || ALL_MAIL.equals(folder.id)) {
            allSynced = true;
            mvpView.onAllSynced(conversations.size());
            mvpView.onLoadMoreDone();
            return;
        }
        AccountItem account = AccountUtil.getAccount(accountId);
        if (account == null) {
            return;
        }
        loadingMore = true;
        Subscription subscription = dataSource.loadMoreMessages(account.getToken(), account, folder)
                .compose(transformer())
                .subscribe(result -> onOlderMessages(result != null, stored),
                        error -> {
                            loadingMore = false;
                            mvpView.onLoadMoreDone();
                            handleError(error);
                        });
        requests.add(subscription);
    }

    private void onOlderMessages(boolean found, int storedBefore) {
        loadingMore = false;
        int stored = readConversations().size();
        if (!found || stored <= storedBefore) {
            allSynced = true;
            loadFolder(getFolderKey());
            mvpView.onAllSynced(conversations.size());
        } else {
            pages++;
            loadFolder(getFolderKey());
        }
        mvpView.onLoadMoreDone();
    }

    public void initState(Bundle state) {
        if (state != null) {
            filterProperty = state.getInt(STATE_FILTER, filterProperty);
            sortProperty = state.getInt(STATE_SORT, sortProperty);
            inboxFilter = state.getInt(STATE_INBOX_FILTER, inboxFilter);
        }
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            pages = Math.max(1, state.getInt(STATE_PAGES, pages));
        }
    }

    /** The state initState and restoreState read back. */
    public void saveState(Bundle state) {
        state.putInt(STATE_FILTER, filterProperty);
        state.putInt(STATE_SORT, sortProperty);
        state.putInt(STATE_INBOX_FILTER, inboxFilter);
        state.putInt(STATE_PAGES, pages);
    }

    // ----- filters and sort -----

    public boolean isFocusedOthers() {
        return focusedOthers;
    }

    public void setFocusedOthers(boolean focusedOthers) {
        this.focusedOthers = focusedOthers;
    }

    public boolean isRelatedEnabled() {
        return relatedEnabled;
    }

    public void setRelatedEnabled(boolean relatedEnabled) {
        this.relatedEnabled = relatedEnabled;
    }

    public void setFilterType(int inboxFilter) {
        this.inboxFilter = inboxFilter;
    }

    /** The inbox tab shown: all, focused or other. */
    public int getDefaultFilterId() {
        return inboxFilter;
    }

    /** The filter of the list (700-706), handed to the detail screen. */
    public int getFilterProperty() {
        return filterProperty;
    }

    /** The sort of the list (800-803), handed to the detail screen. */
    public int getSortProperty() {
        return sortProperty;
    }

    public void onFilterAction(int filter) {
        filterProperty = filter;
        reloadFromStart();
    }

    public void onFocusedFilterAction(int filter) {
        inboxFilter = filter;
        reloadFromStart();
    }

    public void onSortAction(int sort) {
        sortProperty = sort;
        reloadFromStart();
    }

    private void reloadFromStart() {
        resetPaging();
        loadFolder(getFolderKey());
        host.showFilterState(filterProperty, sortProperty, inboxFilter);
    }

    /** The choices of the sort or the filter bar, handed to the list, which shows them through the host. */
    public void requestFilters(boolean sort) {
        List<FilterItem> filters = new ArrayList<>();
        if (sort) {
            for (int code = OutlookField.Sort.SORT_DATE; code <= OutlookField.Sort.SORT_SUBJECT; code++) {
                filters.add(new FilterItem(code, code == sortProperty));
            }
        } else {
            for (int code = OutlookField.Filter.FILTER_ALL; code <= OutlookField.Filter.FILTER_IMPORTANCE; code++) {
                filters.add(new FilterItem(code, code == filterProperty));
            }
        }
        mvpView.showFilters(filters, folder);
    }

    public void showFilters(List<FilterItem> filters, FolderItem folder) {
        host.showFilters(filters, folder);
    }

    // ----- selection -----

    public boolean isSelectionMode() {
        return !selection.isEmpty();
    }

    public void onSelectionChanged(ConversationItem item, boolean selected) {
        if (selected) {
            selection.put(item.id, item);
        } else {
            selection.remove(item.id);
        }
        host.onSelectionChanged(new ArrayList<>(selection.values()));
    }

    /** Select-all toggles: true when the next toggle selects every row. */
    public boolean shouldSelectAll() {
        return selection.size() < conversations.size();
    }

    public void onAllSelectedChanged(ConversationItem item, boolean allSelected) {
        host.onSelectionChanged(new ArrayList<>(selection.values()));
    }

    public void showSelection(List<ConversationItem> changed) {
        host.onSelectionChanged(new ArrayList<>(selection.values()));
    }

    public void clearSelection() {
        for (ConversationItem item : conversations) {
            item.isSelect = false;
        }
        selection.clear();
        host.onSelectionChanged(new ArrayList<>());
    }

    public List<ConversationItem> getSelection() {
        return new ArrayList<>(selection.values());
    }

    // ----- detail -----

    public void setDetailArguments(MailDetailActivity.Arguments arguments) {
        detailArguments = arguments;
    }

    public void onConversationTapped(ConversationItem item) {
        openedConversation = item;
    }

    public void onConversationOpened(ConversationItem item) {
        if (item != null && item.isUnread) {
            markRead(item, true);
        }
    }

    /** Opens the conversation; without arguments (an empty list) there is nothing to open. */
    public void startDetail(MailDetailActivity.Arguments arguments, ConversationItem item, int position, boolean forceRefresh) {
        detailArguments = arguments;
        // A draft in Drafts opens in the composer, on that draft.
        if (item != null && item.folder != null && item.folder.type == OutlookFolder.Draft.ordinal() && item.latest().isDraft) {
            mvpView.onMessageMoved(item.accountId, item.latest().id);
        } else if (arguments != null) {
            arguments.start();
        }
    }

    public void onItemRemoved(ConversationItem item, MailDetailActivity.Arguments arguments) {
        selection.remove(item.id);
        conversations.remove(item);
        if (openedConversation != null && TextUtils.equals(openedConversation.id, item.id)) {
            openedConversation = null;
            detailArguments = arguments;
        }
        host.onSelectionChanged(new ArrayList<>(selection.values()));
    }

    public boolean isValidConversation(ConversationItem conversation) {
        return conversation != null && conversation.isValidConversation();
    }

    /** The detail screen's result for a composer opened from the list. */
    public void onFolderResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadFolder(getFolderKey());
            if (!data.getBooleanExtra("result_is_draft", false)) {
                mvpView.onMessageAction(data.getStringExtra("result_new_email_id"), null);
            }
        }
    }

    // ----- actions -----

    /**
     * The bulk bar's actions on the selected conversations; the same codes as a swipe. The list
     * drops its selection first (2002), as when the selection is cancelled.
     */
    public void performBulkAction(int action) {
        List<ConversationItem> items = getSelection();
        if (items.isEmpty()) {
            return;
        }
        host.notifyListeners(2002, null);
        perform(action, items);
    }

    /** The bulk bar's spam action: the selected conversations go to each account's junk folder. */
    public void markSelectedSpam() {
        List<ConversationItem> items = getSelection();
        if (items.isEmpty()) {
            return;
        }
        host.notifyListeners(2002, null);
        moveTo(items, account -> account.getSpamFolder());
    }

    /** Deletes every message of the folder here, and on the server. */
    public void emptyFolder(AccountItem account, String folderId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MessageEntity> messages = realm.where(MessageEntity.class)
                .equalTo("accountId", account.getId()).contains("folderId", folderId).findAll();
        List<String> ids = new ArrayList<>();
        for (MessageEntity entity : messages) {
            ids.add(entity.getId());
        }
        realm.beginTransaction();
        messages.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        for (String id : ids) {
            addSubscription(dataSource.deleteMessage(account.getToken(), id)
                    .compose(transformer())
                    .subscribe(result -> { }, this::handleError));
        }
        resetPaging();
        loadFolder(getFolderKey());
    }

    public void performSwipeAction(int action, ConversationItem item) {
        List<ConversationItem> items = new ArrayList<>();
        items.add(item);
        perform(action, items);
    }

    private void perform(int action, List<ConversationItem> items) {
        switch (action) {
            case OutlookField.SwipeAction.DELETE:
                moveTo(items, account -> account.getTrashFolder());
                break;
            case OutlookField.SwipeAction.ARCHIVE:
                moveTo(items, account -> account.getArchiveFolder());
                break;
            case OutlookField.SwipeAction.SCHEDULE:
                moveTo(items, account -> account.getScheduledFolder());
                break;
            case OutlookField.SwipeAction.FLAG:
                boolean flag = !allFlagged(items);
                for (ConversationItem item : items) {
                    flag(item, flag);
                }
                break;
            case OutlookField.SwipeAction.READ:
                boolean read = anyUnread(items);
                for (ConversationItem item : items) {
                    markRead(item, read);
                }
                break;
            case OutlookField.SwipeAction.MOVE:
                host.chooseFolder(items, this);
                mvpView.updateConversations(items);
                break;
            default:
                mvpView.updateConversations(items);
                break;
        }
    }

    public void moveToFolder(List<ConversationItem> items, FolderItem target) {
        moveTo(items, account -> target);
    }

    interface FolderPicker {
        FolderItem pick(AccountItem account);
    }

    private void moveTo(List<ConversationItem> items, FolderPicker picker) {
        String transactionId = UUID.randomUUID().toString();
        String from = getFolderKey();
        List<ConversationItem> moved = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        String targetId = null;
        for (ConversationItem item : items) {
            AccountItem account = AccountUtil.getAccount(item.accountId);
            FolderItem target = account == null ? null : picker.pick(account);
            String source = item.folder != null ? item.folder.id : from;
            if (target == null || target.id == null || TextUtils.equals(target.id, source)) {
                continue;
            }
            dataSource.moveToFolder(item, target.id, source, transactionId).subscribe(result -> { }, this::handleError);
            moved.add(item);
            ids.add(item.id);
            targetId = target.id;
            sourceFolderByTransaction.put(transactionId + item.id, source);
            targetFolderByTransaction.put(transactionId + item.id, target.id);
        }
        if (moved.isEmpty()) {
            mvpView.updateConversations(items);
            return;
        }
        movedByTransaction.put(transactionId, moved);
        targetFolderByTransaction.put(transactionId, targetId);
        lastTransactionId = transactionId;
        conversations.removeAll(moved);
        mvpView.removeConversations(ids);
        if (conversations.isEmpty()) {
            lastEmpty = true;
            mvpView.onLoadingChanged(true);
        }
        mvpView.onUndoTransaction(moved.size() == 1 ? R.string.home_conversation_moved : R.string.home_conversations_moved, transactionId);
    }

    private static boolean allFlagged(List<ConversationItem> items) {
        for (ConversationItem item : items) {
            if (!item.isFlagged) return false;
        }
        return true;
    }

    private static boolean anyUnread(List<ConversationItem> items) {
        for (ConversationItem item : items) {
            if (item.isUnread) return true;
        }
        return false;
    }

    private void markRead(ConversationItem item, boolean read) {
        String from = item.folder != null ? item.folder.id : getFolderKey();
        dataSource.markReadConversation(item, read, from, from)
                .subscribe(result -> onConversationChanged(result), this::handleError);
    }

    private void flag(ConversationItem item, boolean flag) {
        String from = item.folder != null ? item.folder.id : getFolderKey();
        // flagConversation stores the opposite of the flag it is given.
        dataSource.flagConversation(item, !flag, from, from)
                .subscribe(result -> onConversationChanged(result), this::handleError);
    }

    private void onConversationChanged(ConversationItem item) {
        item.calculateInfo();
        List<ConversationItem> changed = new ArrayList<>();
        changed.add(item);
        mvpView.updateConversations(changed);
        AccountItem account = AccountUtil.getAccount(item.accountId);
        if (account != null) {
            SyncDataService.queueAccountActions(context, account);
        }
    }

    // ----- undo -----

    /** The undo bar's button: the moved conversations go back to the folder they left. */
    public void onUndoSend(String transactionId) {
        List<ConversationItem> moved = movedByTransaction.remove(transactionId);
        String target = targetFolderByTransaction.remove(transactionId);
        if (moved == null) {
            return;
        }
        for (ConversationItem item : moved) {
            String source = sourceFolderByTransaction.remove(transactionId + item.id);
            String itemTarget = targetFolderByTransaction.remove(transactionId + item.id);
            dataSource.moveToFolder(item, source, itemTarget != null ? itemTarget : target, transactionId).subscribe(result -> { }, this::handleError);
        }
        // Nothing of the transaction is left to send.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(PendingMoveOperation.class).equalTo("transactionId", transactionId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        loadFolder(getFolderKey());
    }

    /** The undo bar went away without undo: the transaction is sent to the server. */
    public void onUndoFinished(String transactionId) {
        movedByTransaction.remove(transactionId);
        targetFolderByTransaction.remove(transactionId);
        SyncDataService.queueTransactionActions(context, transactionId);
    }

    /** The detail screen's result: a transaction done there, which this list shows an undo bar for. */
    public void onUndoResult(int contentAction, String transactionId, List<String> deleted, List<String> changed) {
        if (deleted != null && !deleted.isEmpty()) {
            mvpView.removeConversations(deleted);
        }
        loadFolder(getFolderKey());
        if (transactionId != null && deleted != null && !deleted.isEmpty()) {
            mvpView.onUndoTransaction(R.string.home_conversations_moved, transactionId);
        }
    }

    public void clearTransaction() {
        lastTransactionId = null;
    }

    /** The sending bar of a mail written from this list went away: it is sent. */
    public void confirmSend(String transactionId, String action) {
        host.setLastRefresh(System.currentTimeMillis());
    }

    /** The sending bar's undo: the mail is kept as a draft and not sent. */
    public void onSendUndone(String transactionId) {
        ComposingPresenter.keepAsDraft(transactionId);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(PendingMoveOperation.class).equalTo("transactionId", transactionId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void detachView() {
        requests.clear();
        super.detachView();
    }

    /** One choice of the sort or filter bar. */
    public static class FilterItem {

        public final int code;

        public final boolean selected;

        public FilterItem(int code, boolean selected) {
            this.code = code;
            this.selected = selected;
        }
    }
}
