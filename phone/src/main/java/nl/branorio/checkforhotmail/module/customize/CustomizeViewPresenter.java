package nl.branorio.checkforhotmail.module.customize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The folder list is kept on the stored account in the order and with the hidden flags the
 * screen leaves it in, which is how the drawer lists it. A new folder is made on the server first
 * (a label for Gmail) and then added at the end.
 */
public class CustomizeViewPresenter extends BasePresenter<CustomizeViewContract.CustomizeView> {

    public static final String KEY_SHOW_UNIFIED_INBOX = "key_show_unified_inbox";

    private AccountItem account;
    private final List<FolderItem> folders = new ArrayList<>();

    public CustomizeViewPresenter(CustomizeViewContract.CustomizeView view, SchedulerProvider schedulers,
                                  MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /** Without an account id (as Home opens it), the current account's folders, in the drawer's order. */
    public void loadFolders(String accountId, boolean hasUnifiedInbox) {
        account = AccountUtil.getAccount(accountId != null ? accountId : AccountUtil.getCurrentAccountId());
        folders.clear();
        if (account != null && account.getFolders() != null) {
            folders.addAll(account.getFolders());
            Collections.sort(folders);
        }
        showFolders();
        mvpView.setUnifiedInboxState(hasUnifiedInbox, PreferenceUtils.getBoolean(KEY_SHOW_UNIFIED_INBOX, true));
    }

    /** The rows' stable ids are their places, as the drag needs one id for each row. */
    private void showFolders() {
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).itemId = i;
        }
        mvpView.showFolders(folders);
    }

    /** Each folder's place in the list becomes its stored order, which the drawer sorts by. */
    public boolean saveFolders(List<FolderItem> ordered, boolean showUnified) {
        PreferenceUtils.saveBoolean(KEY_SHOW_UNIFIED_INBOX, showUnified);
        if (account == null || ordered == null) {
            return false;
        }
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).order = i;
        }
        account.setFoldersList(new ArrayList<>(ordered));
        AccountUtil.save(account);
        return true;
    }

    public void addFolder(String name) {
        if (account == null) {
            return;
        }
        if (account.accountType == AccountType.GMAIL) {
            addSubscription(dataSource.createLabel(account.getToken(), name)
                    .compose(transformer())
                    .subscribe(label -> onFolderAdded(new FolderItem(label, account.getId())), this::handleError));
        } else {
            addSubscription(dataSource.createFolder(account.getToken(), name)
                    .compose(transformer())
                    .subscribe(folder -> onFolderAdded(new FolderItem(folder)), this::handleError));
        }
    }

    /** The new folder goes at the end of the list on screen, which keeps the order dragged there. */
    private void onFolderAdded(FolderItem folder) {
        folder.itemId = folders.size();
        folders.add(folder);
        account.addFolder(folder);
        AccountUtil.save(account);
        mvpView.showFolderAdded(folder);
    }
}
