/*
 * Shows the conversations of one mail folder, for one account or for all accounts, and turns list,
 * menu and broadcast events into presenter calls. Lifecycle setup builds a RecyclerView with an
 * ad-wrapping adapter, a paging scroll listener and an ItemTouchHelper. The presenter does
 * loading, filtering, selection and undo, and calls back through the view contract to add, update
 * or remove rows. Swipe colors, labels, icons and allowed directions are read from preferences
 * into package fields that FolderMessageSwipeCallback reads and rewrites. Snackbar dismissals feed
 * Rx chains that confirm moves and sends once the undo window passes.
 */
package nl.branorio.checkforhotmail.module.home.label;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;
import com.mopub.nativeads.CustomMoPubRecyclerAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.listener.ConversationListener;
import nl.branorio.checkforhotmail.custom.CustomSnackbar;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.module.home.label.listener.FolderMessageStateListener;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AdapterUtils;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * Subclasses turn on swipe, selection, focused mode, archive-folder and delete behavior by
 * overriding the protected boolean hooks, which all return false here.
 */
public abstract class FolderMessageFragment extends MvpFragment<HomeActivity, FolderMessagePresenter>
        implements
        OnEventControl,
        ConversationListener,
        FolderMessageContract.FolderView<FolderMessagePresenter> {

    @BindView(R.id.pb_load_more_empty)
    protected ProgressBar pbLoadMoreEmpty;
    @BindView(R.id.rl_load_more_empty)
    protected RelativeLayout rlLoadMoreEmpty;
    @BindView(R.id.tv_load_more_empty)
    protected TextView tvLoadMoreEmpty;
    @BindView(R.id.rv_message_folder)
    protected RecyclerView rvFolderMessage;
    @BindView(R.id.tv_no_email)
    protected TextView tvNoEmail;
    @BindView(R.id.progressBarLayout)
    protected RelativeLayout progressBarLayout;
    @BindView(R.id.swipeRefreshEmpty)
    protected SwipeRefreshLayout swipeRefreshEmpty;
    @BindView(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.txtDisableSync)
    protected View txtDisableSync;
    @BindView(R.id.rootView)
    ViewGroup rootView;
    /**
     * Holds the conversation rows; every index used for updates and removals in this class is a
     * position in its item list, not in the ad adapter.
     */
    protected FolderMessageAdapter messageAdapter;
    /**
     * The adapter actually set on the RecyclerView; it wraps messageAdapter and is destroyed in
     * onDestroyView.
     */
    protected CustomMoPubRecyclerAdapter adMobAdapter;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter rvAdapter;
    protected RecyclerView.Adapter wrappedAdapter;
    protected com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    protected com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchManager;

    /**
     * Filled by injectDependencies; almost every callback here dereferences it, so it must be
     * injected before the view is used.
     */
    protected FolderMessagePresenter presenter;
    /**
     * Set to true when the arguments carry a folder but no account id; buildDetailParams then asks
     * for the all-account view mode.
     */
    protected boolean isAllAccounts;

    /**
     * accounts whose re-login dialog is currently shown, keyed by account id and type
     */
    private Map<String, Boolean> reLoginShown = new HashMap<>();

    /**
     * For account id "acc1" and a type whose value is v the key is "acc1-v", so the same id under
     * two account types gets two separate entries.
     */
    private String accountKey(String accountId, AccountType type) {
        return accountId + "-" + type.value;
    }

    /**
     * An account with no entry counts as not shown.
     */
    private boolean isReLoginShown(String accountId, AccountType type) {
        String key = accountKey(accountId, type);
        return reLoginShown.containsKey(key) && reLoginShown.get(key);
    }

    private void setReLoginShown(String accountId, AccountType type, boolean shown) {
        String key = accountKey(accountId, type);
        reLoginShown.put(key, shown);
    }

    public void setCurrentFolder(String currentFolder) {
        this.currentFolder = currentFolder;
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    private String currentFolder;

    protected boolean canSwipeLeft() {
        return false;
    }

    protected boolean canSwipeRight() {
        return false;
    }
    /** Adapter setting callback, called before ads are attached */
    protected void onPrepareAdapter() { }

    private boolean viewCreated;

    @Override
    public void setLoading(boolean loading) {
        // Paging is reset before the new loading state is passed to the presenter.
        presenter.resetPaging();
        presenter.updateLoading(loading);
    }

    /**
     * Builds the update-ui broadcast with type 501, which handleBroadcast answers by stopping both
     * refresh spinners.
     */
    public static Intent getUiUpdateIntent() {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", "com.alphamailapps.connectmailforoutlook.update.ui");
        intent.putExtra("broadcast_type_extra", 501);
        return intent;
    }

    /**
     * Type 502 makes handleBroadcast reload the folder the presenter currently holds.
     */
    public static Intent getRefreshIntent() {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", "com.alphamailapps.connectmailforoutlook.update.ui");
        intent.putExtra("broadcast_type_extra", 502);
        return intent;
    }

    /**
     * Type 561 carries the account id and the account type as a Serializable extra, both of which
     * handleBroadcast reads back to show the re-login dialog.
     */
    public static Intent getReLoginIntent(String accountId, AccountType type) {
        Intent intent = new Intent("com.alphamailapps.connectmailforoutlook.broadcase.filter");
        intent.putExtra("broadcase_action", "com.alphamailapps.connectmailforoutlook.update.ui");
        intent.putExtra("broadcast_type_extra", 561);
        intent.putExtra("arg_account_id", accountId);
        intent.putExtra("arg_account_type", type);
        return intent;
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    protected boolean isFocusedMode() {
        return false;
    }

    protected boolean isArchiveFolder() {
        return false;
    }

    @Override
    public boolean isRelatedEmailDisabled() {
        return false;
    }

    protected boolean isSelectable() {
        return false;
    }

    protected boolean isDeleteAllowed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder list is reloaded only when the presenter has marked it changed; the current
        // folder is reloaded on every resume.
        if (presenter.folderListChanged) {
            presenter.reloadFolderList();
        }
        presenter.loadFolder(presenter.getFolderKey());
        // Swipe preferences are read again on each resume, so changes made on the settings screen
        // apply when the user returns.
        loadSwipeSettings();
        refreshFilterSettings();
    }

    public void refreshFilterSettings() {
        boolean toggleMode = false;
        // Related email can be on only when this fragment allows it and the preference, which
        // defaults to true, is set.
        boolean canEnable = !isRelatedEmailDisabled() && PreferenceUtils.getBoolean("key_show_related_email", true);

        boolean focusedOthers = PreferenceUtils.getBoolean("key_show_focused_others", false);

        // A change is detected by comparing the presenter's current flag with the stored
        // preference, so the reload below runs only when something differs.
        boolean filterChanged = (presenter.isFocusedOthers() != focusedOthers);
        if (filterChanged) {
            toggleMode = isFocusedMode() && focusedOthers;
            // The filter type is 708 when the preference is set and 707 otherwise.
            presenter.setFilterType(focusedOthers ? 708 : 707);
            presenter.setRelatedEnabled(toggleMode);
        }

        // Any filter change also forces this block, which stores the new flag and sets related
        // email to canEnable before reloading the folder.
        if (presenter.isRelatedEnabled() != canEnable || filterChanged) {
            presenter.setFocusedOthers(focusedOthers);
            presenter.setRelatedEnabled(canEnable);

            // Reloads with the same argument rules as onViewReady: an account id loads that
            // account, no account id loads the folder across all accounts.
            Bundle args = getArguments();
            if (args != null && args.containsKey("arg_folder")) {
                FolderItem folder = args.getParcelable("arg_folder");
                if (args.containsKey("arg_account_id")) {
                    String account = args.getString("arg_account_id");
                    presenter.loadFolder(account, folder);
                } else {
                    isAllAccounts = true;
                    presenter.loadFolder(null, folder);
                }

            }
        }
    }

    /**
     * load layout into view
     *
     * @param inflater  layout inflater
     * @param container view container
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on this fragment's options menu before the base class inflates the layout.
        setHasOptionsMenu(true);
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * initialize views
     *
     * @param view               inflated view
     * @param savedInstanceState Bundle of saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter gets the saved state before the base class runs its view setup.
        presenter.initState(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter restores its state before the base class's activity-created handling runs.
        presenter.restoreState(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Each released helper is set to null so a second onDestroyView does not release it again.
        if (swipeManager != null) {
            swipeManager.release();

            swipeManager = null;
        }

        if (touchManager != null) {
            touchManager.release();

            touchManager = null;
        }

        if (rvFolderMessage != null) {
            // The animator and adapter are detached from the RecyclerView before the wrapped
            // adapters are released, so the view no longer reaches them.
            rvFolderMessage.setItemAnimator(null);
            rvFolderMessage.setAdapter(null);
            rvFolderMessage = null;
        }

        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        // The ad adapter is destroyed but the field is kept; setupRecyclerView passes it to
        // AdapterUtils.createAdAdapter on the next view creation.
        if (adMobAdapter != null) {
            adMobAdapter.destroy();
        }

        rvAdapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    protected void injectDependencies() {
        // Builds the dependency component with a module that holds this view and injects this
        // fragment's fields, including presenter.
        FolderMessageComponent.builder()
                .appComponent(getAppComponent())
                .folderMessageModule(new FolderMessageModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void onViewReady(View view) {
        Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
        // The RecyclerView and messageAdapter must exist before any load, because loaded rows are
        // delivered to messageAdapter.
        setupRecyclerView();

        Bundle args = getArguments();
        // Without arguments there is no folder to show, so the host activity is closed.
        if (args == null) {
            activity.finish();
        } else {
            boolean swipeEnabled = isSwipeEnabled();
            // Loading is enabled only when the subclass allows swipe, and related email starts on
            // only in focused mode with the focused-others filter.
            presenter.setLoadingEnabled(swipeEnabled);
            presenter.setRelatedEnabled(isFocusedMode() && presenter.isFocusedOthers());

            // No load is started when the arguments have no folder.
            if (args.containsKey("arg_folder")) {
                FolderItem folder = args.getParcelable("arg_folder");
                if (args.containsKey("arg_account_id")) {
                    String account = args.getString("arg_account_id");
                    presenter.loadFolder(account, folder);

                } else {
                    isAllAccounts = true;
                    presenter.loadFolder(null, folder);
                }
            }
        }
    }

    protected void setupRecyclerView() {

        // Listener, swipe sides and the onPrepareAdapter hook are all applied to messageAdapter
        // before it is wrapped for ads.
        messageAdapter = new FolderMessageAdapter();
        messageAdapter.setListener(this);
        messageAdapter.setSwipeLeftEnabled(canSwipeLeft());
        messageAdapter.setSwipeRightEnabled(canSwipeRight());
        onPrepareAdapter();

        // The previous ad adapter, if any, is passed along with the new message adapter and the
        // RecyclerView.
        adMobAdapter = AdapterUtils.createAdAdapter(activity, messageAdapter,
                adMobAdapter, rvFolderMessage,
                R.string.ads_mopub_id_native);

        rvFolderMessage.setAdapter(adMobAdapter);

        layoutManager = new LinearLayoutManager(activity);
        rvFolderMessage.setLayoutManager(layoutManager);
        rvFolderMessage.setHasFixedSize(true);

        // Needs rvFolderMessage to be set, because setSwipeActive attaches the touch helper to it.
        setupSwipeCallback();
        swipeRefreshEmpty.setOnRefreshListener(this::onEmptyRefresh);

        rlLoadMoreEmpty.setOnClickListener(this::onLoadMoreClicked);

        swipeRefreshLayout.setOnRefreshListener(this::onRetryRefresh);

        // Loads the next page when the user scrolls near the end of the list.
        rvFolderMessage.addOnScrollListener(new FolderMessageScrollListener(this));
    }

    /**
     * Pull-to-refresh on the empty-state layout and on the list layout both restart loading from
     * the first page.
     */
    final void onEmptyRefresh() {
        setLoading(true);
    }

    private void onLoadMoreClicked(View view) {
        setLoadingMore(true);
    }

    final void onRetryRefresh() {
        setLoading(true);
    }

    @Override
    public void showProgress(boolean show) {
        setViewVisibility(progressBarLayout, show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSyncState(boolean syncAll) {
        // Loading stays enabled only when swipe is allowed and all accounts are synced.
        presenter.setLoadingEnabled(isSwipeEnabled() && syncAll);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Pending requests are cancelled first; then true shows the empty-state layout and false
        // shows the list layout, and both spinners stop.
        presenter.cancelRequests();
        setViewVisibility(swipeRefreshEmpty, loading ? View.VISIBLE : View.GONE);
        setViewVisibility(swipeRefreshLayout, !loading ? View.VISIBLE : View.GONE);
        showProgress(false);
        setRefreshing(false);
        // With an empty list, loading opens the detail screen with no conversation, position -1
        // and a forced refresh.
        if (presenter.isEmptyList() && loading) {
            openMailDetail(null, -1, true);
        }
    }

    @Override
    public void onMessagesLoaded(List<ConversationItem> items, boolean append, int batch) {

        // Item ids continue from the adapter's count taken before this batch is added: with 10
        // rows and 3 loaded items the ids become 10, 11 and 12.
        int itemCount = messageAdapter.getItemCount();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).itemId = itemCount + i;
        }

        if (append) {
            messageAdapter.addItems(items);
        } else {
            messageAdapter.addAllItems(items);
        }

        // Swipe gestures and pull-to-refresh are allowed only outside selection mode.
        boolean enableSwipe = !presenter.isSelectionMode();
        setSwipeActive(enableSwipe);
        setSwipeEnabled(enableSwipe);
    }

    public void setRefreshing(boolean refreshing) {
        // Both layouts are updated because either may be the visible one.
        setRefreshingLayout(swipeRefreshEmpty, refreshing);
        setRefreshingLayout(swipeRefreshLayout, refreshing);
    }

    private void setRefreshingLayout(SwipeRefreshLayout refreshLayout, boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
            // Each non-null layout that stops refreshing reloads the current folder, so stopping
            // both layouts triggers two reloads.
            if (!refreshing) presenter.loadFolder(presenter.getFolderKey());
        }
    }

    @Override
    public void onEventControl(int eventType, BaseItem item, View sender, int position) {
        switch (eventType) {
            // In selection mode a tap on a conversation flips its selection and is handled again
            // as code 2002 instead of opening it.
            case 2001:
                if (item instanceof ConversationItem) {
                    ConversationItem msg = (ConversationItem) item;
                    if (presenter.isSelectionMode()) {
                        msg.isSelect = !msg.isSelect;
                        onEventControl(2002, item, sender, position);
                        return;
                    }

                    openMailDetail(msg, position, false);
                }
                break;
            case 2002:
                // Code 2002 recomputes the selection state, redraws the row, reports the change
                // and clears any detail arguments the presenter holds.
                ConversationItem msg = (ConversationItem) item;
                updateSelectionState(msg);
                messageAdapter.notifyItemChanged(position);
                presenter.onSelectionChanged(msg, msg.isSelect);
                presenter.setDetailArguments(null);
                break;
            case 2003:
                setLoadingMore(true);
                break;
            default:
                break;
        }
    }

    private void setLoadingMore(boolean loadMore) {
        // The footer shows the progress bar while loading more and the text otherwise; only true
        // asks the presenter for more rows.
        messageAdapter.setLoadingMore(loadMore);
        pbLoadMoreEmpty.setVisibility(loadMore ? View.VISIBLE : View.GONE);
        tvLoadMoreEmpty.setVisibility(!loadMore ? View.VISIBLE : View.GONE);

        if (loadMore) {
            presenter.loadMore();
        }
    }

    private void openMailDetail(ConversationItem item, int position, boolean forceRefresh) {
        // The presenter is told about the tap and the open even for a null item, which
        // onLoadingChanged passes for an empty list.
        presenter.onConversationTapped(item);
        presenter.onConversationOpened(item);
        if (item == null) {
            presenter.startDetail(null, null, position, forceRefresh);
            return;
        }

        MailDetailActivity.Arguments arguments = buildDetailParams(item);
        presenter.startDetail(arguments, item, position, forceRefresh);
    }

    private MailDetailActivity.Arguments buildDetailParams(ConversationItem item) {
        // The view mode depends on isAllAccounts; sort, filter and inbox filter come from the
        // presenter through the getters below.
        int listType = isAllAccounts ? OutlookField.ViewDetailMode.ALL_ACCOUNT : OutlookField.ViewDetailMode.SPECIFIC_ACCOUNT;
        int sortProperty = getSortProperty();
        int filterType = getFilterType();
        int inboxFilter = getInboxFilter();

        // Request code 2001 brings the detail screen's result back to onActivityResult, which
        // passes it to handleResult.
        MailDetailActivity.Arguments arguments = new MailDetailActivity.Arguments(this, 2001);
        arguments = arguments.setViewMode(listType)
                .setAccountId(item.accountId)
                .setFolder(item.folder.id, item.folder.type)
                .setConversationId(item.id)
                .setFilterProperty(filterType)
                .setSortProperty(sortProperty)
                .setInboxFilter(inboxFilter);

        // A message id is added only when the conversation has a latest message.
        MessageItem message = item.latest();
        if (message != null) {
            arguments.setMessageId(message.id);
        }

        return arguments;
    }

    private void updateSelectionState(ConversationItem msg) {

        // Becomes false as soon as any row is unselected.
        boolean allSelected = true;

        // stays true while no conversation is selected
        boolean selectionMode = true;

        List<ConversationItem> items = messageAdapter.getItems();
        // The loop stops once both flags are false: with rows unselected, selected, unselected, it
        // stops after the second row.
        for (ConversationItem item : items) {
            if (!item.isSelect) {
                allSelected = false;
            } else if (selectionMode) {
                selectionMode = false;
            }

            if (!allSelected && !selectionMode) break;
        }

        // Swipe is re-enabled only when no row is selected.
        setSwipeActive(selectionMode);
        setSwipeEnabled(selectionMode);
        presenter.onAllSelectedChanged(msg, allSelected);
    }

    @Override
    public void onItemAction(int eventAction, BaseItem item) {
        switch (eventAction) {
            // Codes 700 to 706 go to the filter handler, 707 to 709 to the focused filter handler
            // and 800 to 803 to the sort handler.
            case 700:
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 706:
                presenter.onFilterAction(eventAction);
                break;
            case 707:
            case 708:
            case 709:
                presenter.onFocusedFilterAction(eventAction);
                break;
            case 800:
            case 801:
            case 802:
            case 803:
                presenter.onSortAction(eventAction);
                break;
            case 2002:
                // Code 2002 clears the whole selection, redraws every row and turns swipe back on.
                presenter.clearSelection();
                messageAdapter.notifyDataSetChanged();
                setSwipeActive(true);
                setSwipeEnabled(true);
                break;
            case 20001:
                // Code 20001 restarts loading, turns swipe back on and redraws every row.
                setLoading(true);
                setSwipeActive(true);
                setSwipeEnabled(true);
                messageAdapter.notifyDataSetChanged();
                break;
            case 20002:
            case 20003: {
                // Codes 20002 and 20003 drop the conversation from the selection and remove its
                // row.
                ConversationItem conversation = ((ConversationItem) item);
                presenter.onSelectionChanged(conversation, false);
                removeItem(conversation);
                Log.wtf("SSSS", "onEmitData: ------------------------------------------------");
                setSwipeActive(true);
                setSwipeEnabled(true);
                break;
            }
            case 20007:
            case 20008:
            case 20011: {
                // Codes 20007, 20008 and 20011 unselect the first row with the same id, redraw,
                // and report the removal; 20008 passes no detail arguments, the other two pass
                // arguments built from the conversation.
                ConversationItem message = (ConversationItem) item;
                presenter.onSelectionChanged(message, false);
                for (ConversationItem conversationItem : messageAdapter.getItems()) {
                    if (TextUtils.equals(conversationItem.id, message.id)) {
                        conversationItem.isSelect = false;
                        break;
                    }
                }
                messageAdapter.notifyDataSetChanged();
                setSwipeActive(true);
                setSwipeEnabled(true);
                if (eventAction == 20008) {
                    presenter.onItemRemoved(message, null);
                } else {
                    MailDetailActivity.Arguments arguments = buildDetailParams(message);
                    presenter.onItemRemoved(message, arguments);
                }
                break;
            }
            case 20009:
                toggleSelectAll();
                break;
            case 20012:
                // The folder list is reloaded only while the fragment is attached and the
                // presenter has marked the list changed.
                if (isAdded() && presenter.folderListChanged) {
                    presenter.reloadFolderList();
                }
                break;
            case 20013:
                // Codes 20013 and 20014 start and stop both refresh spinners.
                setRefreshing(true);
                break;
            case 20014:
                setRefreshing(false);
                break;
            default:
                // Codes not handled here go to the base class.
                super.onItemAction(eventAction, item);
                break;
        }
    }

    private void setSwipeEnabled(boolean enableSwipe) {
        // Pull-to-refresh is switched together with row swipes, so neither gesture works during
        // selection.
        messageAdapter.setSwipeEnabled(enableSwipe);
        setViewEnabled(swipeRefreshEmpty, enableSwipe);
        setViewEnabled(swipeRefreshLayout, enableSwipe);
    }

    private void setViewEnabled(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * The presenter's shouldSelectAll sets the new state of every row. Only rows that change from
     * unselected to selected are collected. When there are none, which includes every deselect,
     * showSelection gets null.
     */
    private void toggleSelectAll() {
        boolean enableSelection = presenter.shouldSelectAll();
        List<ConversationItem> changedItems = new ArrayList<>();
        List<ConversationItem> messageItems = messageAdapter.getItems();
        for (ConversationItem item : messageItems) {
            // Rows only count as changed when selecting and the row was not already selected; when
            // deselecting the list stays empty.
            if (enableSelection && item.isSelect != enableSelection) {
                changedItems.add(item);
            }

            item.isSelect = enableSelection;
            presenter.onSelectionChanged(item, enableSelection);
        }


        // Swipe is turned off while everything is selected and back on after everything is
        // deselected.
        setSwipeActive(!enableSelection);
        presenter.showSelection(changedItems.isEmpty() ? null : changedItems);
        setSwipeEnabled(!enableSelection);
        messageAdapter.notifyDataSetChanged();
    }

    private void removeItem(ConversationItem message) {
        messageAdapter.removeItem(message);
        // After the removal, an empty list switches to the empty-state layout and a non-empty list
        // to the list layout.
        onLoadingChanged(messageAdapter.getItems().isEmpty());
        presenter.onItemRemoved(message, null);
    }

    /**
     * Request code 8012 routes the composer's result to presenter.onFolderResult.
     */
    public void openComposer(String accountId) {
        ComposingActivity.startNewForResult(this, accountId, 8012);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 is the detail screen's request code and 8012 the composer's; every other code goes
        // to the base class.
        switch (requestCode) {
            case 2001:
                handleResult(resultCode, data);
                break;
            case 8012:
                presenter.onFolderResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    private void handleResult(int resultCode, Intent data) {
        String transact;
        ArrayList<String> deleted;
        ArrayList<String> modified;
        int contentAction;
        // 20102 falls through to 20100, so the transaction is cleared and the undo data still goes
        // to the presenter. For these two codes data must not be null. A missing undo extra is
        // passed as 0.
        switch (resultCode) {
            case 20102:
                presenter.clearTransaction();
            case 20100:
                transact = data.getStringExtra("result_extra_transaction_id");
                deleted = data.getStringArrayListExtra("result_extra_deleted_conversations");
                modified = data.getStringArrayListExtra("result_extra_changed_conversations");
                contentAction = data.getIntExtra("result_content_undo", 0);
                presenter.onUndoResult(contentAction, transact, deleted, modified);
                break;
            case 20101:
                presenter.clearTransaction();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The broadcast action extra decides which of the cases below runs.
        String action = intent.getStringExtra("broadcase_action");
        switch (action) {
            case "com.alphamailapps.connectmailforoutlook.message.schedule.complete":
                // Removes only the first row whose id equals the message id extra.
                if (intent.hasExtra(Constant.getMessageIdKey())) {
                    String messageId = intent.getStringExtra(Constant.getMessageIdKey());
                    List<ConversationItem> messageItems = messageAdapter.getItems();
                    for (ConversationItem messageItem : messageItems) {
                        if (TextUtils.equals(messageItem.id, messageId)) {
                            removeItem(messageItem);
                            break;
                        }
                    }
                }
                break;
            case "com.alphamailapps.connectmailforoutlook.update.ui":
                // A missing type extra reads as -1, which matches no branch.
                int uiAction = intent.getIntExtra("broadcast_type_extra", -1);
                if (uiAction == 501) {
                    Log.e("Broadcast", "End refresh");
                    setRefreshing(false);
                } else if (uiAction == 502) {
                    presenter.loadFolder(presenter.getFolderKey());
                } else if (uiAction == 561) {
                    String accountId = intent.getStringExtra("arg_account_id");
                    AccountType type = (AccountType) intent.getSerializableExtra("arg_account_type");
                    Log.e("Need re-login", accountId);
                    // ONEDRIVE accounts never get the dialog here.
                    if (type == AccountType.ONEDRIVE) return;
                    // The flag is set before the dialog shows, so repeated 561 broadcasts for the
                    // same account and type show one dialog at a time.
                    if (!isReLoginShown(accountId, type)) {
                        setReLoginShown(accountId, type, true);
                        // The dialog cannot be cancelled with Back; the negative button only
                        // closes it, and either button leads to the dismiss listener.
                        new AlertDialog.Builder(activity)
                                .setMessage(Html.fromHtml(getString(R.string.message_re_login, accountId)))
                                .setPositiveButton(R.string.text_ok_got_it,
                                        (dialog, which) -> onReLoginConfirmed(accountId, type, dialog, which))
                                .setCancelable(false)
                                .setNegativeButton(R.string.text_remind_later, null)
                                .setOnDismissListener(dialog -> onReLoginDismissed(accountId, type, dialog))
                                .show();
                    }
                }
                break;
            case "com.alphamailapps.connectmailforoutlook.notif.update":
                setLoading(false);
                break;
            default:
                super.handleBroadcast(intent);
                break;
        }
    }

    private void onReLoginConfirmed(String accountId, AccountType type, DialogInterface dialog, int which) {
        startReLogin(accountId, type);
    }

    private void onReLoginDismissed(String accountId, AccountType type, DialogInterface dialog) {
        // Clearing the flag lets a later 561 broadcast show the dialog again.
        setReLoginShown(accountId, type, false);
    }

    private void startReLogin(String accountId, AccountType type) {
        Bundle args = new Bundle();
        args.putString("arg_account_id", accountId);

        // OUTLOOK and ONEDRIVE open the Outlook login screen with request code 9001, which
        // onActivityResult passes to the base class; GMAIL starts the browser-based OAuth flow;
        // other types do nothing.
        switch (type) {
            case ONEDRIVE:
            case OUTLOOK:
                // The account_storage flag is true only for ONEDRIVE.
                args.putBoolean("account_storage", type == AccountType.ONEDRIVE);
                startForResult(OutlookLoginActivity.class, args, 9001);
                break;

            case GMAIL:
                startGoogleReLogin(accountId);
                break;

            default:
                break;
        }
    }

    public void startGoogleReLogin(String accountId) {
        // Authorization and token endpoints go through ApiUrls.rewrite; the third argument leaves
        // the registration endpoint unset.
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(ApiUrls.rewrite("https://accounts.google.com/o/oauth2/v2/auth")),
                Uri.parse(ApiUrls.rewrite("https://www.googleapis.com/oauth2/v4/token")),
                null
        );

        AuthorizationService authorizationService = new AuthorizationService(activity);

        // The authorization code is returned to this app through its custom-scheme redirect URI.
        Uri redirect = Uri.parse("com.alphamailapps.connectmailforoutlook:/auth");
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",
                "code",
                redirect

        );

        // The account id is sent as the login hint so the sign-in page starts on that account.
        builder.setLoginHint(accountId);
        builder.setScopes(new String[]{"https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile"});

        AuthorizationRequest authorizationRequest = builder.build();

        String action = "com.alphamailapps.connectmailforoutlook.HANDLE_AUTHORIZATION_RESPONSE_RE_LOGIN";
        Intent postAuthorizationIntent = new Intent(action);
        postAuthorizationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        postAuthorizationIntent.putExtra("arg_account_id", accountId);
        // The request's hash code is the PendingIntent request code, and FLAG_UPDATE_CURRENT
        // replaces the extras of a matching existing PendingIntent with this account id.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity,
                authorizationRequest.hashCode(),
                postAuthorizationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        authorizationService.performAuthorizationRequest(authorizationRequest, pendingIntent);
        // The service is disposed right after the request is launched; the result comes back
        // through the PendingIntent, not through this service object.
        authorizationService.dispose();
    }

    @Override
    public void removeConversations(List<String> ids) {
        List<ConversationItem> conversations = messageAdapter.getItems();
        List<Integer> removeItems = new ArrayList<>();
        // Positions are collected in ascending order, which the shifted removal below relies on.
        for (int i = 0; i < conversations.size(); i++) {
            if (ids.contains(conversations.get(i).id)) {
                removeItems.add(i);
            }
        }

        // Each removal moves later rows up by one: matches at 2 and 5 become removeItem(2), then
        // removeItem(4).
        int currentPos = 0;
        for (Integer pos : removeItems) {
            messageAdapter.removeItem(pos - currentPos);
            currentPos++;
        }
    }

    @Override
    public void updateConversations(List<ConversationItem> conversations) {
        List<ConversationItem> items = messageAdapter.getItems();
        List<Integer> updateItems = new ArrayList<>();
        List<Integer> removeItems = new ArrayList<>();
        // Each incoming conversation changes only the first row with its id; ids not in the list
        // are ignored.
        for (ConversationItem item : conversations) {
            String id = item.id;
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).id, id)) {
                    // Conversations that are no longer valid are removed; valid ones replace the
                    // row in place.
                    if (!item.isValidConversation()) {
                        removeItems.add(i);
                    } else {
                        items.set(i, item);
                        updateItems.add(i);
                    }
                    break;
                }
            }
        }

        for (Integer pos : updateItems) {
            messageAdapter.notifyItemChanged(pos);
        }

        // every removal shifts the following positions down by one
        Collections.sort(removeItems);
        int currentPos = 0;
        for (Integer pos : removeItems) {
            messageAdapter.removeItem(pos - currentPos);
            currentPos++;
        }

        // When at most one row remains the empty-state layout is shown.
        if (messageAdapter.getItemCount() <= 1) {
            onLoadingChanged(true);
        }
    }

    @Override
    public void onUndoTransaction(int messageCount, String transactId) {
        // The snackbar feeds each dismissal event into the stream; only timeout and consecutive
        // dismissals reach undoTransaction, so a tap on Undo, handled by onUndoClicked, never
        // confirms the move.
        presenter.addSubscription(
                rx.Observable.<Integer>create(subscriber -> showUndoSnackbar(messageCount, transactId, subscriber))
                        .filter(FolderMessageFragment::isMoveKept)
                        .subscribe(dismissEvent -> undoTransaction(transactId, dismissEvent),
                                FolderMessageFragment::logUndoError)
        );
    }

    private void showUndoSnackbar(int messageCount, String transactId, rx.Subscriber subscriber) {
        // The snackbar is anchored to the fragment's root view, so it needs the view to exist.
        Snackbar.make(getView(), messageCount, Snackbar.LENGTH_LONG)
                .setAction(R.string.text_undo, view -> onUndoClicked(transactId, view))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Emits one event per dismissal; the stream is never completed here.
                        subscriber.onNext(Integer.valueOf(event));
                    }

                }).show();
    }

    private void onUndoClicked(String transactId, View ignored) {
        presenter.onUndoSend(transactId);
    }

    /** Dismissed by timeout or by a following snackbar: the change is kept. */
    private static Boolean isMoveKept(Integer result) {
        return result == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || result == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE;
    }

    private void undoTransaction(String transactId, Integer dismissEvent) {
        // Analytics run only when this fragment is also a FolderMessageStateListener;
        // onUndoFinished runs either way.
        if (this instanceof FolderMessageStateListener) {
            // The Realm instance is closed after the loop, whether or not any pending moves were
            // found.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<PendingMoveOperation> pendingMoves = realm.where(PendingMoveOperation.class)
                    .equalTo("transactionId", transactId)
                    .findAll();
            if (!pendingMoves.isEmpty()) {
                for (PendingMoveOperation operation : pendingMoves) {
                    // Each pending move of the transaction is looked up by message id, and only
                    // messages still stored are tracked.
                    MessageEntity msg = realm.where(MessageEntity.class)
                            .equalTo("id", operation.getMessageId())
                            .findFirst();
                    if (msg != null) {
                        AnalyticsUtils.trackMessageUndo(new MessageItem(msg));
                    }
                }
            }
            realm.close();
        }

        presenter.onUndoFinished(transactId);
    }

    private static void logUndoError(Throwable throwable) {
        Log.e("Undo", "Error " + throwable.getMessage());
    }

    @Override
    @SuppressLint("Range")
    public void onMessageAction(String transactionId, String action) {
        // Same pattern as onUndoTransaction: a kept send confirms the action and queues a sync,
        // while the Undo button goes through onSendUndoClicked.
        presenter.addSubscription(
                rx.Observable.<Integer>create(emitter -> showSendingSnackbar(transactionId, emitter))
                        .filter(FolderMessageFragment::isSendKept)
                        .subscribe(dismissEvent -> undoSendAndSync(transactionId, action, dismissEvent),
                                FolderMessageFragment::logUndoWarning)
        );
    }

    private void showSendingSnackbar(String transactionId, rx.Subscriber emitter) {
        // The custom snackbar is anchored to rootView and given a duration of 5000.
        CustomSnackbar snackbar = CustomSnackbar.make(rootView, 5000);
        snackbar.setText(getContext().getString(R.string.sending_email));
        snackbar.setAction(getContext().getString(R.string.text_undo).toUpperCase(), view -> onSendUndoClicked(transactionId, view))
                .setCallback(new CustomSnackbar.Callback() {
                    @Override
                    public void onDismissed(CustomSnackbar bar, int event) {
                        emitter.onNext(Integer.valueOf(event));
                    }

                })
                .show();
    }

    private void onSendUndoClicked(String transactionId, View ignored) {
        presenter.onSendUndone(transactionId);
    }

    /**
     * Uses the same codes as isMoveKept: dismissal by timeout or by a following snackbar.
     */
    private static Boolean isSendKept(Integer result) {
        return result == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || result == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE;
    }

    private void undoSendAndSync(String transactionId, String action, Integer dismissEvent) {

        // The send is confirmed with the presenter before the transaction is queued for background
        // sync.
        presenter.confirmSend(transactionId, action);
        SyncDataService.queueActionsSync(getContext(), Arrays.asList(transactionId));
    }

    private static void logUndoWarning(Throwable throwable) {
        Log.e("Undo", "Error " + throwable.getMessage());
    }

    @Override
    public void onMessageUpdated(MessageItem message, FolderItem folder) {
        List<ConversationItem> items = messageAdapter.getItems();
        int length = items.size();
        String conversationId = message.conversationId;
        // Looks for the row whose id equals the message's conversation id.
        for (int i = 0; i < length; i++) {
            ConversationItem item = items.get(i);
            if (TextUtils.equals(item.id, conversationId)) {
                // An equal message already in the conversation is replaced; otherwise the message
                // is appended, then the row's derived info is recalculated.
                int messageIndex = item.messages.indexOf(message);
                if (messageIndex != -1) {
                    item.messages.set(messageIndex, message);
                } else {
                    item.messages.add(message);
                }
                item.calculateInfo();
                messageAdapter.notifyItemChanged(i);
                return;
            }
        }

        // With no matching row, a new one-message conversation is built for the given folder id.
        ConversationItem conversation = new ConversationItem(folder.id,
                Arrays.asList(message));

        // When the new conversation has no folder, the account's folder with the same well-known
        // name is used.
        if (conversation.folder == null) {
            conversation.folder = AccountUtil.getAccount(message.accountId).getFolderByName(folder.wellKnownName);
        }

        // With at most one row the list layout is shown before the new row is inserted.
        if (messageAdapter.getItemCount() <= 1) onLoadingChanged(false);
        messageAdapter.addItem(0, conversation);

        // The new conversation goes to the top and the list scrolls there so it is visible.
        rvFolderMessage.scrollToPosition(0);
    }

    @Override
    public void onMessageRemoved(String messageId) {
        List<ConversationItem> items = messageAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only the id of each conversation's latest message is compared, and only the first
            // match is removed.
            if (TextUtils.equals(items.get(i).latest().id, messageId)) {
                messageAdapter.removeItem(i);
                break;
            }
        }

    }

    @Override
    public void onMessageMoved(String senderEmail, String senderName) {
        // The composer starts addressed to the sender with request code 8012, so its result goes
        // to presenter.onFolderResult.
        ComposingActivity.startWithMessage(this, senderEmail, senderName,
                ComposingActivity.ComposeType.COMPOSE, 8012);

    }

    @Override
    public int getSortProperty() {
        return presenter.getSortProperty();
    }

    @Override
    public int getFilterType() {
        return presenter.getFilterProperty();
    }

    @Override
    public int getInboxFilter() {
        // Outside focused mode the inbox filter is always 707.
        return isFocusedMode() ? presenter.getDefaultFilterId() : 707;
    }

    private ItemTouchHelper itemTouchHelper;

    private void setupSwipeCallback() {
        // No drag directions and both swipe directions are given here, but getMovementFlags in the
        // callback returns swipeFlags instead.
        FolderMessageSwipeCallback swipeCallback = new FolderMessageSwipeCallback(this, 0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        // Attaches the helper right away when isSelectable() allows it; loadSwipeSettings may
        // detach it again.
        setSwipeActive(true);
    }

    protected void setSwipeActive(boolean swipeActive) {
        // Passing null detaches the helper, so nothing is attached unless the subclass's
        // isSelectable() returns true.
        itemTouchHelper.attachToRecyclerView((isSelectable() && swipeActive) ? rvFolderMessage : null);
    }

    /**
     * These swipe fields are shared with FolderMessageSwipeCallback, which reads them while
     * drawing and rewrites the icon and label for read and flag actions at each swipe start.
     */
    Paint swipePaint = new Paint();

    float swipeTextSize;
    int swipeLeftIconRes;
    String swipeLeftLabel;
    int swipeLeftColor;
    int swipeRightIconRes;
    String swipeRightLabel;
    int swipeRightColor;
    /**
     * Stays 0 until loadSwipeSettings finds at least one usable side, and keeps its last value
     * when swipe is turned off.
     */
    int swipeFlags;

    protected void loadSwipeSettings() {
        swipeTextSize = AnalyticsUtils.dpToPx(13);

        // Left defaults to archive and right to delete; the swipe callback reads the same
        // preference keys and defaults when a swipe finishes.
        int leftAction = PreferenceUtils.getInt("key_swipe_left_action", OutlookField.SwipeAction.ARCHIVE);
        swipeLeftColor = AnalyticsUtils.getSwipeColorRes(leftAction);
        swipeLeftLabel = EventColors.getSwipeLabel(leftAction, "key_swipe_left_action");
        swipeLeftIconRes = AnalyticsUtils.getSwipeIconRes(leftAction);

        int rightAction = PreferenceUtils.getInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE);
        swipeRightColor = AnalyticsUtils.getSwipeColorRes(rightAction);
        swipeRightLabel = EventColors.getSwipeLabel(rightAction, "key_swipe_right_action");
        swipeRightIconRes = AnalyticsUtils.getSwipeIconRes(rightAction);

        // A side is unusable for NONE, for MOVE in the ALL_MAIL folder, for ARCHIVE in the inbox
        // outside focused mode, for MOVE in the inbox with related email disabled, for ARCHIVE in
        // an archive folder, for SCHEDULE, ARCHIVE or MOVE in a searchable folder, and for
        // SCHEDULE when delete is not allowed.
        boolean enableRight = rightAction != OutlookField.SwipeAction.NONE &&
                (!"ALL_MAIL".equals(presenter.getFolderKey()) || rightAction != OutlookField.SwipeAction.MOVE) &&
                (!presenter.isInboxFolder() || rightAction != OutlookField.SwipeAction.ARCHIVE || isFocusedMode()) &&
                (!isRelatedEmailDisabled() || rightAction != OutlookField.SwipeAction.MOVE || !presenter.isInboxFolder()) &&
                (!isArchiveFolder() || rightAction != OutlookField.SwipeAction.ARCHIVE) &&
                (!presenter.isFolderSearchable() ||
                        rightAction != OutlookField.SwipeAction.SCHEDULE && rightAction != OutlookField.SwipeAction.ARCHIVE && rightAction != OutlookField.SwipeAction.MOVE) &&
                (rightAction != OutlookField.SwipeAction.SCHEDULE || isDeleteAllowed());

        boolean enableLeft = leftAction != OutlookField.SwipeAction.NONE &&
                (!"ALL_MAIL".equals(presenter.getFolderKey()) || leftAction != OutlookField.SwipeAction.MOVE) &&
                (!presenter.isInboxFolder() || leftAction != OutlookField.SwipeAction.ARCHIVE || isFocusedMode()) &&
                (!isRelatedEmailDisabled() || leftAction != OutlookField.SwipeAction.MOVE || !presenter.isInboxFolder()) &&
                (!isArchiveFolder() || leftAction != OutlookField.SwipeAction.ARCHIVE) &&
                (!presenter.isFolderSearchable() ||
                        leftAction != OutlookField.SwipeAction.SCHEDULE && leftAction != OutlookField.SwipeAction.ARCHIVE && leftAction != OutlookField.SwipeAction.MOVE) &&
                (leftAction != OutlookField.SwipeAction.SCHEDULE || isDeleteAllowed());

        // a disabled side takes over the look of the other side
        if (!enableLeft && !enableRight) {
            // With both sides unusable the touch helper is detached and swipeFlags is left
            // unchanged.
            setSwipeActive(false);
        } else if (leftAction == OutlookField.SwipeAction.NONE) {
            if (!enableRight) {
                setSwipeActive(false);
            } else {
                setSwipeActive(true);
                swipeFlags = ItemTouchHelper.RIGHT;
                swipeLeftColor = swipeRightColor;
                swipeLeftLabel = swipeRightLabel;
                swipeLeftIconRes = swipeRightIconRes;
            }
        } else if (rightAction == OutlookField.SwipeAction.NONE) {
            if (!enableLeft) {
                setSwipeActive(false);
            } else {
                setSwipeActive(true);
                swipeFlags = ItemTouchHelper.LEFT;
                swipeRightColor = swipeLeftColor;
                swipeRightLabel = swipeLeftLabel;
                swipeRightIconRes = swipeLeftIconRes;
            }
        } else {
            // Both actions are set but one may be unusable: left ARCHIVE in an archive folder with
            // a usable right action gives swipeFlags RIGHT, and the left fields copy the right
            // side's look.
            setSwipeActive(true);
            if (!enableLeft) {
                swipeFlags = ItemTouchHelper.RIGHT;
                swipeLeftColor = swipeRightColor;
                swipeLeftLabel = swipeRightLabel;
                swipeLeftIconRes = swipeRightIconRes;
            } else if (!enableRight) {
                swipeFlags = ItemTouchHelper.LEFT;
                swipeRightColor = swipeLeftColor;
                swipeRightLabel = swipeLeftLabel;
                swipeRightIconRes = swipeLeftIconRes;
            } else {
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }


    }

    @Override
    public void onLoadMoreDone() {
        // The footer is reset and the last adapter position is redrawn.
        setLoadingMore(false);
        messageAdapter.notifyItemChanged(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void showNoEmailMessage(int resId) {
        if (tvNoEmail != null) tvNoEmail.setText(resId);
    }

    @Override
    public void setDisableSyncVisible(boolean visible) {
        setViewVisibility(txtDisableSync, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAllSynced(boolean allSynced) {
        messageAdapter.setAllSynced(allSynced);
    }

    @Override
    public void onConversationSelected(ConversationItem item) {
        presenter.onConversationOpened(item);
    }

    @Override
    public void showFilters(List<FolderMessagePresenter.FilterItem> filters, FolderItem folder) {
        presenter.showFilters(filters, folder);
    }

    @Override
    public boolean isConversationValid(ConversationItem conversation) {
        return presenter.isValidConversation(conversation);
    }

    @Override
    public void onAllSynced(int position) {
        // The footer text switches to the all-synced message and the row at the given position is
        // redrawn.
        tvLoadMoreEmpty.setText(EventColors.getString(R.string.text_all_messages_synced));
        messageAdapter.setAllSynced(true);
        messageAdapter.notifyItemChanged(position);
    }

    @Override
    public void showAllSynced(boolean allSynced) {
        // Unlike onAllSynced, no row is redrawn here.
        tvLoadMoreEmpty.setText(EventColors.getString(allSynced ?
                R.string.text_all_messages_synced :
                R.string.text_load_more));

        messageAdapter.setAllSynced(allSynced);
    }

    /**
     * Records which side panel a released swipe left showing. FolderMessageSwipeCallback sets it once
     * a swipe passes 320 px.
     */
    public enum SwipeVisibility {
        GONE,
        LEFT_VISIBLE,
        RIGHT_VISIBLE
    }
}
