package nl.branorio.checkforhotmail.module.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.Realm;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FilterSearchItem;
import nl.branorio.checkforhotmail.data.model.item.FolderMessageItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.NetworkUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;
import rx.Observable;
import rx.Subscription;

/**
 * Every change of the search text runs the search of the current account through
 * MailRepository.searchMessages (stored mail, then online), with the screen's filter. The next
 * page follows the answer's next link. Changes made in the detail screen come back as removed or
 * changed conversations, with an undo of their moves.
 */
public class SearchPresenter extends BasePresenter<SearchContract.View> {

    private FilterSearchItem filter;
    private AccountItem account;
    private String nextLink;
    private List<String> shown = new ArrayList<>();
    private boolean loading;
    private Subscription running;

    public SearchPresenter(SearchContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void bindSearch(CustomEditText editText, FilterSearchItem filterSearchItem) {
        filter = filterSearchItem;
        account = AccountUtil.getAccount(AccountUtil.getCurrentAccountId());
        if (account != null) {
            filter.setAccountId(account.getId());
        }
        mvpView.setFolderFilterVisible(filter.getFolder() != null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.setContent(s.toString().trim());
                search();
            }
        });
    }

    public void search() {
        nextLink = null;
        if (TextUtils.isEmpty(filter.getContent()) || account == null) {
            if (running != null) {
                running.unsubscribe();
            }
            loading = false;
            mvpView.setRefreshing(false);
            mvpView.showConversations(new ArrayList<>(), true);
            mvpView.showEmptyState(false);
            return;
        }
        run(false);
    }

    public void loadMore() {
        if (!loading && !TextUtils.isEmpty(nextLink)) {
            run(true);
        }
    }

    /**
     * The stored mail answers first; then, with a connection, the server, whose conversations not
     * found here are added as online ones. The empty state shows when neither found anything.
     */
    private void run(boolean append) {
        if (running != null) {
            running.unsubscribe();
        }
        loading = true;
        mvpView.setRefreshing(true);
        mvpView.setNetworkError(!NetworkUtils.isConnected());
        // A next page asks the server alone for the page after its last answer, and adds to what is shown.
        filter.setNextLink(append ? nextLink : null);
        if (!append) {
            shown = new ArrayList<>();
        }
        Observable<FolderMessageItem> pages = append ? Observable.empty()
                : dataSource.searchMessages(account.getToken(), account, filter, false);
        if (NetworkUtils.isConnected()) {
            pages = pages.concatWith(dataSource.searchMessages(account.getToken(), account, filter, true)
                    .map(SearchPresenter::markOnline));
        }
        running = pages.compose(transformer())
                .subscribe(page -> onPage(page, shown, append), this::onSearchFailed, () -> onSearchDone(shown, append));
        addSubscription(running);
    }

    private static FolderMessageItem markOnline(FolderMessageItem page) {
        if (page != null) {
            for (ConversationItem item : page.conversations) {
                item.setOnline(true);
            }
        }
        return page;
    }

    private void onPage(FolderMessageItem page, List<String> shown, boolean append) {
        // Gmail answers an empty search with no page.
        if (page == null) {
            return;
        }
        boolean first = shown.isEmpty();
        List<ConversationItem> fresh = new ArrayList<>();
        for (ConversationItem item : page.conversations) {
            if (!shown.contains(item.id)) {
                shown.add(item.id);
                fresh.add(item);
            }
        }
        // The stored mail has no next page; the server's answer comes last.
        nextLink = page.nextLink;
        // Until something is shown, an answer replaces the list of the last search (the screen
        // replaces its list when the flag is set, and adds to it otherwise).
        mvpView.showConversations(fresh, !append && first);
    }

    private void onSearchDone(List<String> shown, boolean append) {
        loading = false;
        mvpView.setRefreshing(false);
        mvpView.showEmptyState(!append && shown.isEmpty());
    }

    private void onSearchFailed(Throwable throwable) {
        loading = false;
        mvpView.setRefreshing(false);
        mvpView.showNetworkError(!NetworkUtils.isConnected());
        handleError(throwable);
    }

    public void chooseFolder() {
        mvpView.requestFolderAction(filter.getFolder(), account);
    }

    public void showFilter(boolean show) {
        mvpView.setFolderFilterVisible(show && filter.getFolder() != null);
    }

    public void openThread(String id) {
        addSubscription(dataSource.getConversationOffline(id).compose(transformer())
                .subscribe(mvpView::openConversation, this::handleError));
    }

    public void openOnlineThread(String id) {
        addSubscription(dataSource.getConversationOnline(account.getToken(), id, account)
                .flatMap(dataSource::storeConversationOnline)
                .compose(transformer())
                .subscribe(mvpView::openConversation, this::handleError));
    }

    public void openOnlineConversation(ConversationItem conversation) {
        addSubscription(dataSource.storeConversationOnline(conversation).compose(transformer())
                .subscribe(mvpView::openConversation, this::handleError));
    }

    public void onConversationsChanged(int undoActions, String transactionId, List<String> deleted, List<String> changed) {
        if (deleted != null && !deleted.isEmpty()) {
            mvpView.removeConversations(deleted);
        }
        if (changed != null && !changed.isEmpty()) {
            List<ConversationItem> updated = new ArrayList<>();
            for (String id : changed) {
                ConversationItem item = dataSource.getConversationOffline(id).toBlocking().firstOrDefault(null);
                if (item != null) {
                    updated.add(item);
                }
            }
            mvpView.updateConversations(updated);
        }
        // The bar's text: the detail acts on the one conversation it shows.
        if (transactionId != null && undoActions > 0) {
            mvpView.requestUndo(R.string.home_conversation_moved, transactionId);
        }
    }

    /** The moves of the transaction go back: each message to the folder it left, and nothing is sent. */
    public void undo(String transactionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (PendingMoveOperation move : realm.where(PendingMoveOperation.class).equalTo("transactionId", transactionId).findAll()) {
            MessageEntity message = realm.where(MessageEntity.class).equalTo("id", move.getMessageId()).findFirst();
            if (message != null) {
                message.setFolderId(move.getFromFolderId());
            }
        }
        realm.where(PendingMoveOperation.class).equalTo("transactionId", transactionId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        search();
    }

    public void commitTransaction(String transactionId) {
        SyncDataService.queueTransactionActions(context, transactionId);
    }
}
