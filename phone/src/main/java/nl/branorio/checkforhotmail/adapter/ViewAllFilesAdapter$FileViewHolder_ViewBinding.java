/*
 * Connects a ViewAllFilesAdapter.FileViewHolder to its row. The constructor finds nine views by
 * id, stores them in the holder, and routes clicks on the more-action icon and on the file row
 * container to the holder's OnClick. Both clickable views are also kept here, so unbind can detach
 * their listeners before clearing every field and the target. unbind throws if called twice.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ViewAllFilesAdapter$FileViewHolder_ViewBinding<T extends ViewAllFilesAdapter.FileViewHolder> implements Unbinder {
  protected T target;

  private View viewMoreAction;

  private View viewFileParent;

  public ViewAllFilesAdapter$FileViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // These two markers are fetched as plain View, so no type check is made on them.
    target.ivPointOffline = Utils.findRequiredView(source, R.id.iv_point_offline, "field 'ivPointOffline'");
    target.tvAvailableOffline = Utils.findRequiredViewAsType(source, R.id.tv_available_offline, "field 'tvAvailableOffline'", TextView.class);
    // One lookup serves both the field, through a type-checked cast, and the click listener.
    view = Utils.findRequiredView(source, R.id.iv_more_action, "field 'ivMoreAction' and method 'OnClick'");
    target.ivMoreAction = Utils.castView(view, R.id.iv_more_action, "field 'ivMoreAction'", ImageView.class);
    viewMoreAction = view;
    // The debouncing wrapper suppresses clicks that come in quick succession. It passes on the
    // clicked view, so OnClick can tell the two sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvSenderFile = Utils.findRequiredViewAsType(source, R.id.tv_sender_file, "field 'tvSenderFile'", TextView.class);
    target.ivPointSender = Utils.findRequiredView(source, R.id.iv_point_sender, "field 'ivPointSender'");
    // The row container gets only a click listener, not a field.
    view = Utils.findRequiredView(source, R.id.ll_file_parent, "method 'OnClick'");
    viewFileParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvName = null;
    target.tvSize = null;
    target.tvDate = null;
    target.ivPointOffline = null;
    target.tvAvailableOffline = null;
    target.ivMoreAction = null;
    target.tvSenderFile = null;
    target.ivPointSender = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the holder.
    viewMoreAction.setOnClickListener(null);
    viewMoreAction = null;
    viewFileParent.setOnClickListener(null);
    viewFileParent = null;

    this.target = null;
  }
}
