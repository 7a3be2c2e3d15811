/*
 * Fills RecentFileActivity's bound fields from views in the given source and routes clicks on both
 * tab containers to onClickTabAttach, then undoes all of it in unbind. The two clickable views are
 * kept in fields so their listeners can be removed later.
 */
package nl.branorio.checkforhotmail.module.file.recent;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class RecentFileActivity_ViewBinding<T extends RecentFileActivity> extends BaseActivity_ViewBinding<T> {
  public RecentFileActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // The findRequired calls throw when the id is absent, naming the field or method in the
    // message; the AsType and castView forms also check the view's class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewpager'", AmosViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_attachment_tab, "field 'llAttachmentTab' and method 'onClickTabAttach'");
    target.llAttachmentTab = Utils.castView(view, R.id.ll_attachment_tab, "field 'llAttachmentTab'", LinearLayout.class);
    attachmentTabView = view;
    // DebouncingOnClickListener ignores a click arriving right after another, so a quick double
    // tap runs onClickTabAttach once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabAttach(p0);
      }
    });
    target.indicatorAttachment = Utils.findRequiredView(source, R.id.view_indicator_attachment, "field 'indicatorAttachment'");
    target.indicatorOneDrive = Utils.findRequiredView(source, R.id.view_indicator_onedrive, "field 'indicatorOneDrive'");
    target.tvAttachmentTab = Utils.findRequiredViewAsType(source, R.id.tv_attachment_tab, "field 'tvAttachmentTab'", TextView.class);
    target.tvOneDriveTab = Utils.findRequiredViewAsType(source, R.id.tv_onedrive_tab, "field 'tvOneDriveTab'", TextView.class);
    // The OneDrive container has no field, only the click binding, so it is looked up without a
    // cast.
    view = Utils.findRequiredView(source, R.id.ll_onedrive_tab, "method 'onClickTabAttach'");
    oneDriveTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabAttach(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    // Nulling the fields drops the activity's references to views once they are unbound.
    target.toolbar = null;
    target.mViewpager = null;
    target.llAttachmentTab = null;
    target.indicatorAttachment = null;
    target.indicatorOneDrive = null;
    target.tvAttachmentTab = null;
    target.tvOneDriveTab = null;

    // Listeners are cleared on the saved views so the views no longer call back into the activity
    // after unbind.
    attachmentTabView.setOnClickListener(null);
    attachmentTabView = null;
    oneDriveTabView.setOnClickListener(null);
    oneDriveTabView = null;
  }

  private View attachmentTabView;
  private View oneDriveTabView;
}
