/*
 * Attaches HomeActivity's view fields to views in the given source layout and installs click
 * handlers that forward to HomeActivity methods. Several handlers share one method and pass it the
 * clicked view: onClickMessageOperation serves the more, move, archive, mark-read, mark-spam, flag
 * and delete views, while filterInboxCategory and onClickSortFilter each serve two views. Some
 * views are looked up only to receive clicks and get no field on the activity. Every view given a
 * listener is also kept in a private field here. unbind first nulls the activity's fields and then
 * detaches each of those listeners.
 */
package nl.branorio.checkforhotmail.module.home;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class HomeActivity_ViewBinding<T extends HomeActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Each of these holds a view that received a click listener, so unbind can remove the listener
   * even when the activity has no field for that view.
   */
  private View viewEmptyTrash;
  private View viewMore;
  private View viewMove;
  private View viewArchive;
  private View viewMarkRead;
  private View viewMarkSpam;
  private View viewCalendar;
  private View viewCustomize;
  private View viewInfoAccount;
  private View viewInboxFocused;
  private View viewInboxOthers;
  private View viewSetting;
  private View viewContacts;
  private View viewFiles;
  private View viewSortFolder;
  private View viewFilterFolder;
  private View viewFlag;
  private View viewDelete;

  public HomeActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // Each required lookup fails with an error naming the field if the id is missing from the
    // layout, and the typed variant also checks the view's class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // These containers are bound as plain Views, so no cast is made for them.
    target.llFocusOther = Utils.findRequiredView(source, R.id.ll_focus_other, "field 'llFocusOther'");
    target.llFilterSort = Utils.findRequiredView(source, R.id.ll_filter_sort, "field 'llFilterSort'");
    View view;
    // The empty-trash view is both a field and a click target; onEmptyTrash takes no argument.
    view = Utils.findRequiredView(source, R.id.ll_empty_trash, "field 'llEmptyTrash' and method 'onEmptyTrash'");
    target.llEmptyTrash = view;
    viewEmptyTrash = view;
    // Debouncing drops repeated taps in quick succession, as on every listener in this binding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmptyTrash();
      }
    });
    // The remaining containers and lists are bound by type, so a wrong widget type in the layout
    // fails here rather than at first use.
    target.llInboxCategory = Utils.findRequiredView(source, R.id.ll_inbox_category, "field 'llInboxCategory'");
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.iconAccount = Utils.findRequiredViewAsType(source, R.id.iconAccount, "field 'iconAccount'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.tvSortFolder = Utils.findRequiredViewAsType(source, R.id.tv_sort_folder, "field 'tvSortFolder'", TextView.class);
    target.tvFilterFolder = Utils.findRequiredViewAsType(source, R.id.tv_filter_folder, "field 'tvFilterFolder'", TextView.class);
    target.llMessageOperations = Utils.findRequiredViewAsType(source, R.id.ll_message_operations, "field 'llMessageOperations'", LinearLayout.class);
    // From here to ll_mark_spam, each operation view is cast to LinearLayout for its field and
    // shares onClickMessageOperation, which receives the clicked view p0, the only thing that
    // differs between these handlers.
    view = Utils.findRequiredView(source, R.id.ll_more, "field 'llMore' and method 'onClickMessageOperation'");
    target.llMore = Utils.castView(view, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_move, "field 'llMove' and method 'onClickMessageOperation'");
    target.llMove = Utils.castView(view, R.id.ll_move, "field 'llMove'", LinearLayout.class);
    viewMove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_archive, "field 'llArchive' and method 'onClickMessageOperation'");
    target.llArchive = Utils.castView(view, R.id.ll_archive, "field 'llArchive'", LinearLayout.class);
    viewArchive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    // The mark-read container is ll_mark_read; its label tv_mark_read is bound later as tvRead.
    view = Utils.findRequiredView(source, R.id.ll_mark_read, "field 'llMarkRead' and method 'onClickMessageOperation'");
    target.llMarkRead = Utils.castView(view, R.id.ll_mark_read, "field 'llMarkRead'", LinearLayout.class);
    viewMarkRead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mark_spam, "field 'llMarkSpam' and method 'onClickMessageOperation'");
    target.llMarkSpam = Utils.castView(view, R.id.ll_mark_spam, "field 'llMarkSpam'", LinearLayout.class);
    viewMarkSpam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    // The labels and icons inside the read and flag operations are bound as their own fields; only
    // their containers take clicks.
    target.tvRead = Utils.findRequiredViewAsType(source, R.id.tv_mark_read, "field 'tvRead'", TextView.class);
    target.tvFlag = Utils.findRequiredViewAsType(source, R.id.tv_flag, "field 'tvFlag'", TextView.class);
    target.ivRead = Utils.findRequiredViewAsType(source, R.id.iv_read, "field 'ivRead'", ImageView.class);
    target.ivFlag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'ivFlag'", ImageView.class);
    // The field tvLastTime comes from tv_time, so the field name and the id differ; both sides
    // must change together when renaming.
    target.tvLastTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvLastTime'", TextView.class);
    target.llLastRefresh = Utils.findRequiredView(source, R.id.llLastRefresh, "field 'llLastRefresh'");
    // Each inbox tab has a text and a separate view bound here, while the tabs' click targets are
    // the ll_inbox views bound below.
    target.txtInboxFocused = Utils.findRequiredViewAsType(source, R.id.txtInboxFocused, "field 'txtInboxFocused'", TextView.class);
    target.vInboxFocused = Utils.findRequiredView(source, R.id.vInboxFocused, "field 'vInboxFocused'");
    target.txtInboxOther = Utils.findRequiredViewAsType(source, R.id.txtInboxOther, "field 'txtInboxOther'", TextView.class);
    target.vInboxOther = Utils.findRequiredView(source, R.id.vInboxOther, "field 'vInboxOther'");
    // The calendar button keeps a field on the activity, unlike the setting, contacts and files
    // buttons below, which are bound for clicks only.
    view = Utils.findRequiredView(source, R.id.btnCalendar, "field 'btnCalendar' and method 'openCalendar'");
    target.btnCalendar = view;
    viewCalendar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCalendar();
      }
    });
    // The description names only a method: this view gets a click handler but no field on
    // HomeActivity.
    view = Utils.findRequiredView(source, R.id.customizeView, "method 'onClickMailBoxes'");
    viewCustomize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMailBoxes();
      }
    });
    // onClickSwitchAccount receives the tapped view; onClickMailBoxes above does not.
    view = Utils.findRequiredView(source, R.id.infoAccount, "method 'onClickSwitchAccount'");
    viewInfoAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchAccount(p0);
      }
    });
    // Focused and others both call filterInboxCategory with the tapped view, so the view passed in
    // is what differs between the two taps.
    view = Utils.findRequiredView(source, R.id.ll_inbox_focused, "method 'filterInboxCategory'");
    viewInboxFocused = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterInboxCategory(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_inbox_others, "method 'filterInboxCategory'");
    viewInboxOthers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterInboxCategory(p0);
      }
    });
    // The setting, contacts and files buttons each call a no-argument open method.
    view = Utils.findRequiredView(source, R.id.btnSetting, "method 'openSetting'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContacts, "method 'openContacts'");
    viewContacts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFiles, "method 'openFiles'");
    viewFiles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFiles();
      }
    });
    // Sort and filter share onClickSortFilter, again passing the tapped view.
    view = Utils.findRequiredView(source, R.id.ll_sort_folder, "method 'onClickSortFilter'");
    viewSortFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSortFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter_folder, "method 'onClickSortFilter'");
    viewFilterFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSortFilter(p0);
      }
    });
    // Flag and delete join the other message operations in onClickMessageOperation but, unlike
    // them, have no container field; the flag's label and icon were bound above.
    view = Utils.findRequiredView(source, R.id.ll_flag, "method 'onClickMessageOperation'");
    viewFlag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delete, "method 'onClickMessageOperation'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageOperation(p0);
      }
    });
  }

  /**
   * Nulls every field set in the constructor, then detaches and drops every listener view, so
   * neither the activity fields nor this binding still reference the views afterward.
   */
  @Override
  public void unbind() {
    // Taken into a local before super.unbind so the activity's fields can still be cleared
    // afterward.
    HomeActivity target = (HomeActivity) this.target;
    super.unbind();

    // Only views that were assigned to activity fields are cleared here; click-only views such as
    // customizeView have no field to clear.
    target.toolbar = null;
    target.llFocusOther = null;
    target.llFilterSort = null;
    target.llEmptyTrash = null;
    target.llInboxCategory = null;
    target.navView = null;
    target.mDrawerLayout = null;
    target.rvFolder = null;
    target.swipeRefreshLayout = null;
    target.coordinatorLayout = null;
    target.iconAccount = null;
    target.txtEmail = null;
    target.txtName = null;
    target.tvSortFolder = null;
    target.tvFilterFolder = null;
    target.llMessageOperations = null;
    target.llMore = null;
    target.llMove = null;
    target.llArchive = null;
    target.llMarkRead = null;
    target.llMarkSpam = null;
    target.tvRead = null;
    target.tvFlag = null;
    target.ivRead = null;
    target.ivFlag = null;
    target.tvLastTime = null;
    target.llLastRefresh = null;
    target.txtInboxFocused = null;
    target.vInboxFocused = null;
    target.txtInboxOther = null;
    target.vInboxOther = null;
    target.btnCalendar = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    viewEmptyTrash.setOnClickListener(null);
    viewEmptyTrash = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewMove.setOnClickListener(null);
    viewMove = null;
    viewArchive.setOnClickListener(null);
    viewArchive = null;
    viewMarkRead.setOnClickListener(null);
    viewMarkRead = null;
    viewMarkSpam.setOnClickListener(null);
    viewMarkSpam = null;
    viewCalendar.setOnClickListener(null);
    viewCalendar = null;
    viewCustomize.setOnClickListener(null);
    viewCustomize = null;
    viewInfoAccount.setOnClickListener(null);
    viewInfoAccount = null;
    viewInboxFocused.setOnClickListener(null);
    viewInboxFocused = null;
    viewInboxOthers.setOnClickListener(null);
    viewInboxOthers = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewContacts.setOnClickListener(null);
    viewContacts = null;
    viewFiles.setOnClickListener(null);
    viewFiles = null;
    viewSortFolder.setOnClickListener(null);
    viewSortFolder = null;
    viewFilterFolder.setOnClickListener(null);
    viewFilterFolder = null;
    viewFlag.setOnClickListener(null);
    viewFlag = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
