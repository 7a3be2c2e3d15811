/*
 * A mail search screen: the search field and one shared FilterSearchItem go to the presenter, and
 * the filter controls (all/from/to/subject tabs, attachment switch, folder picker) change that
 * object and then set the typed text again so the bound field reacts. Results arrive through the
 * view contract and fill a RecyclerView, and scrolling near the end asks the presenter for more.
 * Opening a result starts a detail screen for result. The deleted and changed ids that come back
 * are gathered, shown with an undo snackbar, and returned to the caller on back. Filter state is
 * saved to the Bundle and replayed after setupViews has built the views and the filter object.
 */
package nl.branorio.checkforhotmail.module.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.listener.ClearButtonListener;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FilterSearchItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;
import nl.branorio.checkforhotmail.util.NetworkUtils;

/**
 * Acts as the list item listener for the adapter, the callback for the folder picker dialog, and
 * the view that the injected SearchPresenter drives.
 */
public class SearchActivity extends BaseActivity<SearchPresenter> implements OnEventControl<BaseItem>,
    ActionCallback<Object, ActionResultItem>, SearchContract.View<SearchPresenter> {

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.rv_message) RecyclerView rvFolderMessage;
  @BindView(R.id.iv_filter) ImageView ivFilter;
  @BindView(R.id.rl_empty) RelativeLayout rlEmpty;
  @BindView(R.id.progressBarLayout) RelativeLayout progressBarLayout;
  @BindView(R.id.ll_network_error) LinearLayout llNetworkError;
  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.sw_attachment) Switch swAttachment;
  @BindView(R.id.ll_filter_search) LinearLayout llFilterSearch;
  @BindView(R.id.et_search) CustomEditText etSearch;
  @BindView(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;

  @BindView(R.id.tv_all) TextView tvAll;
  @BindView(R.id.tv_from) TextView tvFrom;
  @BindView(R.id.tv_to) TextView tvTo;
  @BindView(R.id.tv_subject) TextView tvSubject;
  @BindView(R.id.ll_all) LinearLayout llAll;
  @BindView(R.id.tv_filter_folder) TextView tvFilterFolder;


  /**
   * Created once in setupViews and passed to the presenter; every filter control changes this same
   * instance in place.
   */
  private FilterSearchItem filterSearchItem;
  private LinearLayoutManager layoutManager;
  private FolderMessageAdapter adapter;
  /**
   * Ids gathered from detail screen results; undo drops the last one, and back returns the rest to
   * the caller.
   */
  private ArrayList<String> deletedIds = new ArrayList<>();
  /**
   * Ids gathered from detail screen results; duplicates are removed after each add.
   */
  private ArrayList<String> changedIds = new ArrayList<>();
  /**
   * Read after results are appended, then always reset to 0.
   */
  protected int pendingScrollPosition;
  /**
   * Set to the last removed position by removeConversations and read by updateConversation.
   */
  private int itemPosition;

  /**
   * Starting for result lets the ids set in onBackPressed reach the caller.
   */
  public static void start(BaseActivity activity, int requestCode) {
    activity.startForResult(SearchActivity.class, requestCode);
  }

  /**
   * setupViews must run before restoreState, because restoring reads the views and the filter
   * object that setupViews creates. The presenter must already be injected when setupViews calls
   * bindSearch, and the log line records whether it is.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    AnalyticsUtils.trackScreen(this, "Email_search");
    Log.i("SearchActivity", presenter == null ? "null" : "presenter initial");
    setupViews();
    if (savedInstanceState != null) restoreState(savedInstanceState);
  }

  /**
   * The saved filter type is replayed through OnClick, so the styling and the filter object follow
   * the same path as a tap. The ordinal indexes FilterSearchItem.FILTER_SEARCH.values(), so the
   * enum order must match between save and restore. For example, a saved SUBJECT ordinal leads to
   * OnClick(tvSubject). If the restored type equals the current one, OnClick returns early and
   * changes nothing.
   */
  private void restoreState(Bundle state) {
    if (state.containsKey("key_filter_search")) {
      int ordinal = state.getInt("key_filter_search");
      FilterSearchItem.FILTER_SEARCH type = FilterSearchItem.FILTER_SEARCH.values()[ordinal];
      switch (type) {
        case ALL:
          OnClick(tvAll);
          break;
        case FROM:
          OnClick(tvFrom);
          break;
        case TO:
          OnClick(tvTo);
          break;
        case SUBJECT:
          OnClick(tvSubject);
          break;
      }
    }
    if (state.containsKey("key_with_attachment")) {
      // setChecked calls OnCheckedChanged only when the value actually changes.
      swAttachment.setChecked(state.getBoolean("key_with_attachment"));
    }
    if (state.containsKey("key_folder_filter")) {
      // The saved folder may be null, since onSaveInstanceState stores it even when unset, so the
      // label is only set after the null check.
      filterSearchItem.setFolder(state.<FolderItem>getParcelable("key_folder_filter"));
      if (filterSearchItem.getFolder() != null) {
        String edtText = etSearch.getText().toString().trim();
        tvFilterFolder.setText(filterSearchItem.getFolder().displayName);
        if (!TextUtils.isEmpty(edtText)) {
          etSearch.setText("");
          etSearch.setText(edtText);
        }
      }
    }

    if (state.containsKey("key_filter_show")) {
      boolean show = state.getBoolean("key_filter_show");
      llFilterSearch.setVisibility(show ? View.VISIBLE : View.GONE);
      // The filled icon marks the filter panel as open, the same icon rule OnClick uses.
      ivFilter.setImageDrawable(AnalyticsUtils.getDrawable(show?R.drawable.ic_filter_search_fill:R.drawable.ic_filter_search));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // isShown is false when the panel or any ancestor is hidden.
    outState.putBoolean("key_filter_show", llFilterSearch.isShown());
    outState.putInt("key_filter_search", filterSearchItem.getFilterSearch().ordinal());
    outState.putBoolean("key_with_attachment", swAttachment.isChecked());
    outState.putParcelable("key_folder_filter", filterSearchItem.getFolder());
    super.onSaveInstanceState(outState);
  }

  /**
   * Builds the search component from the app component and a module given this view, and injects
   * the presenter field.
   */
  @Override protected void injectDependencies() {
    SearchComponent.builder()
        .appComponent(getAppComponent())
        .searchModule(new SearchModule(this))
        .build()
        .inject(this);
  }

  /**
   * Pull-to-refresh is turned off, so the refresh indicator appears only through setRefreshing.
   */
  private void setupViews() {
    swipeRefreshLayout.setEnabled(false);
    etSearch.setImageClearButton(true);
    etSearch.setListener(new ClearButtonListener() {
      @Override public void onClear() {
        etSearch.setText(Constant.getDefaultValue());
      }

      @Override public void onClick(View v) {

      }
    });
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(R.drawable.ic_navigation);
    // Shows the offline banner at once when there is no connection at start.
    if (!NetworkUtils.isConnected()) setNetworkError(true);
    layoutManager = new LinearLayoutManager(this);
    rvFolderMessage.setLayoutManager(layoutManager);
    rvFolderMessage.setHasFixedSize(true);
    filterSearchItem = new FilterSearchItem();
    // The presenter gets the search field and the same filter object that the handlers below
    // change.
    presenter.bindSearch(etSearch, filterSearchItem);

    rvFolderMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // load the next page when the end of the list comes close
        if (firstVisibleItem + layoutManager.getChildCount() >= totalItemCount - Constant.getIndexLoadMore()) {
          presenter.loadMore();
        }
      }
    });
  }

  /**
   * Stores the attachment flag, then clears and restores a non-empty query so the bound field sees
   * a change and reacts with the new flag.
   */
  @OnCheckedChanged(R.id.sw_attachment) public void OnCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.sw_attachment:
        String s = etSearch.getText().toString().trim();
        filterSearchItem.setHasAttachment(isChecked);
        if (!TextUtils.isEmpty(s)) {
          etSearch.setText("");
          etSearch.setText(s);
        }
        break;
    }
  }

  @OnClick({
      R.id.ll_filter, R.id.ll_filter_folder, R.id.iv_filter_folder, R.id.tv_from, R.id.tv_to, R.id.tv_all,
      R.id.tv_subject, R.id.tv_retry_network
  }) public void OnClick(View v) {
    // The query is read before any filter change so it can be set again afterwards.
    String textSearch = etSearch.getText().toString().trim();
    switch (v.getId()) {
      case R.id.ll_filter_folder:
      case R.id.iv_filter_folder:
        presenter.chooseFolder();
        break;
      case R.id.ll_filter:
        // Both the icon and the new visibility come from the panel's current state, so each tap
        // toggles it: shown gives the plain icon and showFilter(false).
        ivFilter.setImageDrawable(AnalyticsUtils.getDrawable(llFilterSearch.isShown()?R.drawable.ic_filter_search:R.drawable.ic_filter_search_fill));
        presenter.showFilter(llFilterSearch.isShown() ? false : true);
        break;
      case R.id.tv_from:
        // Tapping the tab that is already active returns early, so it is not restyled and the
        // query is not set again.
        if (filterSearchItem.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.FROM) return;
        setFilter(FilterSearchItem.FILTER_SEARCH.FROM, textSearch);
        // Must come after setFilter, which resets this flag to false for every type.
        filterSearchItem.setMessageReceive(true);
        tvFrom.setTypeface(ThemeUtils.getSelectedTypeface(this));
        // setFilter has just cleared all four tabs, so only this one ends up highlighted.
        tvFrom.setBackground(AnalyticsUtils.getDrawable(R.drawable.bg_filter_text));
        tvFrom.setTextColor(AnalyticsUtils.getColor(R.color.colorPrimary));
        break;
      case R.id.tv_to:
        if (filterSearchItem.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.TO) return;
        setFilter(FilterSearchItem.FILTER_SEARCH.TO, textSearch);
        tvTo.setTypeface(ThemeUtils.getSelectedTypeface(this));
        tvTo.setBackground(AnalyticsUtils.getDrawable(R.drawable.bg_filter_text));
        tvTo.setTextColor(AnalyticsUtils.getColor(R.color.colorPrimary));

        break;
      case R.id.tv_all:
        if (filterSearchItem.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.ALL) return;
        setFilter(FilterSearchItem.FILTER_SEARCH.ALL, textSearch);
        tvAll.setTypeface(ThemeUtils.getSelectedTypeface(this));
        tvAll.setBackground(AnalyticsUtils.getDrawable(R.drawable.bg_filter_text));
        tvAll.setTextColor(AnalyticsUtils.getColor(R.color.colorPrimary));
        break;
      case R.id.tv_subject:
        if (filterSearchItem.getFilterSearch() == FilterSearchItem.FILTER_SEARCH.SUBJECT) return;
        setFilter(FilterSearchItem.FILTER_SEARCH.SUBJECT, textSearch);
        tvSubject.setTypeface(ThemeUtils.getSelectedTypeface(this));
        tvSubject.setBackground(AnalyticsUtils.getDrawable(R.drawable.bg_filter_text));
        tvSubject.setTextColor(AnalyticsUtils.getColor(R.color.colorPrimary));
        break;
      // With network and a query, shows refreshing and searches again; with network but no query
      // it only hides the banner; offline it shows a message.
      case R.id.tv_retry_network:
        if (NetworkUtils.isConnected()) {
          if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            setRefreshing(true);
            presenter.search();
          } else {
            setNetworkError(false);
          }
        } else {
          showMessage(R.string.error_no_internet);
        }
        break;
    }
  }

  /**
   * Puts all four tabs back to the default look and clears the message-receive flag; the caller
   * then highlights the chosen tab. Clearing and restoring a non-empty query gives the bound field
   * a fresh change with the new filter type.
   */
  private void setFilter(FilterSearchItem.FILTER_SEARCH type, String textSearch) {
    filterSearchItem.setFilterSearch(type);
    filterSearchItem.setMessageReceive(false);
    tvAll.setTypeface(ThemeUtils.getDefaultTypeface(this));
    tvAll.setBackgroundColor(AnalyticsUtils.getColor(android.R.color.transparent));
    tvAll.setTextColor(ThemeUtils.getThemeColor(this, R.attr.black_33_white));

    tvFrom.setTypeface(ThemeUtils.getDefaultTypeface(this));
    tvFrom.setBackgroundColor(AnalyticsUtils.getColor(android.R.color.transparent));
    tvFrom.setTextColor(ThemeUtils.getThemeColor(this, R.attr.black_33_white));

    tvTo.setTypeface(ThemeUtils.getDefaultTypeface(this));
    tvTo.setBackgroundColor(AnalyticsUtils.getColor(android.R.color.transparent));
    tvTo.setTextColor(ThemeUtils.getThemeColor(this, R.attr.black_33_white));

    tvSubject.setTypeface(ThemeUtils.getDefaultTypeface(this));
    tvSubject.setBackgroundColor(AnalyticsUtils.getColor(android.R.color.transparent));
    tvSubject.setTextColor(ThemeUtils.getThemeColor(this, R.attr.black_33_white));

    if (!TextUtils.isEmpty(textSearch)) {
      etSearch.setText("");
      etSearch.setText(textSearch);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The adapter is created on the first results, in search mode without checkboxes and with this
   * activity as listener. append chooses addAllItems over addItems.
   */
  @Override public void showConversations(List<ConversationItem> items, boolean append) {
    if (adapter == null) {
      adapter = new FolderMessageAdapter();
      adapter.setHideCheckBoxes(true);
      adapter.setSearchMode(true);
      adapter.setListener(this);
      rvFolderMessage.setAdapter(adapter);
    }
    if (append) {
      adapter.addAllItems(items);
    } else {
      adapter.addItems(items);
    }
    // Posting defers the scroll until the RecyclerView has handled the new items.
    rvFolderMessage.post(() -> scrollToPendingPosition(append));
  }

  /**
   * The argument is the append flag. Scrolls only when appending, with a nonzero pending position
   * that lies inside the list. For example, pending 15 with 20 items scrolls to 15, and pending 15
   * with 10 items does nothing. The position is then reset and the progress hidden in every case.
   */
  private void scrollToPendingPosition(boolean isOnTop) {
    if (isOnTop && pendingScrollPosition != 0 && adapter.getTotalSize() > pendingScrollPosition) {
      rvFolderMessage.scrollToPosition(pendingScrollPosition);
    }
    pendingScrollPosition = 0;
    showProgress(false);
  }

  /**
   * Ignores null views; hidden views use GONE, not INVISIBLE.
   */
  private void setVisible(View v, boolean visible) {
    if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override public void showEmptyState(boolean empty) {
    setVisible(rvFolderMessage, !empty);
    setVisible(rlEmpty, empty);
    showProgress(false);
  }

  public void showProgress(boolean progress) {
    setVisible(progressBarLayout, progress);
  }

  /**
   * Opens the folder picker with request 2003 and the current folder id, or null; the pick comes
   * back in onAction.
   */
  @Override public void requestFolderAction(FolderItem item, AccountItem account) {
    AnalyticsUtils.showFolderPicker(this, 2003, account, null, item != null ? item.id : null, this);
  }

  /**
   * When showing, a folder must already be set, because its displayName is read without a null
   * check.
   */
  @Override public void setFolderFilterVisible(boolean aVisible) {
    if (aVisible) {
      tvFilterFolder.setText(filterSearchItem.getFolder().displayName);
    }
    llFilterSearch.setVisibility(aVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Action 2001 picks one of four paths from the online flag and the key_show_related_email
   * preference (default true). Online with related opens an online thread by id, online without
   * related opens the online conversation, offline with related opens a thread by id, and
   * otherwise the detail screen starts.
   */
  @Override public void onEventControl(int action, final BaseItem item, View view, int tag) {
    switch (action) {
      case 2001:
        ConversationItem conversation = (ConversationItem) item;
        boolean isRelated = PreferenceUtils.getBoolean("key_show_related_email", true);
        if (conversation.isOnline()) {
          if (isRelated) {
            presenter.openOnlineThread(conversation.id);
            return;
          }
          presenter.openOnlineConversation(conversation);
          return;
        }
        if (isRelated) {
          presenter.openThread(conversation.id);
          return;
        }
        openConversation(conversation);
        break;
    }
  }

  /**
   * The dialog is dismissed for every action, not only 2003.
   */
  @Override public void onAction(int action, ActionResultItem result, Object data, Dialog dialog) {
    switch (action) {
      case 2003:
        // The picked folder becomes the folder filter, also when none was set, and a typed query
        // runs again in it.
          String textFilter = etSearch.getText().toString().trim();
          filterSearchItem.setFolder((FolderItem) result.result);
          tvFilterFolder.setText(filterSearchItem.getFolder().displayName);
          if (!TextUtils.isEmpty(textFilter)) {
            etSearch.setText("");
            etSearch.setText(textFilter);
          }
        break;
    }

    dialog.dismiss();
  }

  /**
   * Cancelling leaves the folder filter as it was.
   */
  @Override public void onCancel(int action, ActionResultItem result, Object data, Dialog dialog) {
    dialog.dismiss();
  }

  /**
   * Request code 2001 sends the detail screen's result to handleActivityResult.
   */
  @Override public void openConversation(ConversationItem item) {
    new MailDetailActivity.Arguments(this, 2001)
        .setViewMode(OutlookField.ViewDetailMode.SEARCH)
        .setAccountId(item.accountId)
        .setMessageId(item.id)
        .start();
  }

  @Override public void setNetworkError(boolean networkError) {
    llNetworkError.setVisibility(networkError ? View.VISIBLE : View.GONE);
  }

  /**
   * The presenter's network error call shares the banner with setNetworkError.
   */
  @Override public void showNetworkError(boolean networkError) {
    setNetworkError(networkError);
  }

  @Override public void setRefreshing(boolean refreshing) {
    swipeRefreshLayout.setRefreshing(refreshing);
  }

  /**
   * Reports that this screen has no navigation drawer.
   */
  protected boolean isNavigationDrawerEnabled() {
    return false;
  }

  /**
   * Only request 2001 from the detail screen is handled here; every other code goes to the base
   * class.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 2001:
        handleActivityResult(resultCode, data);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Result codes 20100 and 20102 are handled the same way, and other codes are ignored. The lists
   * are added to the activity-wide lists, but the presenter gets only this result's lists, because
   * the local names hide the fields.
   */
  private void handleActivityResult(int resultCode, Intent data) {
    switch (resultCode) {
      case 20100:
      case 20102:
        String transactionId = data.getStringExtra("result_extra_transaction_id");
        ArrayList<String> deletedIds = data.getStringArrayListExtra("result_extra_deleted_conversations");
        ArrayList<String> changedIds = data.getStringArrayListExtra("result_extra_changed_conversations");
        this.deletedIds.addAll(deletedIds);
        this.changedIds.addAll(changedIds);
        removeDuplicates(this.changedIds);
        int undoActions = data.getIntExtra("result_content_undo", 0);
        presenter.onConversationsChanged(undoActions, transactionId, deletedIds, changedIds);
        break;
    }
  }

  /**
   * Keeps the first copy of each id and keeps the order. j moves on only when nothing was removed,
   * because a removal shifts the next element into slot j. For example, [a,b,a,c,b] becomes
   * [a,b,c,b] at i=0 and then [a,b,c] at i=1. An empty or one-item list is left as it is.
   */
  private void removeDuplicates(ArrayList<String> ids) {
    for (int i = 0; i < ids.size() - 1; i++) {
      String id = ids.get(i);
      for (int j = i + 1; j < ids.size(); ) {
        String id2 = ids.get(j);
        if (TextUtils.equals(id, id2)) {
          ids.remove(j);
        } else j++;
      }
    }
  }

  /**
   * Positions are collected in ascending order first, so each removal is offset by the number
   * already removed. For example, matches at 2 and 5 remove index 2, then index 4.
   */
  @Override public void removeConversations(List<String> deletedIds) {
    final List<ConversationItem> items = adapter.getItems();
    List<Integer> removedPositions = new ArrayList<>();
    for (int i = 0, size = items.size(); i < size; i++) {
      if (deletedIds.contains(items.get(i).id)) removedPositions.add(i);
    }
    // every removal shifts the following positions down by one
    int count = 0;
    for (Integer position : removedPositions) {
      this.itemPosition = position;
      adapter.removeItem(position - count);
      count++;
    }
  }

  /**
   * Each updated item replaces the first row with the same id if it is still valid; otherwise that
   * row is queued for removal. Items with no matching row are skipped. Changes are notified before
   * any removal, while positions are still the original ones.
   */
  @Override public void updateConversations(List<ConversationItem> updatedItems) {
    final List<ConversationItem> items = adapter.getItems();
    List<Integer> removedPositions = new ArrayList<>();
    final List<Integer> updatedPositions = new ArrayList<>();
    for (ConversationItem item : updatedItems) {
      String id = item.id;
      for (int j = 0, size2 = items.size(); j < size2; j++) {
        if (TextUtils.equals(items.get(j).id, id)) {
          if (item.isValidConversation()) {
            items.set(j, item);
            updatedPositions.add(j);
          } else {
            removedPositions.add(j);
          }
          break;
        }
      }
    }
    for (Integer position : updatedPositions) this.adapter.notifyItemChanged(position);
    // every removal shifts the following positions down by one
    Collections.sort(removedPositions);
    int count = 0;
    for (Integer position : removedPositions) {
      this.adapter.removeItem(position - count);
      count++;
    }
    // Shows the empty state when the last row is gone.
    if (adapter.getItemCount() == 0) showEmptyState(true);
  }

  // shows the undo snackbar and commits the transaction once it is dismissed without undo
  @Override public void requestUndo(int actions, String transactionId) {
    // One Observable per request; only timeout or a following snackbar passes the filter and
    // commits, so a dismissal by the undo action commits nothing. The subscription is registered
    // with the presenter.
    presenter.addSubscription(rx.Observable.create((rx.Subscriber<? super Integer> subscriber) -> showUndoSnackbar(actions, transactionId, subscriber))
        .filter(SearchActivity::isMoveKept)
        .subscribe(event -> onUndoResult(transactionId, event), SearchActivity::logUndoError));
  }

  /**
   * actions is passed as the string resource id of the message. Each dismissal, for any reason,
   * sends its event code to the subscriber.
   */
  private void showUndoSnackbar(int actions, String transactionId, final rx.Subscriber action) {
    // 0: long duration
    Snackbar.make(coordinatorLayout, actions, 0)
        .setAction(R.string.text_undo, v -> onUndo(transactionId, v))
        .addCallback(new Snackbar.Callback() {
          @Override public void onDismissed(Snackbar snackbar, int event) {
            action.onNext(Integer.valueOf(event));
          }
        })
        .show();
  }

  /**
   * Asks the presenter to undo the transaction and drops the most recently added deleted id.
   */
  private void onUndo(String transactionId, View v1) {
    presenter.undo(transactionId);
    deletedIds.remove(deletedIds.size() - 1);
  }

  // dismissed by timeout (2) or by a following snackbar (4)
  private static Boolean isMoveKept(Integer event) {
    return event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE;
  }

  private void onUndoResult(String transactionId, Integer event) {
    presenter.commitTransaction(transactionId);
  }

  private static void logUndoError(Throwable throwable) {
    Log.e("Undo", "Error " + throwable.getMessage());
  }

  /**
   * Uses the position left by the last removeConversations call.
   */
  @Override public void updateConversation(ConversationItem cItem) {
    adapter.updateItem(itemPosition, cItem);
  }

  /**
   * When anything was deleted or changed, returns both id lists with RESULT_OK instead of the
   * normal back. deletedIds is deduplicated here; changedIds already was on each add.
   */
  @Override public void onBackPressed() {
    if (!deletedIds.isEmpty() || !changedIds.isEmpty()) {
      Intent intent = new Intent();
      removeDuplicates(deletedIds);
      intent.putStringArrayListExtra("result_extra_deleted_conversations", deletedIds);
      intent.putStringArrayListExtra("result_extra_changed_conversations", changedIds);
      setResult(RESULT_OK, intent);
      finish();
      return;
    }
    super.onBackPressed();
  }
}
