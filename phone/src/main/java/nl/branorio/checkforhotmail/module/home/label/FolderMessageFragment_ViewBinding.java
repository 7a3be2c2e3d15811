/*
 * Looks up ten views in a fragment's inflated layout, stores each in a field of the fragment, and
 * clears those fields again on unbind. The constructor must run after the layout exists because
 * every lookup is required: a missing id throws at bind time, and the quoted field description
 * goes into the error. unbind may run once per binding, since the stored target reference doubles
 * as the "still bound" flag.
 */
package nl.branorio.checkforhotmail.module.home.label;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FolderMessageFragment_ViewBinding<T extends FolderMessageFragment> implements Unbinder {
  protected T target;

  public FolderMessageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rvFolderMessage = Utils.findRequiredViewAsType(source, R.id.rv_message_folder, "field 'rvFolderMessage'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.swipeRefreshEmpty = Utils.findRequiredViewAsType(source, R.id.swipeRefreshEmpty, "field 'swipeRefreshEmpty'", SwipeRefreshLayout.class);
    target.rlLoadMoreEmpty = Utils.findRequiredViewAsType(source, R.id.rl_load_more_empty, "field 'rlLoadMoreEmpty'", RelativeLayout.class);
    target.pbLoadMoreEmpty = Utils.findRequiredViewAsType(source, R.id.pb_load_more_empty, "field 'pbLoadMoreEmpty'", ProgressBar.class);
    target.tvLoadMoreEmpty = Utils.findRequiredViewAsType(source, R.id.tv_load_more_empty, "field 'tvLoadMoreEmpty'", TextView.class);
    target.tvNoEmail = Utils.findRequiredViewAsType(source, R.id.tv_no_email, "field 'tvNoEmail'", TextView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
    // Unlike the other lookups, this one checks no view class, so whatever view sits under this id
    // is assigned as is.
    target.txtDisableSync = Utils.findRequiredView(source, R.id.txtDisableSync, "field 'txtDisableSync'");
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvFolderMessage = null;
    target.swipeRefreshLayout = null;
    target.swipeRefreshEmpty = null;
    target.rlLoadMoreEmpty = null;
    target.pbLoadMoreEmpty = null;
    target.tvLoadMoreEmpty = null;
    target.tvNoEmail = null;
    target.progressBarLayout = null;
    target.txtDisableSync = null;
    target.rootView = null;

    // Dropping the reference releases the fragment and arms the guard above for any later call.
    this.target = null;
  }
}
