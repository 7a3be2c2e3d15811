/*
 * Binds the views of a recent-files account card: the account icon, the email label, the progress
 * indicator, the file container, the see-more row and the empty-state label. The see-more row is
 * stored on the holder and is also given a debounced listener that calls seeMore. For that reason
 * it is kept in viewLlSeeMore as well. Unbind clears every holder field, detaches that listener
 * and drops the target. A second unbind throws.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class RecentFileAdapter$ViewHolder_ViewBinding<T extends RecentFileAdapter.ViewHolder>
    implements Unbinder {
  protected T target;

  private View viewLlSeeMore;

  public RecentFileAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivIconStyleAccount = Utils.findRequiredViewAsType(source, R.id.iv_icon_style_account, "field 'ivIconStyleAccount'", ImageView.class);
    target.tvEmailAccount = Utils.findRequiredViewAsType(source, R.id.tv_email_account, "field 'tvEmailAccount'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.llRecentFiles = Utils.findRequiredViewAsType(source, R.id.ll_recent_files, "field 'llRecentFiles'", LinearLayout.class);
    View view;
    // The description names both the field and the method, so the error raised for a missing view
    // points to both uses.
    view = Utils.findRequiredView(source, R.id.ll_see_more, "field 'llSeeMore' and method 'seeMore'");
    target.llSeeMore = view;
    viewLlSeeMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seeMore();
      }
    });
    target.tvNoFile = Utils.findRequiredView(source, R.id.tv_no_file, "field 'tvNoFile'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIconStyleAccount = null;
    target.tvEmailAccount = null;
    target.progressBar = null;
    target.llRecentFiles = null;
    target.llSeeMore = null;
    target.tvNoFile = null;

    viewLlSeeMore.setOnClickListener(null);
    viewLlSeeMore = null;

    this.target = null;
  }
}
